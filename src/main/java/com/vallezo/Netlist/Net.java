package com.vallezo.Netlist;

import java.util.ArrayList;

/**
 * One bit of a multinet, and the pins it joins.
 */
public class Net
{
    Net(Multinet iMultinet, int iBit) {
        _multinet = iMultinet;
        _bit      = iBit;
    }

    public Multinet getMultinet() {
        return _multinet;
    }

    public int getBit() {
        return _bit;
    }

    public String getName() {
        return _multinet.isScalar() ? _multinet.getName() : _multinet.getName() + "[" + _bit + "]";
    }

    /**
     * Returns the pin that drives the net, the first on an output port, or null.
     */
    public Pin getSourcePin() {
        for (int ii = 0; ii < _pins.size(); ii++) {
            Pin pin_ = getNthPin(ii);
            if (pin_.getPort().isOutputPort()) {
                return pin_;
            }
        }
        return null;
    }

    /**
     * Returns the number of pins that the net drives.
     */
    public int getFanout() {
        int fanout_ = 0;
        for (int ii = 0; ii < _pins.size(); ii++) {
            if (!getNthPin(ii).getPort().isOutputPort()) {
                fanout_++;
            }
        }
        return fanout_;
    }

    public int getPinCount() {
        return _pins.size();
    }

    public Pin getNthPin(int iIndex) {
        return (Pin)_pins.get(iIndex);
    }

    public boolean isGndNet() {
        Netlist netlist_ = _multinet.getNetlist();
        return netlist_ != null && netlist_.getGndNet() == this;
    }

    public boolean isVccNet() {
        Netlist netlist_ = _multinet.getNetlist();
        return netlist_ != null && netlist_.getVccNet() == this;
    }

    public String toString() {
        return getName();
    }

    ArrayList        _pins     = new ArrayList();
    private Multinet _multinet;
    private int      _bit;
}
