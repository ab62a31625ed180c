package com.vallezo.Util;

/**
  * Operator to Test Strings
 **/
 
 public interface StringFilter {
 	/**
 	 * Implementations return true when the given string passes the filter.
 	 */
 	public boolean accept(String iStringToCheck);
 }
