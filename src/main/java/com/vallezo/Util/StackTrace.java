package com.vallezo.Util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
  *        StackTrace 
  * 
  * This class provides a mechanism for printing exception
  * stack traces to a configurable writer or stream
  * (System.err by default).
 **/
public class StackTrace {

  private static final int _UNKNOWN = 0;
  private static final int _ENABLED = 1;
  private static final int _DISABLED = 2;

  /**
   * Prints only when tracing is enabled; printAlways ignores the flag.
   */
  public static void print(Throwable t) {
    
    if ( !_isDebugEnabled() ) { return; }
    _doPrint(t);
  }

  public static void printAlways(Throwable t) { _doPrint(t); }

  /**
   * The writer and the stream exclude each other: setting one clears the other, and a writer takes
   * precedence. Setting null leaves no destination, so nothing is printed.
   */
  public static void setTraceWriter(PrintWriter writer) {
    _tracePrintWriter = writer;
    _tracePrintStream = null;
  }
  
  public static void setTraceStream(PrintStream stream) {
    _tracePrintStream = stream;
    _tracePrintWriter = null;
  }
   
  public static boolean isEnabled() { return _isDebugEnabled(); }

  /**
   * Overrides the property; once this is set, the property is never consulted.
   */
  public static void setEnabled(boolean isEnabled) {
    _enabledFlag = isEnabled ? _ENABLED : _DISABLED;
  }
  
  /**
   * Works regardless of the enabled flag and the configured destination.
   */
  public static String toString(Throwable t) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    t.printStackTrace(printWriter);
    return stringWriter.toString();
  }
    
  /**
   * On first use the flag comes from the vallezo.printStackTrace property, true in any case, and
   * is cached; later property changes are ignored.
   */
  private static boolean _isDebugEnabled() {
    if ( _enabledFlag == _UNKNOWN ) {
      String key = "vallezo.printStackTrace";
      if ( VallezoProps.isPropertySetTo(key,"true")) {        
			 _enabledFlag = _ENABLED;
	  }
	  else {
	    _enabledFlag = _DISABLED;
	  }
    }
    return _enabledFlag == _ENABLED;
  }

  private static void _doPrint(Throwable t) {
    
    if ( _tracePrintWriter != null ) {
      t.printStackTrace(_tracePrintWriter);
      _tracePrintWriter.flush();
    }
    else if ( _tracePrintStream != null ) {
      t.printStackTrace(_tracePrintStream);
      _tracePrintStream.flush();
    }
  }
  
  private static int _enabledFlag = _UNKNOWN;
  private static PrintWriter _tracePrintWriter;
  private static PrintStream _tracePrintStream=System.err;
}
