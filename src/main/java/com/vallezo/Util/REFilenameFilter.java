/*
 * Accepts a file when the simple name taken from its name matches any of the comma-separated
 * patterns; the directory argument is ignored.
 */
package com.vallezo.Util;

import java.io.File;
import java.io.FilenameFilter;

/**
  * FileNameFilter for Regular Expressions
 **/
 
 public class REFilenameFilter extends RegularExpressionFilter
               implements FilenameFilter {
 	public REFilenameFilter(String iRegExp) throws Exception {
 		super(iRegExp);
 	}
 	
 	public boolean accept(File iDir, String iName) {
 		return super.accept(Filename.getSimpleFilename(iName));
 	}
 }
