package com.vallezo.CaeAPI.DRCEngine;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;

/**
 * Reports a DRC finding on an item: an error stops the run, a warning is printed and the run goes
 * on.
 */
public class CaeDRCExecute
{
    public static void execute_throw(boolean iIsError, String iMessage, Item iItem, Port iPort,
                                     Pin iPin, Net iNet)
        throws CaeDRCExternalException
    {
        if (iIsError) {
            throw new CaeDRCExternalException(iMessage);
        }
        System.out.println("Warning on " + iItem.getName() + ": " + iMessage);
    }
}
