/*
 * Builds a PropertyTable labeled "file" from a file or reader by handing the reader to
 * PropertyTable.read. build gathers several files into one table, with one sub-provider per file.
 * main parses each argument and prints it, reporting syntax errors by message.
 */
package com.vallezo.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

public class FilePropertyProvider extends PropertyTable
   {
   public FilePropertyProvider(String filename)
      throws IOException, BadSyntaxException
      {
      // Only the stored name has backslashes turned into '/'; the file is still opened with the
      // original string.
      super("file", filename.replace('\\', '/'));

      Reader reader = new BufferedReader(new FileReader(filename));
      try
	 {
	 _init(reader, filename);
	 }
      finally
      	 {
	 reader.close();
	 }
      }

   public FilePropertyProvider(Reader reader, String filename)
      throws IOException, BadSyntaxException
      {
      super("file", filename);

      // A reader supplied by the caller is not closed here.
      _init(reader, filename);
      }

     // Combines the given files into one table, one sub-provider
     // per file.
   public static PropertyTable build(File[] files)
      throws IOException, BadSyntaxException
      {
      PropertyTable result = new PropertyTable();

      for (int i=0; i<files.length; i++)
	 {
	 String filename = files[i].getPath();
	 // The first file that cannot be read or parsed aborts the whole build with its exception.
	 PropertyProvider provider = new FilePropertyProvider(filename);

	 result.putSubProvider(provider);
         }

      return result;
      }

   private void _init(Reader reader, String filename)
      throws BadSyntaxException
      {
      PropertyTable.read(reader, filename, this);
      }

   public static void main(String[] args)
      {
      for (int i=0; i<args.length; i++)
         {
	 String filename = args[i];
	 try
	    {
	    PropertyTable provider = new FilePropertyProvider(filename);
	    PropertyTable.writeln(provider, 0, new PrintWriter(System.out));
	    }
	 catch (BadSyntaxException e)
	    {
	    System.out.println(filename + ": " + e.getMessage());
	    }
	 catch (Exception e)
	    {
	    com.vallezo.Util.StackTrace.print(e);
	    }
	 }
      }
   }
