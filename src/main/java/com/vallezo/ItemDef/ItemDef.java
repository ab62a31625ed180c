package com.vallezo.ItemDef;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * An item definition: its name, its port definitions, and the DRC script it uses in each script
 * set (such as "exportDRC").
 */
public class ItemDef
{
    public ItemDef(String iName) {
        _name = iName;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns the port definition of that name, ignoring case, or null.
     */
    public PortDef findPortDef(String iName) {
        for (int ii = 0; ii < _portDefs.size(); ii++) {
            PortDef portDef_ = (PortDef)_portDefs.get(ii);
            if (portDef_.getName().equalsIgnoreCase(iName)) {
                return portDef_;
            }
        }
        return null;
    }

    public int getPortDefCount() {
        return _portDefs.size();
    }

    public PortDef getNthPortDef(int iIndex) {
        return (PortDef)_portDefs.get(iIndex);
    }

    public void addPortDef(PortDef iPortDef) {
        _portDefs.add(iPortDef);
    }

    /**
     * Returns the simple class name of the script this definition uses in a script set, or null.
     */
    public String getDRCScript(String iScriptSet) {
        return (String)_scripts.get(iScriptSet);
    }

    public void setDRCScript(String iScriptSet, String iScript) {
        _scripts.put(iScriptSet, iScript);
    }

    public String toString() {
        return _name;
    }

    private String    _name;
    private ArrayList _portDefs = new ArrayList();
    private Map       _scripts  = new TreeMap(String.CASE_INSENSITIVE_ORDER);
}
