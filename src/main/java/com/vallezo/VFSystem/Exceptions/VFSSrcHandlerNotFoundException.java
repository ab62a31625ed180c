package com.vallezo.VFSystem.Exceptions;

/*
 * Thrown when no source handler could be found for a source element.
 * The reason is printed to standard output.
 */
public class VFSSrcHandlerNotFoundException extends RuntimeException {
    public VFSSrcHandlerNotFoundException(String iUnFound) {
        System.out.println("Could not find source handler for " + iUnFound);
    }
}
