/*
 * Unchecked exception with no message or fields of its own.
 */
package com.vallezo.VFSystem;

public class VFSNullSourceException extends RuntimeException {}
