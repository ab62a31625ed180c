/*
 * The implicit super() call first stores this runtime class's name encoding in KeyHolder's key,
 * then this constructor stores it again in its own hiding field.
 */
package unnamed;

public class KeyHolderNine extends KeyHolder
	{
	public KeyHolderNine()
		{
		BaseConverter baseConverter = new BaseConverter();
		//derive the key from the class name
		Class thisClass = getClass();
		String inputString = thisClass.getName();
		key = baseConverter.encode(inputString,inputString.length(),HASH_LENGTH);	
		}
	
	private static String key = null;
	private static final int HASH_LENGTH = 16;
	}
