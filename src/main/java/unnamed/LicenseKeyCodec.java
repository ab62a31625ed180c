/*
 * Turns short text into a dash-grouped key over a 30-symbol alphabet, and back again. encode maps
 * each character to a base-46 digit and reads the array as one big number. It rewrites that number
 * in base 256 and runs the requested scramble rounds, each a reversal, an XOR with a position
 * keystream and a positional shift. It then rewrites the number in base 30, shifts and reverses it
 * again and spells the digits out. decode inverts every step in reverse order, so a key only
 * decodes with the round count it was encoded with.
 */
package unnamed;

import java.math.BigInteger;

public class LicenseKeyCodec {
	private static final int KEY_BASE = 30;
	private static final int BYTE_BASE = 256;
	private static final int TEXT_BASE = 46;

	public LicenseKeyCodec(){}
	
	public static String encode(String inputString,int nEncryptionsWanted)
		{
		try
			{
			if(inputString==null || inputString.length()==0)
				{
				return inputString;
				}
			// Only upper-case letters are in the table; a lower-case letter would become the
			// unknown-character digit 1.
			inputString=inputString.toUpperCase();//Standardize case

			//ENCODE (CONVERT TO BASE 46)
			int [] mapArrayTo40 = buildEncodeMap();
			int [] numberArrayBase45 = new int[inputString.length()];
			for (int i = 0;i < inputString.length();i++)
				{
				// Each character becomes a digit from 2 to 45, or 1 if it has no mapping, and
				// never 0, so decode can treat zeros as padding. A character code above 255 falls
				// outside the table and throws an ArrayIndexOutOfBoundsException that the catch
				// does not handle.
				numberArrayBase45[i] = mapArrayTo40[inputString.charAt(i)];
				}
			
			// Reversal puts the last character at index 0, the most significant position for
			// convertBase. Rounding up keeps the whole value: 10 base-46 digits need ceil(6.905) =
			// 7 bytes.
			reverseDigits(numberArrayBase45);
			
			//SWITCH BASE FROM 46 TO 256
			numberArrayBase45 = convertBase(numberArrayBase45,46,256,true);

			//ENCRYPT
			int z;
			// Each round reverses, XORs and shifts up; decode's loop undoes these in the opposite
			// order, so nEncryptionsWanted must match its nDecryptionsWanted. A count of zero or
			// less skips scrambling.
			for(z=0;z<nEncryptionsWanted;z++)
				{
				reverseDigits(numberArrayBase45);
				xorWithKeyStream(numberArrayBase45,256);
				rotateDigits(numberArrayBase45,256,true);
				}

			//SWITCH BASE FROM 256 TO 30
			numberArrayBase45 = convertBase(numberArrayBase45,256,30,true);
			
			// After the 256-to-30 conversion, where 7 bytes become ceil(11.41) = 12 key digits,
			// each digit is shifted down; decode undoes this by shifting up after it reverses.
			rotateDigits(numberArrayBase45,30,false);
			
			reverseDigits(numberArrayBase45);

			// Digit values 0 to 29 index the 30-symbol key alphabet.
			char [] decodeChars = buildDecodeChars();
			String outputString = new String();
			for(int i=0;i < numberArrayBase45.length;i++)
				{
				outputString = outputString + decodeChars[numberArrayBase45[i]];
				}
			outputString = insertDashes(outputString);
			return outputString;
			}
		catch(CodecException ex)
			{
			// A CodecException from convertBase is only printed, and the caller gets null.
			System.out.println(ex.getMessage());
			return null;
			}
		}
	
	/**
	 * Case and dashes are ignored, encode's steps are undone from last to first, and zero digits
	 * left over as padding are dropped. Returns null when a base conversion fails.
	 */
	public static String decode(String inputString,int nDecryptionsWanted)
		{
		try
			{
			if(inputString==null || inputString.length()==0)
				return inputString;
			
			inputString = inputString.toUpperCase();
			String tempString = stripDashes(inputString);
			int [] mapArrayTo30 = buildDecodeMap();

			int [] numberArrayBase30 = new int[tempString.length()];
			for (int i = 0;i < tempString.length();i++)
				{
				// Characters outside the key alphabet read as 0, and '0' reads as 21; a code above
				// 255 throws an uncaught index exception.
				numberArrayBase30[i] = mapArrayTo30[tempString.charAt(i)];
				}
				
	
			//REVERSE ALL ENCRYPTION
			reverseDigits(numberArrayBase30);
			rotateDigits(numberArrayBase30,30,true);
			// Rounding down drops the extra digit that encode's rounding up may add: 12 key digits
			// give floor(7.36) = 7 bytes, and later 7 bytes give floor(10.14) = 10 text digits.
			numberArrayBase30 = convertBase(numberArrayBase30,30,256,false);
			int x;
			// Each pass shifts down, XORs again (the same keystream cancels) and reverses,
			// mirroring one encode round.
			for(x = 0;x < nDecryptionsWanted;x++)
				{
				rotateDigits(numberArrayBase30,256,false);
				xorWithKeyStream(numberArrayBase30,256);
				reverseDigits(numberArrayBase30);
				}
			numberArrayBase30 = convertBase(numberArrayBase30,256,46,false);

			//Reverse all reversals.
			reverseDigits(numberArrayBase30);
			
			
			//REVERSE ALL CONVERSION			
			char [] decodeChars = buildEncodeChars();
			String outputString = new String();
			for(int i=0;i < numberArrayBase30.length;i++)
				{
				// encode's map never yields 0, so zeros here are padding and are skipped; digit 1
				// prints as '*'.
				if(numberArrayBase30[i]!=0)
					outputString = outputString + decodeChars[numberArrayBase30[i]];
				}
			return outputString;
			}
		catch(CodecException ex)
			{
			System.out.println(ex.getMessage());
			return null;
			}
		}

	/**
	 * Adds or subtracts one key character's value to another's, modulo 30: 'A' (8) plus 'C' (10)
	 * gives 18, which is 'L'. Characters outside the alphabet count as 0.
	 */
	public static char shiftChar(char input, char index, boolean isAdding)
		{
		int [] MapArrayTo30 = buildDecodeMap();
		char [] MapArrayFrom30 = buildDecodeChars();
		int inputInt = MapArrayTo30[input];	
		int indexInt = MapArrayTo30[index];
		if(isAdding==true)
			return MapArrayFrom30[modAdd(inputInt,indexInt,30)];
		else
			return MapArrayFrom30[modAdd(inputInt,-indexInt,30)];		
		}

	public static String stripDashes(String input)
		{
		if(input==null)
			return input;
		String str = new String(); 
		for(int ii=0;ii<input.length();ii++)
			{
			if(input.charAt(ii) != '-')
				str += input.charAt(ii);
			}
		return str;
		}

	/**
	 * Puts a dash after every fourth character except at the end, so 'ABCDEFGHJKLM' becomes
	 * 'ABCD-EFGH-JKLM'; four or fewer characters come back unchanged.
	 */
	private static String insertDashes(String input)
		{
		if(input==null || input.length()<=4)
			return input;
			
		String str = new String();
		for(int ii=0;ii<input.length();ii++)
			{
			str += input.charAt(ii);
			if((ii+1) % 4 == 0 && ii+1 < input.length())
				str += "-";
			}
					
		return str;
		}

	/**
	 * Reads inputArray as one number, index 0 most significant, and writes it in outputBase with
	 * outputDigitCount digits. When decoding rounds that count down, a value too large for it
	 * leaves a first digit at or above outputBase, which throws CodecException.
	 */
	private static int[] convertBase(int [] inputArray,int inputBase,int outputBase,boolean isEncrypt)
		throws CodecException
		{
		int nOutputDigits = outputDigitCount(inputBase,inputArray.length,outputBase,isEncrypt);
		int [] outputArray = new int[nOutputDigits];
		BigInteger total = new BigInteger(new byte[outputDigitCount(inputBase,inputArray.length,2,true)/8 + 1]);
		BigInteger power = new BigInteger(new byte[outputDigitCount(inputBase,inputArray.length,2,true)/8 + 1]);
		BigInteger bigDigit;
		power = BigInteger.valueOf(1);
				
		// total begins at zero and collects each digit times its weight from the low end: [1, 2]
		// in base 46 gives 2 + 1*46 = 48.
		for(int ii = inputArray.length-1;ii >= 0;ii--)
			{
			total = total.add(power.multiply(BigInteger.valueOf(inputArray[ii])));
			power = power.multiply(BigInteger.valueOf(inputBase));
			}
		
		//reuse power as power placemarker 
		power = BigInteger.valueOf(outputBase);
		// This is the weight of the most significant output digit; with zero output digits the
		// exponent is -1, and BigInteger.pow throws an ArithmeticException.
		power = power.pow(nOutputDigits-1);
		
		for(int i = 0;i < nOutputDigits; i++)
			{
			// Each quotient is one digit and the remainder is carried on: 48 as two base-30 digits
			// gives 1, then 18.
			bigDigit = total.divide(power);
			outputArray[i] = bigDigit.intValue();
			if(outputArray[i] >= outputBase)
				throw new CodecException("Invalid number");
				
			total = total.mod(power);		
			power = power.divide(BigInteger.valueOf(outputBase));
			}

		return outputArray;
		}
	
	/**
	 * Estimates the digit count as nInputDigits*ln(inputBase)/ln(outputBase): 10 base-46 digits
	 * give 6.905, which is 7 when rounded up and 6 when rounded down. With outputBase 2 it
	 * estimates a bit count.
	 */
	private static int outputDigitCount(int inputBase, int nInputDigits, int outputBase,
			boolean isWantRoundUp)
		{
		if(isWantRoundUp)
			{
			return (int)Math.ceil(nInputDigits * Math.log((double)inputBase) /
				Math.log((double)outputBase)
				);
			}
			else
			{
			return (int)Math.floor(nInputDigits * Math.log((double)inputBase) /
				Math.log((double)outputBase)
				);
			}
		}
		
	/**
	 * Applying this twice restores the array. In base 256 both operands are below 256, so the
	 * results stay below 256.
	 */
	private static void xorWithKeyStream(int [] inputArray,int base)
		{
		for(int i = 0;i < inputArray.length;i++)
			{
			inputArray[i] = inputArray[i] ^ keyStreamValue(i,base);
			}
		}


	/**
	 * Derives a value from 0 to maxValue-1 for position x from three fixed strings. Each of the x
	 * passes adds the character at index x mod that string's length, so each running value is x
	 * times one character code, reduced mod maxValue. Position 0 yields 0, which leaves the first
	 * digit unchanged.
	 */
	private static int keyStreamValue(int x,int maxValue)
		{
		String companyName="Example Corporation";
		String productName="Sample Device Platform Suite";
		String personName="Jane Q. Sample";
		int companyValue = 0;
		int productValue = 0;
		int personValue = 0;
		
		for(int i = 0;i < x;i++)
			{
			companyValue += companyName.charAt(x%companyName.length());
			companyValue = companyValue%maxValue;
			
			productValue += productName.charAt(x%productName.length());
			productValue = productValue%maxValue;
			
			personValue += personName.charAt(x%personName.length());
			personValue = personValue%maxValue;
			}
		//Now, multiply the results together...
		int total = (((x+companyValue)%maxValue)*((x+productValue)%maxValue))%maxValue;
		total = (total+x+personValue)%maxValue;
		return Math.abs(total);
		}

	/**
	 * Swaps from both ends toward the middle, so the centre of an odd-length array stays in place,
	 * and reversing twice restores the order.
	 */
	private static void reverseDigits(int [] inputArray)
		{
		for(int i = 0;i < inputArray.length/2;i++)
			{
			int tempStorage = inputArray[i];
			inputArray[i] = inputArray[inputArray.length-i-1];
			inputArray[inputArray.length-i-1] = tempStorage;
			}
		}
		
	/**
	 * The running key starts at 1 and grows by each keystring character's code, mod base: position
	 * 0 uses (1 + 84) mod 30 = 25, or 85 in base 256.
	 */
	private static void rotateDigits(int [] inputArray, int base,boolean isAdding)
		//Must be reversed if descrambling is reverse of
		//isAdding (i.e. if isAdding was originally true,
		//and decryption mandates isAdding as false!)
		{
		String keyString = 		"This is the keystring for _rotateDigits.";
		int keyValue = 1;
		for(int i = 0;i < inputArray.length;i++)
			{
			keyValue += keyString.charAt(i%keyString.length());
			keyValue = keyValue%base;
			if(isAdding)
				inputArray[i] = modAdd(inputArray[i],keyValue,base);
			else
				inputArray[i] = modAdd(inputArray[i],-keyValue,base);
			}
		}

	/**
	 * Java's % keeps the dividend's sign, so a negative sum is lifted back into range: modAdd(3,
	 * -25, 30) gives -22, then 8.
	 */
	private static int modAdd(int input, int index, int maxValue)
		{
		int output = (input+index)%maxValue;
		if(output < 0)
			{
			output += maxValue;
			}
		return output;
		}
		
	/**
	 * Maps digits, upper-case letters, space and seven punctuation or tab characters to values
	 * from 2 to 45; every other code below 256 maps to 1.
	 */
	private static int[] buildEncodeMap()
		{
		int[] mapArray = new int[256];
		for(int i = 0;i < mapArray.length; i++)
			{
			mapArray[i] = 1;//for gross errors
			}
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
		mapArray['\\']= 43;
		mapArray['-'] = 44;
		mapArray['\t']= 45;

		return mapArray;
		}

	/**
	 * Index 0 is left as the null character, which decode never prints because it skips zeros.
	 */
	private static char[] buildEncodeChars()
		{
		char[] mapArray = new char[46];
		mapArray[1] = '*'; //stands for unmapped characters
		mapArray[2] = '0';
		mapArray[3] = '1';
		mapArray[4] = '2';
		mapArray[5] = '3';
		mapArray[6] = '4';
		mapArray[7] = '5';
		mapArray[8] = '6';
		mapArray[9] = '7';
		mapArray[10] = '8';
		mapArray[11] = '9';
		mapArray[12] = 'A';
		mapArray[13] = 'B';
		mapArray[14] = 'C';
		mapArray[15] = 'D';
		mapArray[16] = 'E';
		mapArray[17] = 'F';
		mapArray[18] = 'G';
		mapArray[19] = 'H';
		mapArray[20] = 'I';
		mapArray[21] = 'J';
		mapArray[22] = 'K';
		mapArray[23] = 'L';
		mapArray[24] = 'M';
		mapArray[25] = 'N';
		mapArray[26] = 'O';
		mapArray[27] = 'P';
		mapArray[28] = 'Q';
		mapArray[29] = 'R';
		mapArray[30] = 'S';
		mapArray[31] = 'T';
		mapArray[32] = 'U';
		mapArray[33] = 'V';
		mapArray[34] = 'W';
		mapArray[35] = 'X';
		mapArray[36] = 'Y';
		mapArray[37] = 'Z';
		mapArray[38] = ' ';
		mapArray[39] = '.';
		mapArray[40] = ',';
		mapArray[41] = ';';
		mapArray[42] = '/';
		mapArray[43] = '\\';
		mapArray[44] = '-';
		mapArray[45] = '\t';

		return mapArray;
		}
	
	/**
	 * Later assignments replace the first six for H, N, P, S and T, so only '0' keeps its early
	 * value of 21, the same as 'P'. Every unlisted character, including I, O, U and V, reads as 0.
	 */
	private static int[] buildDecodeMap()
		{
		int[] mapArray = new int[256];
		
		mapArray['0'] = 21;
		mapArray['H'] = 9;
		mapArray['N'] = 20;
		mapArray['P'] = 10;
		mapArray['S'] = 14;
		mapArray['T'] = 12;
		mapArray['2'] = 0;//position0
		mapArray['3'] = 1;
		mapArray['4'] = 2;
		mapArray['5'] = 3;
		mapArray['6'] = 4;
		mapArray['7'] = 5;
		mapArray['8'] = 6;
		mapArray['9'] = 7;
		mapArray['A'] = 8;
		mapArray['B'] = 9;
		mapArray['C'] = 10;
		mapArray['D'] = 11;
		mapArray['E'] = 12;
		mapArray['F'] = 13;
		mapArray['G'] = 14;
		mapArray['H'] = 15;
		mapArray['J'] = 16;//remove I's
		mapArray['K'] = 17;
		mapArray['L'] = 18;
		mapArray['M'] = 19;
		mapArray['N'] = 20;
		mapArray['P'] = 21;//remove O's
		mapArray['Q'] = 22;
		mapArray['R'] = 23;
		mapArray['S'] = 24;
		mapArray['T'] = 25;
		mapArray['W'] = 26;//Remove U and V
		mapArray['X'] = 27;
		mapArray['Y'] = 28;
		mapArray['Z'] = 29;
		return mapArray;
		}

	/**
	 * The 30 symbols are the digits 2 to 9 and 22 letters, in the order that buildDecodeMap
	 * numbers them.
	 */
	private static char[] buildDecodeChars()
		{
		char[] mapArray = new char[30];

		mapArray[0] = '2';
		mapArray[1] = '3';
		mapArray[2] = '4';
		mapArray[3] = '5';
		mapArray[4] = '6';
		mapArray[5] = '7';
		mapArray[6] = '8';
		mapArray[7] = '9';
		mapArray[8] = 'A';
		mapArray[9] = 'B';
		mapArray[10] = 'C';
		mapArray[11] = 'D';
		mapArray[12] = 'E';
		mapArray[13] = 'F';
		mapArray[14] = 'G';
		mapArray[15] = 'H';

		//no I, O, U or V, to avoid confusion
		mapArray[16] = 'J';
		mapArray[17] = 'K';
		mapArray[18] = 'L';
		mapArray[19] = 'M';
		mapArray[20] = 'N';

		mapArray[21] = 'P';
		mapArray[22] = 'Q';
		mapArray[23] = 'R';
		mapArray[24] = 'S';
		mapArray[25] = 'T';

		mapArray[26] = 'W';
		mapArray[27] = 'X';
		mapArray[28] = 'Y';
		mapArray[29] = 'Z';

		return mapArray;
		}
	}
