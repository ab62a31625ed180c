/*
 * Searches a ';'-separated list of directories in order for a file name, returning the first
 * existing, readable path or null.
 */
package com.vallezo.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FileFinder
   {
   public FileFinder(String searchPath)
      {
      // StringTokenizer skips empty tokens, so "a;;b" gives the two directories "a" and "b".
      StringTokenizer t = new StringTokenizer(searchPath, ";");
      while (t.hasMoreTokens())
	 {
	 String dirname = t.nextToken();
	 _searchPath.add(dirname);
	 }
      }

   public String findFile(String filename)
      {
      for (int i=0; i<_searchPath.size(); i++)
	 {
	 String dirname = (String)_searchPath.get(i);
	 // A "." entry tries the name exactly as given, relative to the working directory, with no
	 // prefix added.
	 if(dirname.equals("."))
	    {
	    if (canReadFile(filename))
	       return filename;
	    }
	 else
	    {
	    String pathname = dirname + File.separator + filename;
	    if (canReadFile(pathname))
	       return pathname;
	    }
	 }

      return null;
      }

   public static boolean canReadFile(String filename)
      {
      File file = new File(filename);
      if (!file.exists() || !file.canRead())
	 return false;

      return true;
      }

   private ArrayList _searchPath = new ArrayList();
   }
