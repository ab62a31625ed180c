package com.vallezo.Aspects;

/**
 * Families of item definitions, told by name.
 */
public enum LogicAspects
{
    /** PAD and its kinds: PAD_IN, PAD_OUT, PAD_OE, PAD_IE and PAD_IOE. */
    PAD("PAD");

    LogicAspects(String iBaseName) {
        _baseName = iBaseName;
    }

    public boolean is(String iItemDefName) {
        return iItemDefName != null &&
               (iItemDefName.equalsIgnoreCase(_baseName) ||
                iItemDefName.toUpperCase().startsWith(_baseName + "_"));
    }

    private final String _baseName;
}
