/*
 * Builds a small old netlist of bus-clock, OR, selector, GO and DMA-control items, runs it through
 * the exportDRC engine via NetlistBuilder, and checks how each one is rewritten. The first test
 * follows each item's new definition, the constants tied onto its ports from its parameters, and
 * which SIM pins share a CSIBUS net. The second test checks that a lane value the engine cannot
 * read stops the run with an external exception naming the value and the item.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import java.util.Collections;

import org.junit.Test;

public class CsibusExpTest
{
    @Test
    public void csiBusItemsBecomeExporterItems() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item clk_ = old_.item("BUSCLK", "K1", "O/1/out");
        old_.wire("clk", clk_, "O");
        Item dor_ = old_.item("DOR", "R1", "I/3", "O/1/out");
        old_.wire("r", dor_, "I").wire("ry", dor_, "O");
        old_.wire("r", old_.item("AND", "A1", "I/2", "O/1/out"), "O");
        Item mask_ = old_.item("TSELECTOR", "S1", "SYMBOLIC/1");
        mask_.setParameter("LANE", "b1");
        mask_.setParameter("ISCHIPSEL", "true");
        Item go_ = old_.item("GOOUT", "G1", "I/1", "O/1/out");
        old_.wire("go", go_, "I").wire("cs", go_, "O").wire("cs", mask_, "SYMBOLIC");
        Item range_ = old_.item("TSELECTOR", "S2");
        // 1K is 1024 = 2^10 and 0x100 is 256 = 2^8, which is why the checks below expect VCC on
        // SIZE pin 10 and on PHYSICAL pin 8.
        range_.setParameter("SIZE", "1K");
        range_.setParameter("PHYSICAL", "0x100");
        range_.setParameter("ISDATASPACE", "true");
        old_.item("TDMACTRL", "M1", "DMACTL/1");

        Netlist new_ = old_.run();

        assertNull(new_.findItem("K1"));
        Item or_ = new_.findItem("R1");
        assertEquals("OR3", or_.getItemDef().getName());
        assertEquals("r[0]", NetlistBuilder.nets(or_, "I0"));
        assertEquals("GND", NetlistBuilder.nets(or_, "I1"));
        assertEquals("ry", NetlistBuilder.nets(or_, "O"));

        Item s1_ = new_.findItem("S1");
        assertEquals("SELECTMASK", s1_.getItemDef().getName());
        assertEquals("GND,VCC,GND,GND", NetlistBuilder.nets(s1_, "LANE"));
        assertEquals(String.join(",", Collections.nCopies(32, "VCC")), NetlistBuilder.nets(s1_, "MASK"));
        assertEquals("VCC", NetlistBuilder.nets(s1_, "ORRW"));
        assertTrue(new_.findMultinet("go").isNetlistInput());

        Item s2_ = new_.findItem("S2");
        assertEquals("SELECTRANGE", s2_.getItemDef().getName());
        assertEquals("VCC", NetlistBuilder.nets(s2_, "SIZE").split(",")[10]);
        assertEquals("VCC", NetlistBuilder.nets(s2_, "PHYSICAL").split(",")[8]);
        assertEquals("GND", NetlistBuilder.nets(s2_, "SYMBOLIC"));
        assertEquals("DATA", new_.findItem("S2_1").getItemDef().getName());
        assertEquals("S2.LANE[3],S2_1.data", NetlistBuilder.pins(new_.findMultinet("S2_LANE").getNthNet(3)));

        Item m1_ = new_.findItem("M1");
        assertEquals("SELECTXDMA", m1_.getItemDef().getName());
        assertEquals("GND,GND,GND,GND", NetlistBuilder.nets(m1_, "CHANNEL"));
        assertEquals("GND", NetlistBuilder.nets(m1_, "ENABLED"));
        // Only the three converted selector and DMA items appear on CSIBUS bit 9, and pins() sorts
        // the names, so the order is alphabetical.
        assertEquals("M1.SIM[9],S1.SIM[9],S2.SIM[9]", NetlistBuilder.pins(new_.findMultinet("CSIBUS").getNthNet(9)));
    }

    @Test
    public void illegalLaneReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item sel_ = old_.item("TSELECTOR", "S9");
        sel_.setParameter("LANE", "Q");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("Illegal lane Q specified on S9", e.getMessage());
        }
    }
}
