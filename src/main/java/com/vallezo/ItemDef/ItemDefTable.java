package com.vallezo.ItemDef;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table of item definitions, looked up by name ignoring case.
 */
public class ItemDefTable
{
    /**
     * Returns the definition of that name, or null.
     */
    public ItemDef findItemDef(String iName) {
        return (iName == null) ? null : (ItemDef)_itemDefs.get(iName);
    }

    public void addItemDef(ItemDef iItemDef) {
        _itemDefs.put(iItemDef.getName(), iItemDef);
    }

    private Map _itemDefs = new TreeMap(String.CASE_INSENSITIVE_ORDER);
}
