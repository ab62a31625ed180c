package com.vallezo.Netlist;

import java.util.ArrayList;

/**
 * A named net of one bit or a bus of bits msb..lsb, one Net a bit, kept from lsb up.
 */
public class Multinet
{
    /**
     * A bus of bits width-1..0; a width of 1 gives a one-bit net.
     */
    public Multinet(String iName, int iWidth) {
        this(iName, iWidth - 1, 0);
        _isScalar = (iWidth == 1);
    }

    public Multinet(String iName, int iMsb, int iLsb) {
        _name = iName;
        _lsb  = iLsb;
        for (int ii = iLsb; ii <= iMsb; ii++) {
            _nets.add(new Net(this, ii));
        }
    }

    /**
     * A scalar net when iBit is null, else a bus that holds that one bit.
     */
    public Multinet(String iName, Integer iBit) {
        this(iName, (iBit == null) ? 0 : iBit.intValue(), (iBit == null) ? 0 : iBit.intValue());
        _isScalar = (iBit == null);
    }

    public String getName() {
        return _name;
    }

    public boolean isScalar() {
        return _isScalar;
    }

    public Netlist getNetlist() {
        return _netlist;
    }

    public int getWidth() {
        return _nets.size();
    }

    public int getNetCount() {
        return _nets.size();
    }

    public Net getNthNet(int iIndex) {
        return (Net)_nets.get(iIndex);
    }

    /**
     * Returns the net of that bit, or null outside msb..lsb.
     */
    public Net getNetAtBit(int iBit) {
        int index_ = iBit - _lsb;
        return (index_ >= 0 && index_ < _nets.size()) ? getNthNet(index_) : null;
    }

    /**
     * True when any of its nets joins a pin.
     */
    public boolean isConnected() {
        for (int ii = 0; ii < _nets.size(); ii++) {
            if (getNthNet(ii).getPinCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isNetlistInput() {
        return _isNetlistInput;
    }

    public void setIsNetlistInput(boolean iIsInput) {
        _isNetlistInput = iIsInput;
    }

    public boolean isNetlistOutput() {
        return _isNetlistOutput;
    }

    public void setIsNetlistOutput(boolean iIsOutput) {
        _isNetlistOutput = iIsOutput;
    }

    void _expandToInclude(int iBit) {
        _isScalar = _isScalar && getNetAtBit(iBit) != null;
        while (iBit < _lsb) {
            _nets.add(0, new Net(this, --_lsb));
        }
        while (iBit >= _lsb + _nets.size()) {
            _nets.add(new Net(this, _lsb + _nets.size()));
        }
    }

    public String toString() {
        return _name + (_isScalar ? "" : "[" + (_lsb + _nets.size() - 1) + ":" + _lsb + "]");
    }

    Netlist           _netlist         = null;
    private String    _name;
    private int       _lsb;
    private boolean   _isScalar        = false;
    private boolean   _isNetlistInput  = false;
    private boolean   _isNetlistOutput = false;
    private ArrayList _nets            = new ArrayList();
}
