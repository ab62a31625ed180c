/*
 * A FilenameFilter that accepts names ending in the given extension, ignoring case; the directory
 * argument is unused.
 */
package com.vallezo.Util;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtensionFilter
	implements FilenameFilter
    {
    public FileExtensionFilter(String extension)
        {
        _extension = extension;
        }

    public boolean accept(File file, String filename)
        {
        int extLen = _extension.length();
        // For ".TXT" and "a.txt", start is 1 and the match succeeds; a name shorter than the
        // extension gives a negative start, and regionMatches returns false.
        int start = filename.length() - extLen;
        return filename.regionMatches(/*ignoreCase:*/true, start,
				      /*other:*/_extension, 0,
				      /*extent:*/extLen);
        }

    private String _extension;
    }
