package com.vallezo.Util;

/**
 * Integer literals as they are written in item parameters: decimal or 0x hex, and hex strings of
 * values.
 */
public class IntLiteral
{
    /**
     * Parses a decimal or a 0x hex literal. Hex gives its low 32 bits, so 0xFFFFFFFF gives -1.
     *
     * @exception NumberFormatException when the text is no such literal.
     */
    public static int parse(String iLiteral) throws NumberFormatException {
        String literal_ = iLiteral.trim();

        if (literal_.toLowerCase().startsWith("0x")) {
            return (int)Long.parseLong(literal_.substring(2), 16);
        }
        return Integer.parseInt(literal_);
    }

    /**
     * Parses a literal that may end in K, M or G, for 2^10, 2^20 or 2^30 times its value.
     */
    public static int parseSuffixedInt(String iLiteral) throws NumberFormatException {
        String literal_ = iLiteral.trim().toUpperCase();
        int shift_ = literal_.endsWith("K") ? 10 : literal_.endsWith("M") ? 20 : literal_.endsWith("G") ? 30 : 0;

        if (shift_ == 0) {
            return parse(literal_);
        }
        return parse(literal_.substring(0, literal_.length() - 1)) << shift_;
    }

    /**
     * Upper-case hex digits of the value, zero-padded to at least iMinDigits.
     */
    public static String toHexString(long iValue, int iMinDigits) {
        return _pad(Long.toHexString(iValue), iMinDigits);
    }

    /**
     * Upper-case hex digits of the 32-bit value, so -1 gives FFFFFFFF, zero-padded to at least
     * iMinDigits.
     */
    public static String toHexString(int iValue, int iMinDigits) {
        return _pad(Integer.toHexString(iValue), iMinDigits);
    }

    /**
     * As toHexString(int, int), keeping only the lowest iMaxDigits digits; 0 keeps them all.
     */
    public static String toHexString(int iValue, int iMinDigits, int iMaxDigits) {
        String hex_ = toHexString(iValue, iMinDigits);
        return (iMaxDigits > 0 && hex_.length() > iMaxDigits) ? hex_.substring(hex_.length() - iMaxDigits) : hex_;
    }

    private static String _pad(String iHex, int iMinDigits) {
        StringBuffer buf_ = new StringBuffer();
        for (int ii = iHex.length(); ii < iMinDigits; ii++) {
            buf_.append('0');
        }
        return buf_.append(iHex.toUpperCase()).toString();
    }
}
