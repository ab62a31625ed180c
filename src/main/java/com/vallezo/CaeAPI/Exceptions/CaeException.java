package com.vallezo.CaeAPI.Exceptions;

/**
 * An error of the CAE API, reported with its message to whoever ran the DRC.
 */
public class CaeException extends RuntimeException
{
    public CaeException(String iMessage) {
        super(iMessage);
    }
}
