package com.vallezo.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * An implementation of PropertyProvider which stores properties using Maps
 */
public class PropertyTable implements PropertyProvider
{

  /**
   * A PropertyProvider with no properties, subproviders, or other content
   */
  public static PropertyTable EMPTY = 
      new PropertyTable() {
          { lock(); }
      };


  /**
   * Thrown when a violation of the "is locked" guarantee occurs--e.g. you
   * try to change the contents of a PropertyProvider which isLocked().
   */
  public static class LockViolationException
  extends RuntimeException
  {
  }


  /**
   * Thrown by the deserialization methods when the data being read is not
   * syntactically correct.
   */
  public static class BadSyntaxException 
  extends Exception
  {
    public BadSyntaxException (String message)
    {
      super (message);
    }
  }


  public PropertyTable ()
  { this("null","null");
  }


  public PropertyTable (String key)
  { this("null",key);
  }


  public PropertyTable (String type,String key)
  { setType(type);
    setKey(key);

    // Both maps ignore case, so "Foo" and "foo" name the same entry. The two key lists record
    // insertion order for the getNth methods and must stay in step with the maps.
    _propertiesByName = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    _subProvidersByName = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    _propertyKeys = new ArrayList();
    _subProviderKeys = new ArrayList();
  }


  public PropertyTable (PropertyProvider p)
  { this(p.getType(),p.getKey());
    // merge builds new PropertyTables for every subprovider, so the copy shares no nested tables
    // with p.
    merge(p);
  }


  public String getType ()
  { return _type;
  }


  public String getKey ()
  { return _key;
  }


  public PropertyProvider findSubProvider (String subProviderKey)
  { if (subProviderKey == null) return null; 
    return (PropertyProvider) _subProvidersByName.get(subProviderKey);
  }


  public String findProperty (String key)
  { if (key == null) return null;
    return (String) _propertiesByName.get(key);
  }


  public int getPropertyCount ()
  { return _propertyKeys.size();
  }


  public String getNthPropertyKey (int n)
  { return (String) _propertyKeys.get(n);
  }


  public int getSubProviderCount ()
  { return _subProviderKeys.size();
  }


  /**
   * This relies on every key in the list also being present in the subprovider map.
   */
  public PropertyProvider getNthSubProvider (int n)
  { return findSubProvider( (String) _subProviderKeys.get(n) );
  }

  
  public void setType (String type)
  { _testLock();
    _type = type;
    // A null type is stored as the string "null", so getType never returns null. write and isEmpty
    // both treat "null" as "no type".
    if (_type == null) _type = "null";
  }


  public void setKey (String key)
  { _testLock();
    _key = key;
    if (_key == null) _key = "null";
  }


  public String putProperty (String key,String value)
  { _testLock();
    
    if (key == null) throw new NullPointerException();

    boolean known = _propertiesByName.containsKey(key);
    String v = (String) _propertiesByName.put(key,value);
    // A replaced value, null or not, leaves the key list alone, so the position and the first
    // spelling are kept.
    // For example, putting "A" and then "a" keeps "A" in its slot and returns the old value.
    if (!known) _propertyKeys.add(key);
    return v;
  }


  public PropertyProvider putSubProvider (PropertyProvider p)
  { _testLock();

    PropertyProvider pp = 
      (PropertyProvider) _subProvidersByName.put(p.getKey(),p);
    // The key is taken from p itself, so a null p throws before anything is stored.
    if (pp == null) _subProviderKeys.add(p.getKey());
    return pp;
  }


  public String removeProperty (String key)
  { _testLock();

    if (key == null) throw new NullPointerException();

    String v = (String) _propertiesByName.remove(key);
    if (v != null)
    { for (int i=0;i<getPropertyCount();i++)
      { String k = (String) _propertyKeys.get(i);
        // The map matched the key ignoring case, but the list holds the first spelling, so the
        // list entry is found with equalsIgnoreCase as well.
        if (k.equalsIgnoreCase(key))
        { _propertyKeys.remove(i);
          return v;
        }
      }
    }
    return null;
  }


  public PropertyProvider removeSubProvider (String key)
  { _testLock();

    if (key == null) throw new NullPointerException();

    PropertyProvider pp = 
      (PropertyProvider)_subProvidersByName.remove(key);
    if (pp != null)
    { for (int i=0;i<getSubProviderCount();i++)
      { if (((String) _subProviderKeys.get(i)).equalsIgnoreCase(key))
        { _subProviderKeys.remove(i);
          return pp;
        }
      }
    }
    return null;
  }


  public void merge (PropertyProvider provider)
  { _testLock();
    
    // Properties with the same key, ignoring case, are overwritten by the incoming value.
    for (int i=0;i<provider.getPropertyCount();i++)
    {
      String key = provider.getNthPropertyKey(i);
      putProperty(key,provider.findProperty(key));
    }

    for (int i=0;i<provider.getSubProviderCount();i++)
    { 
      PropertyProvider nthProvider = provider.getNthSubProvider(i);
      String key = nthProvider.getKey();

      // The cast means an existing subprovider must be a PropertyTable; any other PropertyProvider
      // class put here with putSubProvider throws ClassCastException.
      PropertyTable existingProvider =
       (PropertyTable) findSubProvider(key);

      // A new key gets a copy of the incoming subprovider, so later changes to this table do not
      // reach the source. A key already present is merged recursively rather than replaced, and
      // that nested table checks its own lock.
      if (existingProvider == null)
      {
        existingProvider = new PropertyTable(nthProvider);
        putSubProvider(existingProvider);
      }
      else 
        existingProvider.merge(nthProvider);
    }
  }


  /**
   * Ensure that when you add properties or subproviders to this object,
   * memory won't be allocated until you exceed the given counts.
   */
  public void ensureCapacity (int propertyCount,int subProviderCount)
  { _propertyKeys.ensureCapacity(propertyCount);
    _subProviderKeys.ensureCapacity(subProviderCount);
  }


  public boolean isLocked ()
  { return _isLocked;
  }


  //======================================
  // Convenience methods
  //======================================


  public void lock ()
  { _isLocked = true;
  }


  /**
   * returns true if the two objects represent the same logical
   * object:
   * (a) both are non-null;
   * (b) both have case-insensitively equal getType()s; and
   * (c) both have case-insensitively equal getKey()s; and
   * (d) their contents are the same, as determined by compareContents().
   */
  public static boolean compare (PropertyProvider one,PropertyProvider two)
  { if ((one==null) || (two==null)) return false;
    if (one==two) return true;

    if (!one.getType().equalsIgnoreCase(two.getType())) return false;
    if (!one.getKey().equalsIgnoreCase(two.getKey())) return false;

    return compareContents(one,two);
  }


  /**
   * Some empty propertyTables are equivalent to nulls, depending on how
   * you're slicing them. For these purposes, if both are empty, they're the
   * same.
   */
  public static boolean canonicalCompare (PropertyProvider one,
                                          PropertyProvider two)
  { if (isEmpty(one) && isEmpty(two))
        return true;
    else
        return compare(one,two);
  }


  /**
   * returns true if the logical content of each argument is the same.
   * I.e. every property value in each one is in the other, and the same is
   * true for every subprovider in each one.
   */
  public static boolean compareContents (PropertyProvider one,
                                         PropertyProvider two)
  {
    if ((one==null) || (two==null)) return false;
    if (one==two) return true;

    // Equal counts plus every key of one being found in two means two holds no extra keys. Values
    // are compared ignoring case, and a null on either side counts as different.
    boolean b = ((one.getPropertyCount() == two.getPropertyCount()) &&
                 (one.getSubProviderCount() == two.getSubProviderCount()));
    if (!b) return false;

    for (int i=0;i<one.getPropertyCount();i++)
    { 
      String key = one.getNthPropertyKey(i);
      String v1 = one.findProperty(key);
      String v2 = two.findProperty(key);
      if ((v1==null) || (v2==null)) return false;
      if (!(v1.equalsIgnoreCase(v2))) return false;
    }

    for (int i=0;i<one.getSubProviderCount();i++)
    { PropertyProvider subone = one.getNthSubProvider(i);
      // A subprovider missing from two comes back null, and compare returns false for it.
      PropertyProvider subtwo = two.findSubProvider(subone.getKey());
      boolean subcompare = compare(subone,subtwo);
      if (!subcompare) return false;
    }

    return true;
  }


  /**
   * Return true if this PropertyProvider has no stuff in it.
   *
   * A PropertyProvider is considered "empty" if:
   * <ul>
   * <li>getType() is "null"
   * <li>getKey() is "null"
   * <li>It contains no nonempty properties
   * <li>It contains no nonempty subproviders
   * </ul>
   *
   * Thus,
   * <pre>
   * null (
   *   null = "",
   *   null = ""
   * )
   * </pre>
   * is considered "empty" if it has no other subproviders or properties.
   *
   */
  public static boolean isEmpty (PropertyProvider p)
  { if (p==null) return true;

    // null, "" and any casing of "null" all count as empty identifiers. A property is empty only
    // when both its key and its value are.
    if (!_isEmptyIdentifier(p.getType())) return false;
    if (!_isEmptyIdentifier(p.getKey())) return false;

    // examine the contents
    if (p.getPropertyCount() > 0)
       for (int i=0;i<p.getPropertyCount();i++)
         {
         String k = p.getNthPropertyKey(i);
         if (!_isEmptyIdentifier(k)) return false;
         if (!_isEmptyIdentifier(p.findProperty(k))) return false;
         }

    if (p.getSubProviderCount() > 0)
       for (int i=0;i<p.getSubProviderCount();i++)
         if (!isEmpty(p.getNthSubProvider(i))) return false;

    return true;
  }


  /**
   * @return a string containing a dump of the contents of this object in a
   * form roughly suitable for reading by read() or read(String).
   */
  public static String dumpToString (PropertyProvider p,int indent)
  { StringWriter osw = new StringWriter();
    PrintWriter out = new PrintWriter(osw);
    write(p,indent,out);
    return osw.toString();
  }


  /**
   * @return a string containing a dump of the contents of this object in a
   * form roughly suitable for reading by read() or read(String).
   *
   * Returns null if isEmpty() is true.
   *
   * @see isEmpty()
   */
  public static String dumpToCanonicalString (PropertyProvider p,int indent)
  { return (isEmpty(p) ? null : dumpToString(p,indent)); }



  /**
   * Dump the contents of this object to stdout in a form roughly suitable
   * for reading by read() or read(String).
   */
  public static void dump (PropertyProvider p,int indent)
  { PrintWriter out =
      new PrintWriter(new OutputStreamWriter(System.out));
    // writeln flushes but does not close the writer, which would otherwise close System.out.
    writeln(p,indent,out);
  }


  /**
   * Dump the contents of this object to a PrintWriter in a form roughly
   * suitable for reading by read() or read(String).
   */
  public static void write (PropertyProvider p,int indent,PrintWriter out)
  {
    _writeIndent(indent,out);

    // When the type is "null" it is left out, so the output reads "key (". The loader parses that
    // form as a subprovider of type "null".
    if (!(p.getType().equalsIgnoreCase("null")))
    { out.print(_quoteIfNeeded(p.getType()));
      out.print(' ');
    }

    out.print(_quoteIfNeeded(p.getKey()));
    // For example, type "file", key "a" and property x=1 are written as "file a (", then "    x =
    // 1", then ")".
    out.println(" (");
    writeContents(p,indent+4, out);
    out.println();
    _writeIndent(indent,out);
    out.print(")");
    out.flush();
  }


  /**
   * Dump the contents of this object to a PrintWriter in a form roughly
   * suitable for reading by read() or read(String).
   * NOTA BENE: use at your own risk; this will *not* print the
   * required "foo(  )", but only the /contents/ thereof--the stuff between
   * the parens.
   * 
   * @see write()
   */
  public static void writeContents (PropertyProvider p,int indent,
                                     PrintWriter out)
  {
    for (int i=0;i<p.getPropertyCount();i++)
    { if (i>0) out.println(',');

      _writeIndent(indent,out);
      String key = p.getNthPropertyKey(i);
      String val = p.findProperty(key);

      if (val == null) 
      { _yak("property for key '"+key+"' is null "+
             "in property provider '"+p.getKey()+"'!");
        val = String.valueOf(key);
      }

      out.print(_quoteIfNeeded(key));
      // An empty value is written as the bare key. The loader reads a bare key followed by ',',
      // ';' or ')' back as a property with value "".
      if (val.length() > 0)
      {
        out.print(" = ");
        out.print(_quoteIfNeeded(val));
      }
    }

    for (int i=0;i<p.getSubProviderCount();i++)
    { 
      // A comma is needed before the first subprovider when properties came before it.
      if ((i>0) || (p.getPropertyCount()>0)) out.println(',');
      PropertyProvider pp = p.getNthSubProvider(i);
      // The indent passed in already includes the extra four spaces, so subproviders line up with
      // the properties.
      write(pp,indent,out);
    }
    out.flush();
    
  }


  /**
   * Dump the contents of this object to a PrintWriter in a form roughly
   * suitable for reading by read() or read(String), plus a newline.
   */
  public static void writeln (PropertyProvider p,int indent,PrintWriter out)
  { write(p,indent,out);
    out.println();
    out.flush();
  }


  /**
   * Read a PropertyTable from a file
   */
  public static PropertyTable read (String filename) throws IOException,
    BadSyntaxException
  {
      Reader r = new BufferedReader(new FileReader(filename));
      try
      {
          return read(r,filename);
      } finally {
          // The file is closed even when parsing throws.
          r.close();
      }
  }


  /**
   * Read a PropertyTable from a Reader
   */
  public static PropertyTable read (Reader r,String sourceFilename)
    throws BadSyntaxException
  { PropertyTable result = new PropertyTable();
    read(r,sourceFilename,result);
    return result;
  }


  /**
   * Read a PropertyTable from a Reader
   */
  public static void read (Reader r,String sourceFilename,PropertyTable pt)
    throws BadSyntaxException
  { new PropertyTableLoader().load(r,sourceFilename,pt);
  }


  //======================================
  // Private methods
  //======================================


  /**
   * Write the specifed indent (in spaces) to this writer
   */
  private static void _writeIndent (int indent,PrintWriter out) 
  { for (int i=0;i<indent;i++) out.print(' '); 
  }


  /**
   * helper function
   * <br> Tests to see if this PropertyTable is locked; if so, throws a
   * LockViolationException
   */
  private void _testLock ()
  { if (isLocked()) throw new LockViolationException();
  }


  public static String _quoteIfNeeded (String s)
  { if (_quoteHandler==null)
    { _quoteHandler =
        new NameQuoteHandler() {
              public boolean charMustBeQuoted (char c)
              { if (super.charMustBeQuoted(c)) return true;
                if (c=='.') return false;
                return false;
              }
            };
      _quoteHandler.setQuoteChar('"');
    }

    return _quoteHandler.addQuotesIfNeeded(s);
  }


  private static boolean _isEmptyIdentifier (String s) 
  { return ( (s == null) || (s.length()==0) || (s.equalsIgnoreCase("null")) );
  }


  public static void main (String[] args)
  { PrintWriter out = new PrintWriter(System.out);
    try
    {
      PropertyTable p1 = PropertyTable.read("junk");
      PropertyTable p2 = new PropertyTable(p1);
      out.println("After clone");
      writeln(p2,0,out);

      p2.lock();
      p2.putProperty("a","b");
    }
    catch (IOException e) { System.err.println(e.getMessage()); }
    catch (BadSyntaxException e) { System.err.println(e.getMessage()); }
  }


  private static void _yak (String s)
  { System.out.println(s);
  }


  public String _type;


  public String _key;


  public ArrayList _propertyKeys;


  public ArrayList _subProviderKeys;


  public Map _propertiesByName;


  public Map _subProvidersByName;


  public boolean _isLocked;


  private static QuoteHandler _quoteHandler;
}
