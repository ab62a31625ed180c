package com.vallezo.CaeAPI.DRCEngine;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Netlist;

/**
 * A DRC script: the engine calls drc for each item of the old netlist, then postMap of each script
 * used, postDRC for what the scripts registered, and at the end postMapClear and postDRCClear.
 */
public interface CaeDRCJavaExtension
{
    /**
     * Maps iOldItem into iNewNetlist; returns the item that replaces it, or null.
     */
    Item drc(Netlist iNewNetlist, Item iOldItem, Item iNewItem, CaeDRCOpcode iOpcode)
        throws CaeDRCExternalException, CaeDRCInternalException;

    default void postDRC(Netlist iNetlist, Item iItem) throws CaeDRCExternalException {
    }

    default void postDRCClear() {
    }

    default void postMap(Netlist iNetlist, Item iItem) {
    }

    default void postMapClear() {
    }
}
