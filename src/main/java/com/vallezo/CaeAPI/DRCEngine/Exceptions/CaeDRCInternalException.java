package com.vallezo.CaeAPI.DRCEngine.Exceptions;

import com.vallezo.CaeAPI.Exceptions.CaeException;

/**
 * A DRC error of the program itself, such as a definition that lacks a port.
 */
public class CaeDRCInternalException extends CaeException
{
    public CaeDRCInternalException(String iMessage) {
        super(iMessage);
    }
}
