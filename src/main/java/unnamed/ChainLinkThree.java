/*
 * getSeed constructs ChainLinkFour so that its static key is set, then returns this class's static
 * key, set only by its own constructor, followed by ChainLinkFour's seed.
 */
package unnamed;

public class ChainLinkThree extends SeedProvider {
	public static String getSeed() {
		ChainLinkFour seedProvider = new ChainLinkFour();
		return key + ChainLinkFour.getSeed();
	}
	
	public ChainLinkThree() {
		BaseConverter baseConverter = new BaseConverter();
		//derive the key from the class name
		Class thisClass = getClass();
		String inputString = thisClass.getName();
		key = baseConverter.encode(inputString,inputString.length(),HASH_LENGTH);
	}

	private static String key = null;
	private static final int HASH_LENGTH = 16;
}
