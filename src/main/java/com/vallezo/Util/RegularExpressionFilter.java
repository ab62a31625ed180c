/*
 * Splits a comma-separated pattern list into NameMatcher objects when built, and accepts a string
 * if any one of them matches.
 */
package com.vallezo.Util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  * Filter for Regular Expressions
 **/
 
 public class RegularExpressionFilter implements StringFilter {
 	public RegularExpressionFilter(String iRegExp) throws Exception {
 		// A null or empty pattern list is rejected with a checked Exception.
 		if ( iRegExp == null || iRegExp.length()==0 ) {
 			throw new Exception(
 				"Null string passed to regular expression filter"
 			);
    }

        // StringTokenizer skips empty tokens, so "a,,b" gives two matchers, and a string of commas
        // alone gives none, after which accept always returns false.
        StringTokenizer selectToks = new StringTokenizer(iRegExp,",");
        Vector expsV = new Vector();
        while ( selectToks.hasMoreTokens() ) {
          expsV.addElement(selectToks.nextToken());
        }
        String[] regExps = new String[expsV.size()];
        expsV.toArray(regExps);

        _matchers = new NameMatcher[regExps.length];
        int ii;
        for ( ii=0; ii<regExps.length; ++ii ) {
          _matchers[ii] = new NameMatcher(regExps[ii]);
        }
 		
 	}
 	
 	
 	public boolean accept(String iStringToCheck) {
		// Stops at the first matcher that succeeds.
		for ( int jj=0; jj<_matchers.length; ++jj ) {
			if ( _matchers[jj].match(iStringToCheck)) return true;
		}
		return false;
 	}
 	
 	private NameMatcher[] _matchers = null;
}
