/*
 * Marks names for single-quoting: letters, digits, underscores and periods stay bare unless the
 * inherited escape check flags them, and empty strings or strings not starting with a letter or
 * underscore are always quoted.
 */
package com.vallezo.Util;

public class NameQuoteHandler extends QuoteHandler
{
	public NameQuoteHandler()
	{
		this("");
	}

	public NameQuoteHandler(String source)
	{
		super(source);
		setQuoteChar('\'');
	}

	public boolean charMustBeQuoted(char c)
	{
		if (charMustBeEscaped(c)) {
			return true;
		} else if (Character.isLetter(c)) {
			return false;
		} else if (Character.isDigit(c)) {
			return false;
		} else if (c == '_') {
			return false;
		} else if (c == '.') {
			return false;
		} else {
			return true;
		}
	}

	public boolean stringNeedsQuotes(String s)
	{
		if (s.length() == 0) {
			return true;
		}

		// Only the first character is judged here, so "a1" goes to the inherited check while "1a"
		// is quoted at once.
		char c = s.charAt(0);
		if (Character.isLetter(c)) {
			return super.stringNeedsQuotes(s);
		} else if (Character.isDigit(c)) {
			return true;
		} else if (c == '_') {
			return super.stringNeedsQuotes(s);
		} else {
			return true;
		}
	}
}
