package unnamed;

/**
 * Derives a seed by encoding this class's name and returns it joined
 * with the next part of the chain.
 */
public class SeedProvider 
{
    private static final int WIDTH = 16;
    private static String seed = null;

    public static String getSeed()
    {
        new ChainLinkOne();
        return seed + ChainLinkOne.getSeed();
    }
    
    /**
     * Loads the static seed upon instantiation
     */
    public SeedProvider() {
               
        BaseConverter encoder = new BaseConverter();
        
        Class thisClass = this.getClass();
        String inputString = thisClass.getName();
        seed = encoder.encode(inputString, inputString.length(), WIDTH);
    }
}
