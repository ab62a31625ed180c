/*
 * A single bit of a port, on at most one net; the net field is package-visible so Netlist's
 * connect and disconnect code sets it together with the net's pin list.
 */
package com.vallezo.Netlist;

/**
 * One bit of a port, connected to at most one net.
 */
public class Pin
{
    Pin(Port iPort, int iBit) {
        _port = iPort;
        _bit  = iBit;
    }

    public Net getNet() {
        return _net;
    }

    public Port getPort() {
        return _port;
    }

    public Item getItem() {
        return _port.getItem();
    }

    public boolean isConnected() {
        return _net != null;
    }

    public String toString() {
        return getItem().getName() + "." + _port.getSimpleName() +
               ((_port.getWidth() > 1) ? "[" + _bit + "]" : "");
    }

    /**
     * Null while the pin is on no net.
     */
    Net          _net  = null;
    private Port _port;
    private int  _bit;
}
