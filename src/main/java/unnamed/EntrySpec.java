package unnamed;

/**
 * This class tracks data about where each file was loaded from (name,
 * offset, length within the package file) and what its compressed,
 * uncompressed and encryption settings are.
 */
public class EntrySpec
{
	//constructors
	
	public EntrySpec() { }

	public EntrySpec(String iEntrySpec) throws Exception
	{
		/* expects data in format [name]:[offset]:[length]:[compressed size]:[uncompressed size]:[encryption flag] */
		int index = iEntrySpec.indexOf(':');
		if(index == -1) throw new Exception("Illegal entry spec " + iEntrySpec);
		name = iEntrySpec.substring(0,index);
		int startIndex = ++index;
		index = iEntrySpec.indexOf(':',startIndex);
		if(index == -1) throw new Exception("Illegal entry spec " + iEntrySpec);
		String offsetS = iEntrySpec.substring(startIndex,index);
		offset = Integer.parseInt(offsetS);
		startIndex = ++index;
		index = iEntrySpec.indexOf(':',startIndex);
		if(index == -1) throw new Exception("Illegal entry spec " + iEntrySpec);
		String lengthS = iEntrySpec.substring(startIndex,index);
		length = Integer.parseInt(lengthS);
		startIndex = ++index;
		index = iEntrySpec.indexOf(':',startIndex);
		if(index == -1) throw new Exception("Illegal entry spec " + iEntrySpec);
		String compressedS_ = iEntrySpec.substring(startIndex,index);
		compressedLength = Integer.parseInt(compressedS_);
		startIndex = ++index;
		index = iEntrySpec.indexOf(':',startIndex);
		if(index == -1) index = iEntrySpec.length(); /* field may run to the end */
		String uncompressedS_ = iEntrySpec.substring(startIndex,index);
		uncompressedLength = Integer.parseInt(uncompressedS_);
		startIndex = ++index;
		if(startIndex > iEntrySpec.length()) return; /* no encryption flag: not encrypted */
		index = iEntrySpec.indexOf(':',startIndex);
		if(index == -1) index = iEntrySpec.length(); /* field may run to the end */
		String encrypted_ = iEntrySpec.substring(startIndex,index);
		encrypted = Integer.parseInt(encrypted_);
	}

	//methods
				
	public String toSpecString()
	{
		return name + ":" + offset + ":" + length + ":" +  compressedLength + ":" + uncompressedLength + ":" + encrypted + ";";
	}
	
	//members
	
	/** Name of file in repository. */
	public String name = null;

	/** Start of data (distance in bytes from beginning of package) **/
	public int offset = 0;

	/** Length of data in package in bytes. */
	public int length = 0;

	/** Length of the compressed file; zero if not compressed */
	public int compressedLength = 0;

	/** Length of the original, uncompressed file; aka: file's actual length */
	public int uncompressedLength = 0;

	/** Flag to denote if the file is encrypted*/
	public int encrypted = 0;
}
