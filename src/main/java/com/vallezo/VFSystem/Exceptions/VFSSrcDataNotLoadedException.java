package com.vallezo.VFSystem.Exceptions;

/*
 * Thrown when the data of a source element could not be loaded.
 * The reason is printed to standard output.
 */
public class VFSSrcDataNotLoadedException extends RuntimeException {
    public VFSSrcDataNotLoadedException(String iUnFound) {
        System.out.println("Could not load data for " + iUnFound);
    }
}
