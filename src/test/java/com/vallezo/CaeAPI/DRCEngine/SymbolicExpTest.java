/*
 * Builds small netlists with NetlistBuilder, runs the DRC expansion through run(), and checks how
 * items with a SYMBOLIC port or parameter come out in the returned netlist. The first test follows
 * three cases. A chip select with a data-space flag is expected to gain a DATA item on its SPC0
 * net. A selector with match parameters becomes a SELECTORW fed by a decoder. A selector with a
 * code-space flag gains a CODE item. The second test expects two space flags on one chip select to
 * stop the run with an external DRC exception.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import org.junit.Test;

public class SymbolicExpTest
{
    @Test
    public void symbolicItemsAreWiredToSpaceOrMatchItems() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item cs_ = old_.item("CHIPSEL", "C1", "SYMBOLIC/1");
        cs_.setParameter("isDATASpace", "true");
        Item go_ = old_.item("GOOUT", "G1", "I/1", "O/1/out");
        // go_in and cs_addr are each driven by a GO item's output, so neither is expected to be a
        // netlist input, while ext has no driver and is.
        old_.wire("go_in", go_, "I").wire("cs_addr", go_, "O").wire("cs_addr", cs_, "SYMBOLIC");
        Item goIn_ = old_.item("GOIN", "G0", "I/1", "O/1/out");
        old_.wire("ext", goIn_, "I").wire("go_in", goIn_, "O");
        Item sel_ = old_.item("SELECTOR", "S1");
        sel_.setParameter("ISAUTOWAIT", "true");
        sel_.setParameter("match0", "16");
        sel_.setParameter("match1", "255");
        Item plain_ = old_.item("SELECTOR", "S2");
        plain_.setParameter("isCODESpace", "TRUE");
        // S2 gets its SYMBOLIC net by name through a parameter instead of a wire, so the net
        // s2_addr is expected to appear with only S2.SYMBOLIC on it, as a netlist input.
        plain_.setParameter("SYMBOLIC", "s2_addr");

        Netlist new_ = old_.run();

        Item c1_ = new_.findItem("C1");
        Item space_ = new_.findItem("C1_DATA");
        assertEquals("DATA", space_.getItemDef().getName());
        assertEquals("C1.SPC0,C1_DATA.SPC0", NetlistBuilder.pins(c1_.findPort("SPC0").getNthPin(0).getNet()));
        assertTrue(new_.findMultinet("ext").isNetlistInput());
        assertFalse(new_.findMultinet("go_in").isNetlistInput());
        assertFalse(new_.findMultinet("cs_addr").isNetlistInput());

        Item s2_ = new_.findItem("S2");
        assertEquals("GND", NetlistBuilder.nets(s2_, "SIZE"));
        assertEquals("CODE", new_.findItem("S2_CODE").getItemDef().getName());
        assertEquals("S2.SYMBOLIC", NetlistBuilder.pins(new_, "s2_addr"));
        assertTrue(new_.findMultinet("s2_addr").isNetlistInput());

        Item s1_ = new_.findItem("S1");
        assertEquals("SELECTORW", s1_.getItemDef().getName());
        assertNull(s1_.findPort("SIZE"));
        Item md_ = new_.findItem("S1_MDECODER");
        assertEquals(8, md_.findPort("MATCHA").getWidth());
        assertEquals("S1_MDECODER_HEX", md_.findPort("MATCHA").getNthPin(4).getNet().getSourcePin().getItem().getName());
        // 16 in binary is 00010000, so bit 4 of the first match value is 1, which is the VALUE
        // expected on the HEX item driving pin 4.
        assertEquals("1", new_.findItem("S1_MDECODER_HEX").getParameter("VALUE"));
        assertEquals("S1.SYMBOLIC,S1_MDECODER.SELOUT", NetlistBuilder.pins(s1_.findPort("SYMBOLIC").getNthPin(0).getNet()));
        assertEquals("S1.CODE,S1_MATCH.CODE", NetlistBuilder.pins(s1_.findPort("CODE").getNthPin(0).getNet()));
        // Bit 5 of the CSIBUS multinet is expected to reach exactly these four items and none of
        // the spawned DATA, CODE or MATCH items.
        assertEquals("C1.SIM[5],S1.SIM[5],S1_MDECODER.SIM[5],S2.SIM[5]",
                     NetlistBuilder.pins(new_.findMultinet("CSIBUS").getNthNet(5)));
    }

    @Test
    public void illegalSpaceConfigurationReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item cs_ = old_.item("CHIPSEL", "C9");
        cs_.setParameter("isDATASpace", "true");
        cs_.setParameter("isSFRPin", "true");
        try {
            // run() must throw here; fail() catches the case where it returns normally.
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            // Only the tail of the message is checked, so any prefix the engine adds is allowed.
            assertTrue(e.getMessage().endsWith("space configuration : : 10010"));
        }
    }
}
