/*
 * Builds a password as a char array from the seed string of SeedProvider, splicing in a key
 * fragment read from KeyHolder after constructing each of a series of holder classes. Each
 * fragment goes in at a multiple of 16 characters in the growing buffer, so the order of inserts
 * fixes where later fragments land.
 */
package unnamed;

/**
 * Assembles the keystore password from a seed and several key
 * fragments inserted at 16-character boundaries.
 */
public class KeyBuilder {

    public static char[] buildKey() {
        // Constructing SeedProvider fills its static seed, so this must come before getSeed is
        // read.
        SeedProvider seedProvider = new SeedProvider();
        StringBuffer buff = new StringBuffer(seedProvider.getSeed());
        
        // Only the listed values of i insert, at offsets 48, 80, 112, 128, 144, 176, 208, 224 and
        // 240, each measured in the buffer as already grown; StringBuffer.insert throws if an
        // offset exceeds the current length.
        for ( int i = 4; i <= 16; i++ ) {
            switch (i) {
                case 4  : { new KeyHolder();      buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 6  : { new KeyHolderTwo();   buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 8  : { new KeyHolderThree(); buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 9  : { new KeyHolderFour();  buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 10 : { new KeyHolderFive();  buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 12 : { new KeyHolderSix();   buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 14 : { new KeyHolderSeven(); buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 15 : { new KeyHolderEight(); buff.insert((i-1)*16, KeyHolder.getKey()); break; }
                case 16 : { new KeyHolderNine();  buff.insert((i-1)*16, KeyHolder.getKey()); break; }
            }
        }
        
        _cachedKey = buff.toString();
        
        return _cachedKey.toCharArray();
    }
    
    private static String _cachedKey = null;
}
