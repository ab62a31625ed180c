/*
 * The last link of the chain: getSeed returns the static key alone, which stays null until a
 * constructor stores the encoding of the runtime class name.
 */
package unnamed;

public class ChainLinkSix extends SeedProvider {
	public static String getSeed() {
		return key;
	}
	
	public ChainLinkSix() {
		BaseConverter baseConverter = new BaseConverter();
		//derive the key from the class name
		Class thisClass = getClass();
		String inputString = thisClass.getName();
		key = baseConverter.encode(inputString,inputString.length(),HASH_LENGTH);
	}

	private static String key = null;
	private static final int HASH_LENGTH = 16;
}
