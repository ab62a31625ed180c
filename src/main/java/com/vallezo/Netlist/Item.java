package com.vallezo.Netlist;

import com.vallezo.ItemDef.ItemDef;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * An instance of an item definition: a name, parameters and ports. It starts with no ports and
 * outside any netlist.
 */
public class Item
{
    public Item(ItemDef iItemDef, String iName) {
        _itemDef = iItemDef;
        _name    = iName;
    }

    public String getName() {
        return _name;
    }

    /**
     * Renames the item, and its entry in its netlist.
     */
    public void rename(String iName) {
        if (_netlist != null) {
            _netlist.renameItem(this, iName);
        } else {
            _name = iName;
        }
    }

    public ItemDef getItemDef() {
        return _itemDef;
    }

    /**
     * Changes the definition; ports and connections stay.
     */
    public void setItemDef(ItemDef iItemDef) {
        _itemDef = iItemDef;
    }

    public Netlist getNetlist() {
        return _netlist;
    }

    /**
     * Parameter names are compared ignoring case; null where there is no such parameter.
     */
    public String getParameter(String iName) {
        return (String)_parameters.get(iName);
    }

    public void setParameter(String iName, String iValue) {
        _parameters.put(iName, iValue);
    }

    public void removeParameter(String iName) {
        _parameters.remove(iName);
    }

    public Map getParameters() {
        return _parameters;
    }

    /**
     * Takes a copy of the given parameters in place of its own.
     */
    public void setParameters(Map iParameters) {
        _parameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        _parameters.putAll(iParameters);
    }

    /**
     * Returns the port of that name, ignoring case, or null.
     */
    public Port findPort(String iName) {
        for (int ii = 0; ii < _ports.size(); ii++) {
            Port port_ = getNthPort(ii);
            if (port_.getSimpleName().equalsIgnoreCase(iName)) {
                return port_;
            }
        }
        return null;
    }

    public void addPort(Port iPort) {
        iPort._item = this;
        _ports.add(iPort);
    }

    public int getPortCount() {
        return _ports.size();
    }

    public Port getNthPort(int iIndex) {
        return (Port)_ports.get(iIndex);
    }

    /**
     * Takes the port's pins off their nets and removes the port.
     */
    public void disconnectAndMarkAsDeleted(Port iPort) {
        for (int ii = 0; ii < iPort.getWidth(); ii++) {
            Netlist.disconnectPin(iPort.getNthPin(ii));
        }
        _ports.remove(iPort);
    }

    /**
     * Widens the port so that it has that bit.
     */
    public void ensurePortBitExists(Port iPort, int iBit) {
        iPort._ensureBitExists(iBit);
    }

    /**
     * Describes each port and the nets on its pins.
     */
    public String getConnections() {
        StringBuffer buf_ = new StringBuffer(_name + " (" + _itemDef + ")");
        for (int ii = 0; ii < _ports.size(); ii++) {
            Port port_ = getNthPort(ii);
            buf_.append(" " + port_.getSimpleName() + "=" + port_.getNetBundle());
        }
        return buf_.toString();
    }

    Netlist           _netlist    = null;
    String            _name;
    private ItemDef   _itemDef;
    private Map       _parameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private ArrayList _ports      = new ArrayList();
}
