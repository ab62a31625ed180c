package com.vallezo.VFSystem.Exceptions;

/*
 * Thrown when a source element could not be found.
 * The reason is printed to standard output.
 */
public class VFSSrcNotFoundException extends RuntimeException {
    public VFSSrcNotFoundException(String iUnFound) {
        System.out.println("Could not find source element " + iUnFound);
    }
}
