package com.vallezo.CaeAPI.DRCEngine.Exceptions;

import com.vallezo.CaeAPI.Exceptions.CaeException;

/**
 * A DRC error in the design: what the user has to mend.
 */
public class CaeDRCExternalException extends CaeException
{
    public CaeDRCExternalException(String iMessage) {
        super(iMessage);
    }
}
