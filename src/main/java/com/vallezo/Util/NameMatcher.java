package com.vallezo.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a wildcard against a whole name, ignoring case.
 */
public class NameMatcher
{
	public NameMatcher(String wildcard)
	{
		// Pattern.compile throws PatternSyntaxException if the transformed wildcard is not a valid
		// regex. Every regex char that is no wildcard is escaped, so that cannot happen.
		_pattern = Pattern.compile(_transform(wildcard), Pattern.CASE_INSENSITIVE);
		_DEBUG("Matcher construncted with " + _transform(wildcard));
	}

	/**
	 * Returns true if specified name matches the wildcard for this name matcher;
	 * otherwise returns false.
	 *
	 * @param name The name to match against the wildcard.
	 * 
	 * @return Returns true if name matches wildcard;
	 * returns false otherwise.
	 */
	public boolean match(String name)
	{
		boolean result = true;

		Matcher matcher = _pattern.matcher(name);
		// matches() demands that the whole name match.
		result = matcher.matches();
			
		_DEBUG("\ttrying matching " + name + " " + result);
		return result;
	}

	/**
	 * convert a wildcard pattern into a RE pattern by converting:
	 * <pre>
	 *   '?' -> '.'
	 *   '*' -> '.*'
	 *   '+' -> '.+'
	 * </pre>
	 * The characters '.', '[', ']', '(', ')', '{', '}', '|', '^', '$' and '\' are escaped.
	 * At start &end RE's '^' & '$' chars are added (to anchor the pattern).
	 */
	public String _transform(String wildcard){
		// Example: "*.csl" becomes "^.*\.csl$" and "a?b+" becomes "^a.b.+$", so '+' needs at least
		// one character.
		StringBuffer sb = new StringBuffer();
		sb.append("^");
		for(int i=0; i<wildcard.length();i++) {
			switch(wildcard.charAt(i)) {
				case '.':
				case '[':
				case ']':
				case '(':
				case ')':
				case '{':
				case '}':
				case '|':
				case '^':
				case '$':
				case '\\':
					/* escape char */
					sb.append('\\');
					sb.append(wildcard.charAt(i));
					break;
					
				/* if we have either a * or + then we need to add a . in front of it
				   so that it repeats any character.
				*/
				case '*':
				case '+':
					sb.append('.');
					sb.append(wildcard.charAt(i));
					break;
					
				case '?':
					sb.append('.');
					break;
				default:
					sb.append(wildcard.charAt(i));
				}
		}
		sb.append('$');
		return sb.toString();	
	}
	
	private void _DEBUG(String msg)
	{
		if (_debug)
			System.out.println(msg);
	}

    private Pattern _pattern;

	// debugging
	private static boolean _debug = VallezoProps.isPropertySetTo("vallezo.Util.debugREMatcher", "true");

	private static boolean _useJakartaMatcher = VallezoProps.isPropertySetTo("vallezo.Util.useJakartaMatcher", "true");
}
