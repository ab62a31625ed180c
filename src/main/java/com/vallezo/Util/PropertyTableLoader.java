/*
 * Parses a nested text format of names, key = value pairs, bare keys and parenthesized sub-lists
 * from a Reader into a PropertyTable. load calls _init, which labels the result with type "file"
 * and the source name as its key and sets up a StreamTokenizer over a PushbackReader. _parse then
 * reads top-level items until end of input. _loadListItem reads one name and uses the token after
 * it to choose a property, a sub-list or a typed sub-list, recursing through _loadList. Every
 * error leaves through _report, which throws a ParseException carrying a line number.
 */
package com.vallezo.Util;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Load a PropertyTable from some external source.
 */
public class PropertyTableLoader
{
  /**
   * The message is prefixed with the enclosing loader's _filename, which is set in _init.
   */
  protected class ParseException extends PropertyTable.BadSyntaxException
  { public ParseException (String s)
    { super(_filename+": "+s);
    }
  }


  /**
   * Reported line numbers are shifted by startingLine - 1, so text taken from the middle of a
   * larger file reports lines in that file.
   */
  public void load (Reader input,String sourceFilename,PropertyTable result,int startingLine)
    throws ParseException
  { _init(input,sourceFilename,result,startingLine);
    _parse();
  }


  public void load (Reader input,String sourceFilename,PropertyTable result)
    throws ParseException
  { _init(input,sourceFilename,result,1);
    _parse();
  }


  public void _init (Reader input,String sourceFilename,PropertyTable result,int startingLine)
  { result.setType("file");
    result.setKey(sourceFilename);
    _filename = sourceFilename;

    _reader = new PushbackReader(input);    
    _result = result;
    _startLine = startingLine;

    _t = new StreamTokenizer(_reader);

    // After the reset every character is ordinary, so characters such as '(', '=', ',' and '{'
    // come back as single-character tokens.
    _t.resetSyntax();

    _t.quoteChar('"');
    _t.commentChar('#');
    _t.slashSlashComments(true);
    _t.slashStarComments(true);

    _t.whitespaceChars(' ',' ');
    _t.whitespaceChars('\t','\t');
    _t.whitespaceChars('\r','\r');
    _t.whitespaceChars('\n','\n');

    // Only these characters make up bare names, so a[0].x-y is read as one word.
    _t.wordChars('a','z');
    _t.wordChars('A','Z');
    _t.wordChars('0','9');
    _t.wordChars('.','.');
    _t.wordChars('_','_');
    _t.wordChars('-','-');
    _t.wordChars('[','[');
    _t.wordChars(']',']');
  }


  public void _parse ()
    throws ParseException
  { while (_loadListItem(_result)) { while (_ignoreComma()); }
    // Parsing stops at the first token that cannot start a name, for example a stray ')' at top
    // level, and that token is reported.
    if (!_loadEOF()) _unexpected(_printableToken());
  }


  public void _loadList (PropertyTable result)
    throws ParseException
  { 
    int tt = _nextToken();
    if (tt != '(') _missing("'('");

    while (_loadListItem(result)) { while (_ignoreComma()); }

    tt = _nextToken();
    if (tt != ')') _missing("')'");

    if (_debug) System.out.println("got list");

    // at this point, tt==')'
  }
  

  public boolean _loadListItem (PropertyTable list)
    throws ParseException
  { String key = _loadName();
    // No name means the list has ended; the caller then expects ')' or end of input.
    if (key==null) return false;

    // "key" MAY be a type identifier, like "foo" in foo bar(...)
    
    int tt = _nextToken();
    switch (tt)
    { 
    case '=' : 
      String value = _loadName();
      if (value == null) _missing("value");
      if (_debug) System.out.println("got "+key+"="+value);
      _setProperty(list,key,value);
      break;
    case '(' : 
      if (_debug) System.out.println("begin subprovider null "+key);
      // The '(' is pushed back so that _loadList can read it itself.
      _t.pushBack();
      PropertyTable subprovider = new PropertyTable("null",key);
      _loadList(subprovider);
      if (_debug) System.out.println("got subprovider");
      _setSubProvider(list,subprovider);
      break;
    // Two names in a row give a type and a key; foo bar (x = 1) yields a sub-provider with type
    // foo and key bar.
    case StreamTokenizer.TT_WORD :
    case '"' : 
      String type = key;
      key = _t.sval;
      if (_debug) System.out.println("begin subprovider "+type+" "+key);
      subprovider = new PropertyTable(type,key);
      _loadList(subprovider);
      if (_debug) System.out.println("got subprovider");
      _setSubProvider(list,subprovider);
      break;
    // A bare key followed by a separator or ')' becomes a property with an empty value. The ')' is
    // pushed back so that the enclosing _loadList can close the list.
    case ',' :
    case ';' :
      if (_debug) System.out.println("got "+key);
      _setProperty(list,key,"");
      break;
    case ')' :
      _t.pushBack();
      if (_debug) System.out.println("got "+key);
      _setProperty(list,key,"");
      break;
    default :
      _report("syntax error");
      break;
    }

    return true;
  }


  /**
   * a name is either an alphanumeric identifier, or a quoted string,
   * or a block in {{ }} braces:
   * <pre>
   *   foo
   *   "string with spaces"
   *   {{ embedded "quotes" are OK }}
   * </pre>
   * Returns null if there isn't one.
   */
  public String _loadName ()
    throws ParseException
  { int tt = _nextToken();
    switch (tt)
    { case StreamTokenizer.TT_WORD : return _t.sval;
      case '\"' : return _t.sval;
      case '{' : 
      { int c = _nextChar();
        if (c != '{') _report("syntax error");
        StringBuffer buf = new StringBuffer(1000);
        boolean done = false;
        while (true)
        { c = _nextChar();
          // the tokenizer does not see the block's newlines, so they are counted here
          if (c == '\n') _blockLines++;
          // an unterminated block would otherwise loop forever at end of input
          if (c == -1) _missing("'}}'");
          if (c != '}') buf.append((char)c);
          if (c == '}') 
          { int nextc = _nextChar();
          if (nextc=='}') 
              done = true;
          else {
              try {
                 _reader.unread(nextc);
              } catch (Exception e) {
              _report("I/O error ("+e.getMessage()+")");
              }
              buf.append((char)c);
          }
          
          if (done) return buf.toString();
          }
        }
      }
      default : break;
    }

    _t.pushBack();
    return null;
  }


  public void _setProperty (PropertyTable result,String key,String value)
    throws ParseException
  { String v = result.putProperty(key,value);
    // Table keys compare without case, so "A = 1, a = 2" is reported as a duplicate, after the
    // value has already been replaced.
    if (v != null) _report("duplicate key ("+key+")");
  }


  public void _setSubProvider (PropertyTable result,PropertyTable n)
    throws ParseException
  { PropertyProvider oldv = result.findSubProvider(n.getKey());
    if (oldv != null) _report("duplicate key ("+n.getKey()+")");
    result.putSubProvider(n);
  }


  public boolean _ignoreComma ()
    throws ParseException
  { int tt = _nextToken();
    switch (tt)
    { case ',' :
      case ';' :
        return true;
      default :
        _t.pushBack();
        return false;
    }
  }


  public void _unexpected (String en)
    throws ParseException
  { _report("unexpected "+en);
  }


  public void _missing (String en)
    throws ParseException
  { _report("missing "+en);
  }


  public void _report (String s)
    throws ParseException
  { throw new ParseException(s + " at line "+((_t.lineno()+_startLine+_blockLines)-1)+" in file '"+_filename+"'");
  }


  public boolean _loadEOF ()
    throws ParseException
  { int tt = _nextToken();
    if (tt == StreamTokenizer.TT_EOF) return true;
    _t.pushBack();
    return false;
  }


  public int _nextToken ()
    throws ParseException
  { int tt = 0;
    try {
    tt = _t.nextToken();
    } catch (IOException e) {
    // _report always throws, so the initial 0 is never returned.
    _report("I/O error ("+e.getMessage()+")");
    }
    return tt;
  }


  public int _nextChar ()
    throws ParseException
  { int c = 0;
    try {
    c = _reader.read();
    } catch (IOException e) {
    _report("I/O error ("+e.getMessage()+")");
    }
    return c;
  }


  public void addWordChar (char c)
  { _t.wordChars(c,c);
  }


  public String _printableToken ()
  { if (_t.ttype == StreamTokenizer.TT_WORD) return _t.sval;
    if (_t.ttype == '"') return _t.sval;

    if (_t.ttype == StreamTokenizer.TT_EOF) return "<end-of-file>";

    // Any other single-character token is shown in quotes, such as ')' as "')'".
    return "'"+(char)_t.ttype+"'";
  }


  private String _filename;
  private PushbackReader _reader;
  private StreamTokenizer _t;
  private PropertyTable _result;
  private static boolean _debug;

  private int _startLine;
  private int _blockLines;
}
