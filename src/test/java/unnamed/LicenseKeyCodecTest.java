package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LicenseKeyCodecTest
{
    @Test
    public void namesEncodeToDashedKeysAndDecodeBack() {
        for (int passes_ = 0; passes_ <= 3; passes_++) {
            String key_ = LicenseKeyCodec.encode("Jane Smith 42", passes_);
            assertTrue(key_, key_.matches("[2-9A-HJ-NP-TW-Z]{4}(-[2-9A-HJ-NP-TW-Z]{1,4})*"));
            assertEquals("JANE SMITH 42", LicenseKeyCodec.decode(key_.toLowerCase(), passes_));
        }
        assertEquals("", LicenseKeyCodec.encode("", 1));
        assertEquals(16, BaseConverter.encode("Jane Smith", 2, 16).length());
        assertEquals(5, BaseConverter.encode("A", 0, 5).length());
    }
}
