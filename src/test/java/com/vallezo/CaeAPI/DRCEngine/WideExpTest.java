/*
 * Checks the expansion of WIDE4 and WIDE5 items, which is driven by their WIDEFUNC and INITV
 * parameters. The first test runs the CaeDRCEngine directly so that its transform record can be
 * read afterwards. The second test checks the messages for a missing WIDEFUNC and for an unknown
 * one.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import org.junit.Test;

public class WideExpTest
{
    @Test
    public void wideFunctionDrivesIsWideAndFromPowerItem() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item and_ = old_.item("WIDE4", "W1", "I/4", "O/1/out");
        // WIDEFUNC is expected to match without regard to case: "and" here and "OR" on W2 are both
        // accepted.
        and_.setParameter("WIDEFUNC", "and");
        and_.setParameter("INITV", "1");
        old_.wire("a", and_, "I").wire("y", and_, "O");
        Item or_ = old_.item("WIDE5", "W2", "I/5", "O/1/out");
        or_.setParameter("WIDEFUNC", "OR");
        old_.wire("y", or_, "I");

        // Building the engine by hand, rather than calling old_.run(), keeps a reference that
        // getTransforms() can be asked later.
        CaeDRCEngine engine_ = new CaeDRCEngine("exportDRC");
        Netlist new_ = engine_.run(old_._netlist);

        Item w1_ = new_.findItem("W1");
        assertEquals("a[0],a[1],a[2],a[3]", NetlistBuilder.nets(w1_, "I"));
        assertEquals("W1.ISWIDEAND,WIDE_VCC.O", NetlistBuilder.pins(w1_.findPort("ISWIDEAND").getNthPin(0).getNet()));
        assertEquals("VCC", new_.findItem("WIDE_VCC").getItemDef().getName());
        // INITV "1" becomes a 16-pin port with only bit 0 tied to VCC. With 4 inputs there are 2^4
        // = 16 pins, and with 5 inputs 2^5 = 32, as checked for W2.
        assertEquals("VCC,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND", NetlistBuilder.nets(w1_, "INITV"));
        Item w2_ = new_.findItem("W2");
        assertEquals("GND", w2_.findPort("ISWIDEAND").getNthPin(0).getNet().getSourcePin().getItem().getItemDef().getName());
        assertEquals(32, w2_.findPort("INITV").getWidth());
        // The transform record maps an item name to a map from its former definition name to the
        // item name.
        assertEquals("W2", ((java.util.Map)engine_.getTransforms().get("W2")).get("WIDE5"));
    }

    @Test
    public void missingOrIllegalWideFunctionReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("WIDE4", "W8", "I/4", "O/1/out");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("This item does not have the required WIDEFUNC parameters.", e.getMessage());
        }
        NetlistBuilder bad_ = new NetlistBuilder();
        bad_.item("WIDE4", "W9", "I/4", "O/1/out").setParameter("WIDEFUNC", "XOR");
        try {
            bad_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("This item's WIDEFUNC parameter is illegal", e.getMessage());
        }
    }
}
