package com.vallezo.NetlistUtil;

/**
 * Byte lanes of a 32-bit bus: a lane name gives the mask of the bytes it covers, from byte 0 in
 * bit 0.
 */
public class LaneUtil
{
    /**
     * LANEB0..LANEB3 one byte, LANEH0 and LANEH1 a half word, LANEP0 and LANEP1 three bytes, LANEW
     * the word; -1 for any other name.
     */
    public static int convert(String iLaneName) {
        String name_ = iLaneName.toUpperCase();
        for (int ii = 0; ii < _NAMES.length; ii++) {
            if (_NAMES[ii].equals(name_)) {
                return _MASKS[ii];
            }
        }
        return -1;
    }

    private static final String[] _NAMES = {"LANEB0", "LANEB1", "LANEB2", "LANEB3", "LANEH0", "LANEH1",
                                            "LANEP0", "LANEP1", "LANEW"};
    private static final int[]    _MASKS = {0x1, 0x2, 0x4, 0x8, 0x3, 0xC, 0x7, 0xE, 0xF};
}
