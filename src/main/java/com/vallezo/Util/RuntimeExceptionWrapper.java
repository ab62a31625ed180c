/*
 * Carries any throwable inside an unchecked exception, sending message, toString and stack-trace
 * printing to the wrapped one so the output shows it rather than the wrapper.
 */
package com.vallezo.Util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RuntimeExceptionWrapper extends RuntimeException {
    /**
     * The superclass gets no message or cause, so getCause returns null; callers must use
     * getActualException.
     */
    public RuntimeExceptionWrapper(Throwable actualException) {
        _actualException = actualException;
    }
    public Throwable getActualException() { return _actualException; }

    public String toString() { return _actualException.toString(); }
    public void printStackTrace() { _actualException.printStackTrace(); }
    public void printStackTrace(PrintStream out) { _actualException.printStackTrace(out); }
    public void printStackTrace(PrintWriter out) { _actualException.printStackTrace(out); }
    public String getLocalizedMessage() { return _actualException.getLocalizedMessage(); }
    public String getMessage() { return _actualException.getMessage(); }

    public Throwable _actualException;
}
