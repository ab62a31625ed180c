package com.vallezo.Util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class QuoteHandlerTest
{
    @Test
    public void quotesWhenNeededAndScansBackWhatItWrote() throws Exception {
        QuoteHandler q_ = new QuoteHandler();
        assertEquals("plain", q_.addQuotesIfNeeded("plain"));
        assertEquals("\"\"", q_.addQuotesIfNeeded(""));
        String odd_ = "tab\there \"q\" back\\slash \u00e9\u0007";
        String quoted_ = q_.addQuotesIfNeeded(odd_);
        assertEquals("\"tab\\there \\\"q\\\" back\\\\slash \\u00e9\\u0007\"", quoted_);
        QuoteHandler scan_ = new QuoteHandler(quoted_ + " rest");
        assertEquals(odd_, scan_.scanNextString());
        assertEquals(quoted_.length(), scan_.getIndex());

        assertEquals("AAB", new QuoteHandler("\"A\\101B\"").scanNextString());
        assertEquals("A", new QuoteHandler("\"\\x41\" x").scanNextString());
        assertEquals("\u0007;", new QuoteHandler("\"\\u7;\"").scanNextString());

        NameQuoteHandler n_ = new NameQuoteHandler();
        assertEquals("a_b.c", n_.addQuotesIfNeeded("a_b.c"));
        assertEquals("'1a'", n_.addQuotesIfNeeded("1a"));
        assertEquals("'a-b'", n_.addQuotesIfNeeded("a-b"));
        assertEquals("a-b", new NameQuoteHandler("'a-b'").scanNextString());

        assertEquals("_two words_\n\"two words\"\n_x_\nx\n",
                     Programs.run(new File("."), "\"two words\"\nx\n", "com.vallezo.Util.QuoteHandler"));
    }
}
