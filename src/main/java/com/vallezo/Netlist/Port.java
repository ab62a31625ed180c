package com.vallezo.Netlist;

import java.util.ArrayList;

/**
 * A port of an item: a name, a direction, and one pin per bit, from bit 0 up.
 */
public class Port
{
    public Port(String iName, int iWidth, boolean iIsOutput) {
        _name     = iName;
        _isOutput = iIsOutput;
        for (int ii = 0; ii < iWidth; ii++) {
            _pins.add(new Pin(this, ii));
        }
    }

    public String getSimpleName() {
        return _name;
    }

    public int getWidth() {
        return _pins.size();
    }

    public boolean isOutputPort() {
        return _isOutput;
    }

    public Item getItem() {
        return _item;
    }

    /**
     * True when every pin of the port is on a net.
     */
    public boolean isConnected() {
        for (int ii = 0; ii < _pins.size(); ii++) {
            if (!getNthPin(ii).isConnected()) {
                return false;
            }
        }
        return _pins.size() > 0;
    }

    public Pin getNthPin(int iIndex) {
        return (Pin)_pins.get(iIndex);
    }

    /**
     * Returns the pin of that bit, or null where the port has no such bit.
     */
    public Pin getPinAtBit(int iBit) {
        return (iBit >= 0 && iBit < _pins.size()) ? getNthPin(iBit) : null;
    }

    /**
     * Returns the nets on the pins now, one a bit (null where a pin is unconnected).
     */
    public NetBundle getNetBundle() {
        Net[] nets_ = new Net[_pins.size()];
        for (int ii = 0; ii < nets_.length; ii++) {
            nets_[ii] = getNthPin(ii).getNet();
        }
        return new NetBundle(nets_);
    }

    /**
     * Returns an unconnected port of the same name, width and direction.
     */
    public Port clonePort() {
        return new Port(_name, getWidth(), _isOutput);
    }

    void _ensureBitExists(int iBit) {
        while (_pins.size() <= iBit) {
            _pins.add(new Pin(this, _pins.size()));
        }
    }

    public String toString() {
        return _name + ((getWidth() > 1) ? "[" + getWidth() + "]" : "");
    }

    Item              _item     = null;
    private String    _name;
    private boolean   _isOutput;
    private ArrayList _pins     = new ArrayList();
}
