/*
 * Checks that register and latch items get a new definition chosen from their set, clear, initial
 * value and DELAY settings, with ports renamed or dropped to match. It also checks that an initial
 * value the engine cannot classify stops the run with an internal exception.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.Netlist.*;

import java.util.Map;

import org.junit.Test;

public class SeqGatesExpTest
{
    @Test
    public void registersAndLatchesTakeTheTypeOfTheirSetAndClearBehaviour() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item set_ = old_.item("DFF", "R1", "D/1", "O/1/out");
        set_.setParameter("INITV", "vcc");
        old_.wire("d", set_, "D").wire("q", set_, "O");
        // A RESET port gives DFFC: the port is removed and the rst net moves onto its CLR pin,
        // while INITV vcc alone on R1 gives DFFS.
        Item reset_ = old_.item("DFF", "R2", "D/1", "RESET/1", "O/1/out");
        old_.wire("q", reset_, "D").wire("rst", reset_, "RESET");
        Item both_ = old_.item("DFF", "R3", "D/1", "SET/1", "O/1/out");
        old_.wire("rst", both_, "SET");
        // DELAY true adds the _ND suffix: INREG becomes INREGC_ND, INREGS becomes INREGS_ND, and
        // R7, with SET, INITV 0 and DELAY, becomes DFFCS_ND.
        Item delayed_ = old_.item("INREG", "R4", "D/1", "O/1/out");
        delayed_.setParameter("DELAY", "true");
        old_.wire("q", delayed_, "D");
        old_.item("DFFC", "R5", "D/1", "CLR/1", "O/1/out");
        old_.item("INREGS", "R6", "D/1", "SET/1", "O/1/out").setParameter("DELAY", "true");
        Item delayedSet_ = old_.item("INREG", "R7", "D/1", "SET/1", "O/1/out");
        delayedSet_.setParameter("DELAY", "true");
        delayedSet_.setParameter("INITV", "0");
        // TLATCH becomes LATCH without its F port, so the f net is left with no pins and pins()
        // returns an empty string.
        Item tlatch_ = old_.item("TLATCH", "L1", "D/1", "F/1", "O/1/out");
        old_.wire("f", tlatch_, "F");
        old_.item("TSWAP1", "W1", "I/1", "CI/1", "TIE/1", "O/1/out");

        CaeDRCEngine engine_ = new CaeDRCEngine("exportDRC");
        Netlist new_ = engine_.run(old_._netlist);

        assertEquals("DFFS", new_.findItem("R1").getItemDef().getName());
        assertEquals("R1.O,R2.D,R4.D", NetlistBuilder.pins(new_, "q"));
        Item r2_ = new_.findItem("R2");
        assertEquals("DFFC", r2_.getItemDef().getName());
        assertNull(r2_.findPort("RESET"));
        assertEquals("R2.CLR,R3.SET", NetlistBuilder.pins(new_, "rst"));
        assertEquals("DFFCS", new_.findItem("R3").getItemDef().getName());
        assertEquals("INREGC_ND", new_.findItem("R4").getItemDef().getName());
        assertEquals("DFFC", new_.findItem("R5").getItemDef().getName());
        assertEquals("INREGS_ND", new_.findItem("R6").getItemDef().getName());
        assertEquals("DFFCS_ND", new_.findItem("R7").getItemDef().getName());
        Item l1_ = new_.findItem("L1");
        assertEquals("LATCH", l1_.getItemDef().getName());
        assertNull(l1_.findPort("F"));
        assertEquals("", NetlistBuilder.pins(new_, "f"));
        Item w1_ = new_.findItem("W1");
        assertEquals("SWAP1", w1_.getItemDef().getName());
        assertEquals(2, w1_.getPortCount());
        // The transform record maps the new item name to a map from its old definition to its old
        // name.
        assertEquals("R4", ((Map)engine_.getTransforms().get("R4")).get("INREG"));
    }

    @Test
    public void registerOfUnknownInitialStateReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("OUTREG", "R9", "D/1", "O/1/out").setParameter("INITV", "maybe");
        try {
            old_.run();
            fail();
        } catch (CaeDRCInternalException e) {
            assertEquals("Could not determine new type of R9", e.getMessage());
        }
    }
}
