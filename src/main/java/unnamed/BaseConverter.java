/*
 * Turns a text string into a fixed-length string of printable characters. encode maps each
 * character to a small digit value, treats the digits as one base-46 number and rebases it to base
 * 256 with BigInteger arithmetic. It then runs the requested number of passes: each reverses the
 * digit order, XORs each digit with a position-dependent key-stream value, and rotates digits
 * upward by a running key. The result is rebased to exactly outputDigit base-72 digits, rotated
 * downward by a running key modulo 72, reversed, and looked up in a 72-character output table. All
 * helpers are static and either change int arrays in place or return new ones, and no state is
 * kept between calls.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Encodes strings into fixed-length printable digit strings by base
 * conversion, key-stream mixing and digit rotation.
 */
public class BaseConverter extends LicenseKeyCodec
{
    /**
     * Size of the output alphabet and base of the final digits; buildEncodeChars fills exactly
     * this many characters, so every final digit must lie in 0..71.
     */
    private static final int DIGIT_SET_SIZE = 72;
    private static final int ALT_SIZE = 30;
    /**
     * Base of the intermediate number and size of the character lookup tables; an input character
     * with a code of 256 or more indexes past the table, and the resulting exception makes encode
     * return null.
     */
    private static final int CHAR_SPACE = 256;

    /**
     * Base in which the mapped character digits are read as one number.
     */
    private static final int INPUT_BASE = 46;

    
    /** Encodes an ASCII string.
     *
     *  The input is upper-cased, mapped to digits, converted to base 256,
     *  mixed for the given number of passes and finally written out as
     *  the given number of printable characters.
     *
     *  @param  inputString         String to encode
     *  @param  nEncryptionsWanted  Desired number of encoding passes
     *  @param  outputDigit         Desired length in characters of the
     *                               encoded result
     *
     *  @return Encoded, ASCII-printable string, the input itself if it
     *           is null or empty, or null on error
     */
    public static String encode(String inputString,
                                int nEncryptionsWanted,
                                int outputDigit)
    {
        try
            {
            if (inputString == null || inputString.length()==0)
                {
                return inputString;
                }

            // Upper-casing happens first, so lower-case input letters look up the upper-case
            // entries of the digit map.
            inputString = inputString.toUpperCase();
            
            // The maps are rebuilt on every call rather than cached.
            int[] mapArrayTo40 = buildEncodeMap();
            int[] stringArray = new int[inputString.length()];
        
            for (int i = 0; i < inputString.length(); i++)
                stringArray[i] = mapArrayTo40[inputString.charAt(i)];

            // Reversing makes the first character the least significant digit, because convertBase
            // treats index 0 as the most significant.
            reverseDigits (stringArray);

            // Rounding up sizes the output: for a 10-character input, 10 * ln 46 / ln 256 is about
            // 6.90, so the number is rewritten as 7 base-256 digits.
            stringArray = convertBase (stringArray, INPUT_BASE, CHAR_SPACE, true);
            
            // Each pass changes the digit array in place; with zero passes the base-256 digits go
            // straight to the final conversion.
            for (int i = 0; i < nEncryptionsWanted; i++ )
                {
                reverseDigits (stringArray);
                // Digits are below 256 here and the key stream is also reduced modulo 256, so the
                // XOR result stays in 0..255.
                xorWithKeyStream (stringArray, CHAR_SPACE);
                // Rotation adds a running key modulo 256, so the array still holds a valid
                // base-256 number for the next pass or the final conversion.
                rotateDigits (stringArray, CHAR_SPACE, true);
                }
            
            // The length is forced to outputDigit whatever the value's size; if the number is too
            // large for that many base-72 digits, the excess ends up in the leading digit, which
            // convertBaseFixed stores negated.
            stringArray = convertBaseFixed (stringArray, CHAR_SPACE, DIGIT_SET_SIZE, true, outputDigit);
            
            // Downward rotation through modAdd brings every digit, including a negated leading
            // one, into 0..71, so the table lookup below stays in bounds.
            rotateDigits (stringArray, DIGIT_SET_SIZE, false);

            // Reversal puts the least significant digit first in the output string.
            reverseDigits (stringArray);



            // Digit d becomes the character at index d; with outputDigit 16 the result is 16
            // characters long.
            char[] mapArrayFrom30 = buildEncodeChars();
            String outputString = new String();
            for (int i = 0; i < stringArray.length; i++)
                outputString = outputString + mapArrayFrom30[stringArray[i]];

            return outputString;
            }

        catch (Exception e)
            {
            // Any failure, such as an out-of-range character code or an invalid digit from
            // convertBase, is reported by printing its message, and the caller gets null instead
            // of an exception.
            System.out.println (e.getMessage());
            return null;
            }
    }

//======================================================================
//  Internal Encoding Methods
//======================================================================

    /*
     * convertBase
     *
     * Rebases a number given in an integer array with one digit
     *  per element to a new arbitrary number base.  Throws if a
     *  digit does not fit the output base.
     */
    private static int[] convertBase (int[]   inputArray,
                                      int inputBase,
                                      int outputBase,
                                      boolean isEncrypt)
        throws Exception
        {
        // The isEncrypt flag doubles as the rounding choice: true rounds the digit count up, false
        // rounds it down, and a value that then needs one more digit fails the check below.
        int nOutputDigits = outputDigitCount (inputBase,
                                              inputArray.length,
                                              outputBase,
                                              isEncrypt); 

        int[] outputArray = new int[nOutputDigits];

        /* Convenience arrays with enough room for an inputBase number */
        BigInteger total = new BigInteger(new byte[outputDigitCount(inputBase, 
                                      inputArray.length, 2, true) / 8 + 1]);
        // Both values are built from zero-filled arrays sized to the input's bit count divided by
        // 8 plus one, so each starts at zero; power is reset to one just below before the digits
        // are summed.
        BigInteger power = new BigInteger(new byte[outputDigitCount(inputBase, 
                                      inputArray.length, 2, true) / 8 + 1]);
        power = BigInteger.valueOf(1);
        
        // Walking from the last element, each digit is multiplied by the next power of inputBase,
        // so index 0 is the most significant; base-46 digits [2, 3] give 2*46 + 3 = 95.
        for (int i = (inputArray.length - 1); i >= 0; i--)
            {
            total = total.add(power.multiply(BigInteger.valueOf(inputArray[i])));
            power = power.multiply(BigInteger.valueOf(inputBase));
            }

        // The first divisor is outputBase to the power nOutputDigits - 1, the place value of the
        // leading output digit.
        power = BigInteger.valueOf(outputBase);
        power = power.pow(nOutputDigits - 1);
        
        /* Calculate the output digits */
        for (int i = 0; i < nOutputDigits; i++)
            {
            // Integer division yields the digit at the current place; converting 95 into 2
            // base-256 digits gives 95 / 256 = 0 and then 95 / 1 = 95, output [0, 95].
            BigInteger bigDigit = total.divide(power);
            outputArray[i] = bigDigit.intValue();
            // Only the leading digit can reach outputBase, because after the first step the
            // remainder is always below power times outputBase; reaching it means the digit count
            // was too small for the value.
            if (outputArray[i] >= outputBase)
                throw new Exception ("Invalid number");

            total = total.mod(power);
            power = power.divide(BigInteger.valueOf(outputBase));
            }
        
        return outputArray;
        }

/**
 *  Converts between bases, producing exactly ndigit output digits.
 *   A leading digit that does not fit the output base is stored
 *   negated instead of raising an error.
 */
private static int[] convertBaseFixed (int[]   inputArray, int inputBase,
                                 int outputBase, boolean isEncrypt, int ndigit)
        throws Exception
        {
        // The caller sets the digit count, so no size check is made against the value being
        // converted.
        int nOutputDigits = ndigit;

        int[] outputArray = new int[nOutputDigits];

        BigInteger total = new BigInteger(new byte[outputDigitCount(inputBase, 
                                      inputArray.length, 2, true) / 8 + 1]);
        BigInteger power = new BigInteger(new byte[outputDigitCount(inputBase, 
                                      inputArray.length, 2, true) / 8 + 1]);
        power = BigInteger.valueOf(1);
        
        for (int i = (inputArray.length - 1); i >= 0; i--)
            {
            total = total.add(power.multiply(BigInteger.valueOf(inputArray[i])));
            power = power.multiply(BigInteger.valueOf(inputBase));
            }

        power = BigInteger.valueOf(outputBase);
        power = power.pow(nOutputDigits - 1);
        
        /* Calculate the output digits */
        for (int i = 0; i < nOutputDigits; i++)
            {
            BigInteger bigDigit = total.divide(power);
            outputArray[i] = bigDigit.intValue();
            // Negation keeps a too-large leading digit instead of failing; later digits are always
            // below outputBase because the remainder is taken at each step.
            if (outputArray[i] >= outputBase) outputArray[i] = -outputArray[i];
            total = total.mod(power);
            power = power.divide(BigInteger.valueOf(outputBase));
            }
        return outputArray;
    }

    /**
     * This returns the number of digits in outputBase needed to
     *  represent nInputDigits digits in inputBase, rounded up or
     *  down as requested.
     */
    private static int outputDigitCount (int inputBase, 
                                         int nInputDigits, 
                                         int outputBase, 
                                         boolean isWantRoundUp)
        {
        if (isWantRoundUp)
        {
            // Digits needed scale with log(inputBase) / log(outputBase); 10 base-46 digits need
            // about 6.90 base-256 digits, giving 7 rounded up and 6 rounded down.
            return (int)Math.ceil (nInputDigits * Math.log (inputBase) / Math.log (outputBase));
        }
        else
        {
            return (int) Math.floor (nInputDigits * Math.log (inputBase) / Math.log (outputBase));
        }
    }


    /**
     *  xorWithKeyStream
     *
     *  XORs each digit with the key stream value for its position.
     */
    private static void xorWithKeyStream (int[] inputArray, int base)
        {
            for (int i = 0; i < inputArray.length; i++)
                {
                // The XOR is done in place with a key value per position, so the same digit value
                // is changed differently at different positions.
                inputArray[i] ^= keyStreamValue (i, base);
                }
        }

    /**
     * keyStreamValue
     *
     *  Returns the key stream value for position x, derived from three
     *  fixed strings and kept below maxValue.
     */
    private static int keyStreamValue (int x, int maxValue)
    {
        String companyName = "Northwind Systems Group";
        String fastChip    = "FastChip Configurable Processor System";
        String personName  = "Jane Q. Sample";
        
        int companyValue  = 0;
        int fastChipValue = 0;
        int personValue   = 0;
            
        // The loop runs x times, but each step adds the character at position x modulo the string
        // length, so each sum equals x times that character, reduced modulo maxValue at every
        // step.
        for(int i=0; i<x; i++)
        {
            companyValue += companyName.charAt(x % companyName.length());
            companyValue %= maxValue;

            fastChipValue += fastChip.charAt(x % fastChip.length());
            fastChipValue %= maxValue;

            personValue  += personName.charAt (x % personName.length());
            personValue  %= maxValue;
        }
                    
        // For position 0 all three sums are zero, so total is 0 and the digit at index 0 passes
        // through the XOR unchanged.
        int total = (x+companyValue) % maxValue * ((x+fastChipValue) % maxValue) % maxValue;
        total = (total+x+personValue) % maxValue;
        
        // For non-negative x every term is non-negative, so total already lies in 0..maxValue-1
        // and Math.abs leaves it as is.
        return Math.abs(total);
    }

    
    /**
     * reverseDigits
     *
     *  reverses the values in a given integer array
     */
    private static void reverseDigits (int[] inputArray)
    {
        // Swapping pairs up to the midpoint reverses in place; an odd-length array keeps its
        // middle element, and empty or one-element arrays are unchanged.
        for (int i = 0; i < (inputArray.length / 2); i++)
        {
            int tempStorage = inputArray[i];
            inputArray[i] = inputArray[(inputArray.length - i - 1)];
            inputArray[(inputArray.length - i - 1)] = tempStorage;
        }
    }

    
    /**
     * rotateDigits
     *  rotates each digit up or down by a running key value, modulo base
     */
    private static void rotateDigits (int[] inputArray, int base, boolean isAdding)
    {
        String keyString = "This is the keystring for _rotateDigits.";
        /* Start at one so a zero rotate doesn't occur */
        int keyValue = 1;
        
        for (int i = 0; i < inputArray.length; i++)
        {
            // The key keeps accumulating across positions and is reduced by the given base, so
            // each digit's shift depends on all earlier key characters, and bases 256 and 72 give
            // different shift sequences.
            keyValue += keyString.charAt (i % keyString.length());
            keyValue %= base;

            // For a given base and length, adding and subtracting use the same key sequence, so a
            // subtracting call undoes an adding one.
            if (isAdding) 
            {
                inputArray[i] = modAdd (inputArray[i], keyValue, base);
            }
            else
            {
                inputArray[i] = modAdd (inputArray[i], -keyValue, base);
            }
        }
    }

    
    /** 
     * modAdd
     * modular add, wrapping negative results back into range
     */
    private static int modAdd (int input, int index, int maxValue)
    {
        // Java's % keeps the sign of the left operand, so a negative sum leaves a negative
        // remainder; modAdd(3, -5, 72) gives -2, which becomes 70.
        int output = (input + index) % maxValue;
        if (output < 0) output += maxValue;
        return output;
    }
    
    
//======================================================================
//  Encoding maps.
//======================================================================
    
    /** 
     * buildEncodeMap
     * Maps characters to digit values; unmapped characters map to 1.
     */
    private static int[] buildEncodeMap ()
    {
        int[] mapArray = new int[CHAR_SPACE];
        // Every entry starts at 1 and the named characters get 2 or more, so no character maps to
        // digit 0.
        for(int i=0; i<mapArray.length; i++) mapArray[i] = 1;
        
        mapArray['0'] = 2;
        mapArray['1'] = 3;
        mapArray['2'] = 4;
        mapArray['3'] = 5;
        mapArray['4'] = 6;
        mapArray['5'] = 7;
        mapArray['6'] = 8;
        mapArray['7'] = 9;
        mapArray['8'] = 10;
        mapArray['9'] = 11;
        
        mapArray['A'] = 12;
        mapArray['B'] = 13;
        mapArray['C'] = 14;
        mapArray['D'] = 15;
        mapArray['E'] = 16;
        mapArray['F'] = 17;
        mapArray['G'] = 18;
        mapArray['H'] = 19;
        mapArray['I'] = 20;
        mapArray['J'] = 21;
        mapArray['K'] = 22;
        mapArray['L'] = 23;
        mapArray['M'] = 24;
        mapArray['N'] = 25;
        mapArray['O'] = 26;
        mapArray['P'] = 27;
        mapArray['Q'] = 28;
        mapArray['R'] = 29;
        mapArray['S'] = 30;
        mapArray['T'] = 31;
        mapArray['U'] = 32;
        mapArray['V'] = 33;
        mapArray['W'] = 34;
        mapArray['X'] = 35;
        mapArray['Y'] = 36;
        mapArray['Z'] = 37;

        mapArray[' '] = 38;
        mapArray['.'] = 39;
        mapArray[','] = 40;
        mapArray[';'] = 41;
        mapArray['/'] = 42;
        mapArray['\\'] = 43;
        mapArray['-'] = 44;
        mapArray['\t'] = 45;
        
        mapArray['a'] = 46;
        mapArray['b'] = 47;
        mapArray['c'] = 48;
        mapArray['d'] = 49;
        mapArray['e'] = 50;
        mapArray['f'] = 51;
        mapArray['g'] = 52;
        mapArray['h'] = 53;
        mapArray['i'] = 54;
        mapArray['j'] = 55;
        mapArray['k'] = 56;       
        mapArray['l'] = 57;
        mapArray['m'] = 58;
        mapArray['n'] = 59;
        mapArray['o'] = 60;
        mapArray['p'] = 61;        
        mapArray['q'] = 62;
        mapArray['r'] = 63;
        mapArray['s'] = 64;
        mapArray['t'] = 65;
        mapArray['u'] = 66;
        mapArray['v'] = 67;
        mapArray['w'] = 68;
        mapArray['x'] = 69;
        mapArray['y'] = 70;
        mapArray['z'] = 71;

        mapArray['`'] = 72;
        mapArray['~'] = 73;
        mapArray['!'] = 74;
        mapArray['@'] = 75;
        mapArray['#'] = 76;
        mapArray['$'] = 77;
        mapArray['%'] = 78;
        mapArray['^'] = 79;
        mapArray['&'] = 80;
        mapArray['('] = 81;
        mapArray[')'] = 82;
        
        return mapArray;
    }

    /**
     * buildEncodeChars
     * Maps output digit values to printable characters.
     */
    private static char[] buildEncodeChars ()
    {
        // Indexes 0 to 71 are all assigned, so every digit 0..71 produced by encode maps to a
        // printable character.
        char[] mapArray = new char[DIGIT_SET_SIZE];
        mapArray[0] = '1';
        mapArray[1] = '2';
        mapArray[2] = '3';
        mapArray[3] = '4';
        mapArray[4] = '5';
        mapArray[5] = '6';
        mapArray[6] = '7';
        mapArray[7] = '8'; 
        mapArray[8] = '9';
        
        mapArray[9] = 'a';
        mapArray[10] = 'b';
        mapArray[11] = 'c';
        mapArray[12] = 'd';
        mapArray[13] = 'e';
        mapArray[14] = 'f';
        mapArray[15] = 'g';
        mapArray[16] = 'h';
        mapArray[17] = 'i';
        mapArray[18] = 'j';
        mapArray[19] = 'k';
        mapArray[20] = 'l';        
        mapArray[21] = 'm';
        mapArray[22] = 'n';
        mapArray[23] = 'o';
        mapArray[24] = 'p';
        mapArray[25] = 'q';
        mapArray[26] = 'r';
        mapArray[27] = 's';
        mapArray[28] = 't';
        mapArray[29] = 'u';
        mapArray[30] = 'v';
        mapArray[31] = 'w';
        mapArray[32] = 'x';        
        mapArray[33] = 'y';
        mapArray[34] = 'z';
        mapArray[35] = 'A';
        mapArray[36] = 'B';
        mapArray[37] = 'C';
        mapArray[38] = 'D';
        mapArray[39] = 'E';
        mapArray[40] = 'F';
        mapArray[41] = 'G';
        mapArray[42] = 'H';
        mapArray[43] = 'I';
        mapArray[44] = 'J';        
        mapArray[45] = 'K';
        mapArray[46] = 'L';
        mapArray[47] = 'M';
        mapArray[48] = 'N';
        mapArray[49] = 'O';
        mapArray[50] = 'P';
        mapArray[51] = 'Q';
        mapArray[52] = 'R';
        mapArray[53] = 'S';
        mapArray[54] = 'T';
        mapArray[55] = 'U';
        mapArray[56] = 'V';        
        mapArray[57] = 'X';
        mapArray[58] = 'Y';
        mapArray[59] = 'Z';
        
        mapArray[60] = '!';
        mapArray[61] = '@';
        mapArray[62] = '#';
        mapArray[63] = '$';
        mapArray[64] = '%';        
        mapArray[65] = '^';
        mapArray[66] = '&';
        mapArray[67] = '*';
        mapArray[68] = '(';
        mapArray[69] = ')';
        mapArray[70] = '-';
        mapArray[71] = '?';
        
        return mapArray;
    }
    
//======================================================================
//  Decoding maps.
//======================================================================
    
    /** buildDecodeMap
     * Maps characters to digit values; unmapped characters map to 1.
     */
    private static int[] buildDecodeMap ()
    {
        // Same values as buildEncodeMap for digits, upper-case letters and the eight punctuation
        // characters, without the lower-case and symbol entries.
        int[] mapArray = new int[CHAR_SPACE];
        for(int i=0; i<mapArray.length; i++) mapArray[i] = 1;
        
        mapArray['0'] = 2;
        mapArray['1'] = 3;
        mapArray['2'] = 4;
        mapArray['3'] = 5;
        mapArray['4'] = 6;
        mapArray['5'] = 7;
        mapArray['6'] = 8;
        mapArray['7'] = 9;
        mapArray['8'] = 10;
        mapArray['9'] = 11;
        
        mapArray['A'] = 12;
        mapArray['B'] = 13;
        mapArray['C'] = 14;
        mapArray['D'] = 15;
        mapArray['E'] = 16;
        mapArray['F'] = 17;
        mapArray['G'] = 18;
        mapArray['H'] = 19;
        mapArray['I'] = 20;
        mapArray['J'] = 21;
        mapArray['K'] = 22;
        mapArray['L'] = 23;
        mapArray['M'] = 24;
        mapArray['N'] = 25;
        mapArray['O'] = 26;
        mapArray['P'] = 27;
        mapArray['Q'] = 28;
        mapArray['R'] = 29;
        mapArray['S'] = 30;
        mapArray['T'] = 31;
        mapArray['U'] = 32;
        mapArray['V'] = 33;
        mapArray['W'] = 34;
        mapArray['X'] = 35;
        mapArray['Y'] = 36;
        mapArray['Z'] = 37;

        mapArray[' '] = 38;
        mapArray['.'] = 39;
        mapArray[','] = 40;
        mapArray[';'] = 41;
        mapArray['/'] = 42;
        mapArray['\\'] = 43;
        
        mapArray['-'] = 44;
        mapArray['\t'] = 45;
        
        
        return mapArray;
    }

    /*
     * buildDecodeChars
     *
     * Maps digit values to characters for the decoding direction.
     */
    private static char[] buildDecodeChars ()
    {
        // Only indexes 0 to 29 are filled, so the table covers a 30-digit alphabet and the
        // remaining entries keep the char default of zero.
        char[] mapArray = new char[DIGIT_SET_SIZE];
        mapArray[0] = '1';
        mapArray[1] = '2';
        mapArray[2] = '3';
        mapArray[3] = '4';
        mapArray[4] = '5';
        mapArray[5] = '6';
        mapArray[6] = '7';
        mapArray[7] = '8'; 
        mapArray[8] = '9';
        
        mapArray[9]  = 'A';
        mapArray[10] = 'B';
        mapArray[11] = 'C';
        mapArray[12] = 'D';
        mapArray[13] = 'E';
        mapArray[14] = 'F';
        mapArray[15] = 'G';
        mapArray[16] = 'I';
        mapArray[17] = 'J';
        mapArray[18] = 'K';
        mapArray[19] = 'L';
        mapArray[20] = 'M';
        
        mapArray[21] = 'O';
        mapArray[22] = 'Q';
        mapArray[23] = 'R';
        mapArray[24] = 'U';
        mapArray[25] = 'V';
        mapArray[26] = 'W';
        mapArray[27] = 'X';
        mapArray[28] = 'Y';
        mapArray[29] = 'Z';
        return mapArray;
    }
}
