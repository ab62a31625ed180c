package com.vallezo.CaeAPI;

import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.StdItemDefTable;

/**
 * The item definitions of an exported netlist: empty at first, each one taken from the standard
 * table when it is asked for with ensureContains.
 */
public class ExternalItemDefTable extends ItemDefTable
{
    public void ensureContains(String iDefName) {
        ItemDef itemDef_ = StdItemDefTable.get().findItemDef(iDefName);
        if (findItemDef(iDefName) == null && itemDef_ != null) {
            addItemDef(itemDef_);
        }
    }
}
