/*
 * Checks that LUT and shift items get an INITV port, tied to VCC and GND from their INITV or EQ
 * parameter, least significant entry first. It also checks that a bad equation stops the run with
 * an external exception.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import java.util.Collections;

import org.junit.Test;

public class HexedExpTest
{
    @Test
    public void lutGetsInitvPortTiedFromInitvOrEquation() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item lut4_ = old_.item("LUT4", "L1", "I/4", "O/1/out");
        // 0x8001 has bits 0 and 15 set, so INITV pins 0 and 15 are VCC and the rest GND.
        lut4_.setParameter("INITV", "0x8001");
        old_.wire("a", lut4_, "I").wire("y", lut4_, "O");
        Item lut5_ = old_.item("LUT5", "L2", "I/5", "O/1/out");
        // The equation reduces to i0, so across the 32 entries of a five-input LUT the value
        // alternates GND, VCC, starting from i0 = 0.
        lut5_.setParameter("EQ", "i0 & (i1 | ~i1)");
        old_.wire("y", lut5_, "I");
        // L3 has neither INITV nor EQ and is expected all GND, while L4's ~I0 gives the
        // alternating VCC, GND pattern.
        old_.item("SHIFT8", "L3", "D/1", "O/1/out");
        old_.item("SHIFT8", "L4", "D/1", "O/1/out").setParameter("EQ", "~I0");

        CaeDRCEngine engine_ = new CaeDRCEngine("exportDRC");
        Netlist new_ = engine_.run(old_._netlist);

        Item l1_ = new_.findItem("L1");
        assertEquals("VCC,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,VCC", NetlistBuilder.nets(l1_, "INITV"));
        assertNull(l1_.getParameter("INITV"));
        assertEquals("a[0],a[1],a[2],a[3]", NetlistBuilder.nets(l1_, "I"));
        assertEquals("L1.O,L2.I[0]", NetlistBuilder.pins(new_, "y"));
        Item l2_ = new_.findItem("L2");
        assertEquals(String.join(",", Collections.nCopies(16, "GND,VCC")), NetlistBuilder.nets(l2_, "INITV"));
        assertEquals("GND,GND,GND,GND,GND,GND,GND,GND", NetlistBuilder.nets(new_.findItem("L3"), "INITV"));
        assertEquals("VCC,GND,VCC,GND,VCC,GND,VCC,GND", NetlistBuilder.nets(new_.findItem("L4"), "INITV"));
        assertEquals(Collections.singletonMap("LUT4", "L1"), engine_.getTransforms().get("L1"));
    }

    @Test
    public void illegalEquationReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("LUT4", "L9", "I/4", "O/1/out").setParameter("EQ", "I0 & I7");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            // The message repeats the equation with its spaces removed.
            assertEquals("Illegal equation I0&I7 at 6", e.getMessage());
        }
    }
}
