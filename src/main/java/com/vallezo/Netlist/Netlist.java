package com.vallezo.Netlist;

import com.vallezo.ItemDef.ItemDefTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A netlist: items and the multinets that join their pins, with shared GND and VCC nets.
 */
public class Netlist
{
    public Netlist(String iName, ItemDefTable iItemDefTable) {
        _name         = iName;
        _itemDefTable = iItemDefTable;
        addMultinet(_gnd);
        addMultinet(_vcc);
    }

    public String getName() {
        return _name;
    }

    public ItemDefTable getItemDefTable() {
        return _itemDefTable;
    }

    /*---------------------------------------*/
    /*                 Items                 */
    /*---------------------------------------*/

    public void addItem(Item iItem) {
        if (iItem._netlist == this) {
            return;
        }
        iItem._netlist = this;
        _items.add(iItem);
        _itemsByName.put(iItem.getName(), iItem);
    }

    public Item findItem(String iName) {
        return (Item)_itemsByName.get(iName);
    }

    public void renameItem(Item iItem, String iName) {
        if (_itemsByName.get(iItem.getName()) == iItem) {
            _itemsByName.remove(iItem.getName());
        }
        iItem._name = iName;
        _itemsByName.put(iName, iItem);
    }

    public int getItemCount() {
        return _items.size();
    }

    public Item getNthItem(int iIndex) {
        return (Item)_items.get(iIndex);
    }

    /**
     * Takes every pin of the item off its net and removes the item, freeing its name. An item
     * that is not in this netlist is left alone.
     */
    public void disconnectAndMarkAsDeleted(Item iItem) {
        if (iItem._netlist != this) {
            return;
        }
        for (int ii = 0; ii < iItem.getPortCount(); ii++) {
            Port port_ = iItem.getNthPort(ii);
            for (int jj = 0; jj < port_.getWidth(); jj++) {
                disconnect(port_.getNthPin(jj));
            }
        }
        _items.remove(iItem);
        if (_itemsByName.get(iItem.getName()) == iItem) {
            _itemsByName.remove(iItem.getName());
        }
        iItem._netlist = null;
    }

    /*---------------------------------------*/
    /*               Multinets               */
    /*---------------------------------------*/

    public void addMultinet(Multinet iMultinet) {
        iMultinet._netlist = this;
        _multinetsByName.put(iMultinet.getName(), iMultinet);
    }

    public Multinet findMultinet(String iName) {
        return (Multinet)_multinetsByName.get(iName);
    }

    /**
     * Returns the net of a one-bit multinet of that name, or null.
     */
    public Net findNet(String iName) {
        Multinet multinet_ = findMultinet(iName);
        return (multinet_ != null && multinet_.getNetCount() == 1) ? multinet_.getNthNet(0) : null;
    }

    public void expandMultinetRangeToInclude(Multinet iMultinet, int iBit) {
        iMultinet._expandToInclude(iBit);
    }

    public Net getGndNet() {
        return _gnd.getNthNet(0);
    }

    public Net getVccNet() {
        return _vcc.getNthNet(0);
    }

    /*---------------------------------------*/
    /*              Connections              */
    /*---------------------------------------*/

    /**
     * Puts the pin on the net, taking it off any net it was on; a null net leaves it on none.
     */
    public void connect(Pin iPin, Net iNet) {
        disconnectPin(iPin);
        if (iNet != null) {
            iPin._net = iNet;
            iNet._pins.add(iPin);
        }
    }

    public void connect(Net iNet, Pin iPin) {
        connect(iPin, iNet);
    }

    /**
     * Connects the port's pins to the multinet's nets, bit by bit from the lowest.
     */
    public void connect(Multinet iMultinet, Port iPort) {
        for (int ii = 0; ii < iPort.getWidth() && ii < iMultinet.getNetCount(); ii++) {
            connect(iPort.getNthPin(ii), iMultinet.getNthNet(ii));
        }
    }

    /**
     * Connects the port's pins to the bundle's nets, bit by bit; null nets are left out.
     */
    public void connect(Port iPort, NetBundle iNets) {
        for (int ii = 0; ii < iPort.getWidth() && ii < iNets.getWidth(); ii++) {
            if (iNets.getNthNet(ii) != null) {
                connect(iPort.getNthPin(ii), iNets.getNthNet(ii));
            }
        }
    }

    public void disconnect(Pin iPin) {
        disconnectPin(iPin);
    }

    /**
     * Takes every pin off the multinet's nets and removes the multinet.
     */
    public void disconnect(Multinet iMultinet) {
        for (int ii = 0; ii < iMultinet.getNetCount(); ii++) {
            Net net_ = iMultinet.getNthNet(ii);
            while (net_.getPinCount() > 0) {
                disconnectPin(net_.getNthPin(0));
            }
        }
        if (_multinetsByName.get(iMultinet.getName()) == iMultinet) {
            _multinetsByName.remove(iMultinet.getName());
        }
    }

    static void disconnectPin(Pin iPin) {
        if (iPin._net != null) {
            iPin._net._pins.remove(iPin);
            iPin._net = null;
        }
    }

    private String       _name;
    private ItemDefTable _itemDefTable;
    private Multinet     _gnd             = new Multinet("GND", (Integer)null);
    private Multinet     _vcc             = new Multinet("VCC", (Integer)null);
    private ArrayList    _items           = new ArrayList();
    private Map          _itemsByName     = new HashMap();
    private Map          _multinetsByName = new HashMap();
}
