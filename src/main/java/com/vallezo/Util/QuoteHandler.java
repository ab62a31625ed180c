/*
 * Reads one token at a time from a source string and writes strings back in quoted, escaped form.
 * A single cursor, _index, moves through _source by way of _scanChar. scanNextString either copies
 * the rest of the source or decodes a quoted string through _scanQuotedChar and _scanEscapedChar.
 * On the writing side, writeQuotedString sends each character either out literally or to
 * writeEscapedChar, which falls back to a four-digit unicode escape. The settable quote and escape
 * characters are shared by both directions.
 */
package com.vallezo.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

/**
  * A tokenizer for strings that may be quoted, may contain quoted
  * characters, or escaped characters, or escaped Unicode, like
  * what you'd find in a Java, JavaScript, C++, etc.
  * source file. THIS IS NOT a parser for any particular language.
  * It parses anything that CAN be quoted and looks like
  * the source of a Java, C++, etc. string expression.
  * An escaped newline inside a quoted string continues the string.
 **/
public class QuoteHandler {
  // Constructors
  public QuoteHandler(String source, int startIndex) {
    // A negative start is rejected, but a start past the end is allowed and simply makes atEnd
    // true at once.
    if (startIndex < 0) throw new IllegalArgumentException();
    _quoteChar = '\"';
    _escapeChar = '\\';
    _source = source;
    _length = _source.length();
    _index = startIndex;
    // Each decoded character uses up at least one source character, so a buffer the size of the
    // source is enough for any token.
    _buffer = new char[_length];
  }
  public QuoteHandler(String source) { this(source, 0); }
  public QuoteHandler() { this(""); }

  // Mutators

  public void setQuoteChar(char quoteChar) { _quoteChar = quoteChar; }
  public void setEscapeChar(char escapeChar) { _escapeChar = escapeChar; }
  /**
   * Resets the cursor and buffer for the new source but keeps the current quote and escape
   * characters.
   */
  public void setSource(String source, int startIndex) {
    if (startIndex < 0) throw new IllegalArgumentException();

    _source = source;
    _index = startIndex;
    _length = _source.length();
    _buffer = new char[_length];
  }
  
  // Accessors
  
  public boolean atEnd() { return _index >= _length; }
  public int getIndex() { return _index; }
  public char getQuoteChar() { return _quoteChar; }
  public char getEscapeChar() { return _escapeChar; }
  public String getSource() { return _source; }
  
  /**
   * A space forces quotes but is not escaped, so it is written literally between the quotes.
   */
  public boolean charMustBeQuoted(char c) {
    return charMustBeEscaped(c) || c == ' ';
  }
  /**
   * Only printable ASCII from 32 to 126 passes, and then only if it is neither the quote nor the
   * escape character; for example tab (9) and 233 both need escaping.
   */
  public boolean charMustBeEscaped(char c) {
    if (c < 32) return true;
    if (c > 126) return true;
    if (c == _quoteChar) return true;
    if (c == _escapeChar) return true;
    return false;
  }
  
  public boolean stringNeedsQuotes(String s) {
    // The empty string is quoted so that it comes back as a pair of quotes instead of
    // disappearing.
    if (s.length() == 0) return true;
    for (int i = 0; i < s.length(); i++) {
      if (charMustBeQuoted(s.charAt(i))) return true;
    }
    return false;
  }
  
  // Composers
  
 public String addQuotesIfNeeded(String s) {
  return stringNeedsQuotes(s) ? addQuotes(s) : s;
 }
 public String addQuotes(String s) {
   // writeQuotedString declares IOException, so the checked exception is wrapped in
   // RuntimeExceptionWrapper to keep this method unchecked.
   try {
    StringWriter writer = new StringWriter();
    writeQuotedString(s, writer);
    return writer.toString();
   } catch (IOException e) { throw new RuntimeExceptionWrapper(e); }
 }
 public void writeQuotedString(String s, Writer writer)
  throws IOException
 {
    writer.write(_quoteChar);
    int length = s.length();
    for (int i = 0; i < length; i++) {
      char c = s.charAt(i);
      if (charMustBeEscaped(c)) {
        writeEscapedChar(c, writer);
      } else writer.write(c);
    }
    writer.write(_quoteChar);
  }
  public void writeEscapedChar(char c, Writer writer) throws IOException {
    // Write first two characters in all cases.
    switch (c) {
      // Backspace, tab, newline, form feed and carriage return get one-letter escapes; other
      // control or non-ASCII characters reach the default branch.
      case 8:
        writer.write(_escapeChar);
        writer.write('b');
        break;
      case 9:
        writer.write(_escapeChar);
        writer.write('t');
        break;
      case 10:
        writer.write(_escapeChar);
        writer.write('n');
        break;
      case 12:
        writer.write(_escapeChar);
        writer.write('f');
        break;
      case 13:
        writer.write(_escapeChar);
        writer.write('r');
        break;
      default:
        if (c == _quoteChar || c == _escapeChar) {
          writer.write(_escapeChar);
          writer.write(c);
        } else writeUnicodeEscape(c, writer);
    }
  }
  
  /**
   * Pads the lower-case hex to four digits; for example 233 gives "e9", which is written as the
   * escape character, u, 00e9. A char never exceeds four hex digits.
   */
  public void writeUnicodeEscape(char c, Writer writer) throws IOException {
    writer.write(_escapeChar);
    writer.write('u');
    String hexString = Integer.toHexString(c);
    for (int j = hexString.length(); j < 4; j++) writer.write('0');
    writer.write(hexString);
  }
  
  // Parsers
  
  public String scanNextString() {
    // At the end this returns "", which looks the same as a quoted empty string.
    if (atEnd()) return "";
    
    int nChars = 0;

    int c = _scanChar();
    // Reads until _scanQuotedChar goes negative: at the closing quote, or at the end of the source
    // for an unterminated string, which is still returned. The cursor is left just past the
    // closing quote.
    if (c == _quoteChar) {
      for (c = _scanQuotedChar(); c >= 0; c = _scanQuotedChar()) {
        _buffer[nChars++] = (char) c;
      }
    } else {
      // An unquoted token runs to the end of the source, spaces and quotes included, so the source
      // ab "c yields ab "c unchanged.
      do {
        _buffer[nChars++] = (char) c;
        c = _scanChar();
      } while (c >= 0);
    }

    return new String(_buffer, 0, nChars);
  }
  /**
   * Both markers are negative so they can never clash with a char value, which is always 0 to
   * 65535.
   */
  public final static int END_OF_STRING = -1;
  public final static int NO_MORE_CHARS = -2;

  public int _scanQuotedChar() {
    int c = _scanChar();
    if (c == NO_MORE_CHARS) return NO_MORE_CHARS;
    
    if (c == _quoteChar) return END_OF_STRING;
    if (c == _escapeChar)  return _scanEscapedChar();
    return c;
  }
  
  /**
   * Called after the escape character has been consumed. An escape at the very end of the source
   * yields NO_MORE_CHARS.
   */
  public int _scanEscapedChar() {
    int c = _scanChar();
    switch (c) {
      case -2: return NO_MORE_CHARS;
      
      // An escaped newline is dropped, and the next quoted character is returned instead, which
      // may itself be END_OF_STRING.
      case '\n':
        return _scanQuotedChar();
      
      case 'b': return 8;
      case 'f': return 12;
      case 'n': return 10;
      case 'r': return 13;
      case 't': return 9;
      
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      { int u = 0;
        // Takes up to four octal digits; for example 101 followed by x gives 65, and x is pushed
        // back. 1234 gives 668. Digits 8 and 9 stop the loop.
        for (int i = 0;;) {
          int d = Character.digit((char) c, 8);
          if (d == -1) break;
          u = u * 8 + d;
          c = _scanChar();
          // The check comes after a fourth digit has been read and the next character scanned, so
          // that next character is the one pushed back below.
          if (i++ >= 3) break;
        }
        // The char read after the digits is not part of the escape.
        if (c >= 0) _index--;
        return u;
      }
      
      case 'x':
      case 'X':
      { int i = 0;
        int u = 0;
        // Takes up to three hex digits; for example x41 followed by a quote reads the quote,
        // pushes it back and returns 65. An x with no digit returns 0.
        for (;;) {
          c = _scanChar();
          int d = Character.digit((char) c, 16);
          if (d == -1) {
            if (c >= 0) _index--;
            return u;
          }
          u = u * 16 + d;
          if (i++ >= 2) break;
        }
        return u;
      }
      
      case 'u':
      case 'U':
      { int u = 0;
        // Takes up to four hex digits and stops early on a non-hex character, which it pushes
        // back; so u41 before a quote gives 65.
        for (int i = 0; i < 4; i++) {
          c = _scanChar();
          int d = Character.digit((char) c, 16);
          if (d == -1) {
            if (c >= 0) _index--;
            break;
          }
          u = u * 16 + d;
        }
        return u;
      }
      
      default:
        // Any other escaped character stands for itself, which is how an escaped quote or escape
        // character comes out literally.
        return c;
    }
  }

  /**
   * Returns the next character widened to int and advances the cursor, or NO_MORE_CHARS without
   * moving.
   */
  public int _scanChar() {
    if (_index >= _length) return NO_MORE_CHARS;
    return _source.charAt(_index++);
  }
  
  // Private Data
  
  private char _quoteChar;
  private char _escapeChar;
  private String _source;
  private int _length;
  private int _index;
  /**
   * Scratch space shared by successive scans; only the filled prefix is copied into each result.
   */
  private char[] _buffer;

  // Testing
  
  public static void main(String[] args) throws Exception {
    // Reads lines from standard input and prints the scanned token between underscores, then
    // prints it requoted if needed.
    BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
    for (;;) {
      String line = r.readLine();
      if (line == null) return;
      QuoteHandler q = new QuoteHandler(line);
      String s = q.scanNextString();
      System.out.println('_' + s + '_');
      System.out.println(q.addQuotesIfNeeded(s));
    }
  }

}
