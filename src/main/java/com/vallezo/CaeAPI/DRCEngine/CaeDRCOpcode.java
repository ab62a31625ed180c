package com.vallezo.CaeAPI.DRCEngine;

/**
 * The DRC function that the engine runs a script for.
 */
public class CaeDRCOpcode
{
    public CaeDRCOpcode(String iName) {
        _name = iName;
    }

    public String toString() {
        return _name;
    }

    private String _name;
}
