package com.vallezo.Netlist;

/**
 * The nets of a port's pins, taken at one moment, one a bit.
 */
public class NetBundle
{
    public NetBundle(Net[] iNets) {
        _nets = iNets;
    }

    public int getWidth() {
        return _nets.length;
    }

    public Net getNthNet(int iIndex) {
        return _nets[iIndex];
    }

    /**
     * Returns the multinet whose nets are exactly these, in order, or null.
     */
    public Multinet getEquivalentMultinet() {
        Multinet multinet_ = (_nets.length > 0 && _nets[0] != null) ? _nets[0].getMultinet() : null;

        if (multinet_ == null || multinet_.getNetCount() != _nets.length) {
            return null;
        }
        for (int ii = 0; ii < _nets.length; ii++) {
            if (_nets[ii] != multinet_.getNthNet(ii)) {
                return null;
            }
        }
        return multinet_;
    }

    public String toString() {
        return java.util.Arrays.toString(_nets);
    }

    private Net[] _nets;
}
