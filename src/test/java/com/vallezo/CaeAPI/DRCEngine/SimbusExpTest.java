/*
 * Checks that items with a SIM port join a 128-bit CSIBUS that is both a netlist input and a
 * netlist output, and that ALLOCATE items are removed. It also checks that a definition using the
 * simbusExp script but lacking a SIM port stops the run with an internal exception.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.*;

import org.junit.Test;

public class SimbusExpTest
{
    @Test
    public void simPortsJoinTheCsiBusAndAllocatesGo() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item e1_ = old_.item("E5_CSI", "E1", "I/1", "O/1/out");
        Item e2_ = old_.item("E5_CSI", "E2", "I/1", "O/1/out");
        old_.wire("x", e1_, "O").wire("x", e2_, "I");
        Item alloc_ = old_.item("ALLOCATE", "A1", "I/1");
        old_.wire("x", alloc_, "I");

        Netlist new_ = old_.run();

        assertEquals(2, new_.getItemCount());
        assertNull(new_.findItem("A1"));
        Multinet bus_ = new_.findMultinet("CSIBUS");
        assertEquals(128, bus_.getWidth());
        assertTrue(bus_.isNetlistInput() && bus_.isNetlistOutput());
        assertEquals("E1.SIM[127],E2.SIM[127]", NetlistBuilder.pins(bus_.getNthNet(127)));
        assertEquals("E1.O,E2.I", NetlistBuilder.pins(new_, "x"));
    }

    @Test
    public void definitionWithoutSimPortReportsItsError() {
        ItemDef noSim_ = new ItemDef("NOSIM");
        noSim_.setDRCScript("exportDRC", "simbusExp");
        // NOSIM goes into the table from StdItemDefTable.get(), the table NetlistBuilder also
        // looks definitions up in, so N1 resolves to it.
        StdItemDefTable.get().addItemDef(noSim_);
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("NOSIM", "N1");
        try {
            old_.run();
            fail();
        } catch (CaeDRCInternalException e) {
            assertEquals("[SIM] missing from ItemDef [NOSIM]. Attempt to add port failed", e.getMessage());
        }
    }
}
