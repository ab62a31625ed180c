package com.vallezo.ItemDef;

import com.vallezo.Util.PropertyProvider;
import com.vallezo.Util.PropertyTable;
import com.vallezo.Util.RuntimeExceptionWrapper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * The standard item definitions, read once from the property file StdItemDefs.props beside this
 * class. Each definition is a sub-provider named after it; its property "script" names the DRC
 * script of each script set, as in script ( exportDRC = hexedExp ), and every other property is
 * a port: I = "in 4" or O = "out 1".
 */
public class StdItemDefTable extends ItemDefTable
{
    public static StdItemDefTable get() {
        if (_instance == null) {
            _instance = new StdItemDefTable();
        }
        return _instance;
    }

    private StdItemDefTable() {
        try {
            Reader reader_ = new InputStreamReader(StdItemDefTable.class.getResourceAsStream(_DEFS_FILE));
            PropertyTable defs_;
            try {
                defs_ = PropertyTable.read(reader_, _DEFS_FILE);
            } finally {
                reader_.close();
            }
            for (int ii = 0; ii < defs_.getSubProviderCount(); ii++) {
                addItemDef(_toItemDef(defs_.getNthSubProvider(ii)));
            }
        } catch (Exception e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    private ItemDef _toItemDef(PropertyProvider iDef) {
        ItemDef itemDef_ = new ItemDef(iDef.getKey());
        PropertyProvider scripts_ = iDef.findSubProvider("script");

        for (int ii = 0; scripts_ != null && ii < scripts_.getPropertyCount(); ii++) {
            String set_ = scripts_.getNthPropertyKey(ii);
            itemDef_.setDRCScript(set_, scripts_.findProperty(set_));
        }
        for (int ii = 0; ii < iDef.getPropertyCount(); ii++) {
            String port_ = iDef.getNthPropertyKey(ii);
            StringTokenizer toks_ = new StringTokenizer(iDef.findProperty(port_));
            boolean isOutput_ = toks_.nextToken().equalsIgnoreCase("out");
            itemDef_.addPortDef(new PortDef(port_, Integer.parseInt(toks_.nextToken()), isOutput_));
        }
        return itemDef_;
    }

    private static final String     _DEFS_FILE = "StdItemDefs.props";
    private static StdItemDefTable  _instance  = null;
}
