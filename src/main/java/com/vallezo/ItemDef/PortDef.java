package com.vallezo.ItemDef;

/**
 * The definition of one port of an item definition: its name, width and direction.
 */
public class PortDef
{
    public PortDef(String iName, int iWidth, boolean iIsOutput) {
        _name     = iName;
        _width    = iWidth;
        _isOutput = iIsOutput;
    }

    public String getName() {
        return _name;
    }

    public int getWidth() {
        return _width;
    }

    public boolean isOutput() {
        return _isOutput;
    }

    private String  _name;
    private int     _width;
    private boolean _isOutput;
}
