/*
 * Checks that wide AND, NOR and MUX items become fixed-width gates on the same nets, and that a
 * MUX with no D port or an odd D width stops the run. The first test walks from the top gate back
 * through the source pins of its inputs to reach the gates built beneath it.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import org.junit.Test;

public class LogicGatesExpTest
{
    @Test
    public void gatesBecomeGatesOfTwoToFiveInputsOnTheSameNets() {
        NetlistBuilder old_ = new NetlistBuilder();
        // Seven inputs are expected to split into an AND4 on a[0..3] and an AND3 on a[4..6],
        // feeding I0 and I1 of an AND2 that keeps the name U1 and the net y.
        Item wide_ = old_.item("AND", "U1", "I/7", "O/1/out");
        old_.wire("a", wide_, "I").wire("y", wide_, "O");
        Item nor_ = old_.item("NOR", "U1_D", "I/2", "O/1/out");
        old_.wire("y", nor_, "I").wire("z", nor_, "O");
        Item inv_ = old_.item("INV", "U3", "I/1", "O/1/out");
        old_.wire("z", inv_, "I");
        Item mux_ = old_.item("MUX", "M1", "D/4", "S/2", "O/1/out");
        old_.wire("a", mux_, "D").wire("s", mux_, "S").wire("m", mux_, "O");

        Netlist new_ = old_.run();

        Item top_ = new_.findItem("U1");
        assertEquals("AND2", top_.getItemDef().getName());
        assertEquals("y", NetlistBuilder.nets(top_, "O"));
        Item inner_ = (Item)top_.findPort("I0").getNthPin(0).getNet().getSourcePin().getItem();
        assertEquals("AND4", inner_.getItemDef().getName());
        assertEquals("a[0]", NetlistBuilder.nets(inner_, "I0"));
        assertEquals("a[3]", NetlistBuilder.nets(inner_, "I3"));
        Item inner2_ = top_.findPort("I1").getNthPin(0).getNet().getSourcePin().getItem();
        assertEquals("AND3", inner2_.getItemDef().getName());
        assertEquals("a[6]", NetlistBuilder.nets(inner2_, "I2"));

        Item nor2_ = new_.findItem("U1_D");
        assertEquals("NOR2", nor2_.getItemDef().getName());
        assertEquals("y", NetlistBuilder.nets(nor2_, "I0"));
        // With U1_D already taken by the NOR, an AND4 is expected under the name
        // RENAMED_LOGIC_GATE; of the six items left, the only AND4 is the one built under U1.
        assertEquals("AND4", new_.findItem("RENAMED_LOGIC_GATE").getItemDef().getName());
        assertEquals("INV", new_.findItem("U3").getItemDef().getName());

        Item mux4_ = new_.findItem("M1");
        assertEquals("MUX4", mux4_.getItemDef().getName());
        assertEquals("a[2]", NetlistBuilder.nets(mux4_, "D2"));
        assertEquals("s[1]", NetlistBuilder.nets(mux4_, "S1"));
        assertEquals("m", NetlistBuilder.nets(mux4_, "O"));
        // Six items: U1, its AND4 and AND3, U1_D, U3 and M1.
        assertEquals(6, new_.getItemCount());

        NetlistBuilder old26_ = new NetlistBuilder();
        Item and26_ = old26_.item("AND", "W26", "I/26", "O/1/out");
        old26_.wire("w", and26_, "I").wire("w26_o", and26_, "O");
        Netlist new26_ = old26_.run();
        // A 26-input AND becomes a tree of nine items, and its output net still reaches only
        // W26.O.
        assertEquals(9, new26_.getItemCount());
        assertEquals("W26.O", NetlistBuilder.pins(new26_, "w26_o"));
    }

    @Test
    public void muxWithoutOrWithOddDPortReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("MUX", "M2", "S/1", "O/1/out");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("This MUX is missing its D Port  : M2", e.getMessage());
        }
        NetlistBuilder odd_ = new NetlistBuilder();
        // Three D pins is an odd count, which the MUX check rejects.
        odd_.item("MUX", "M3", "D/3", "S/1", "O/1/out");
        try {
            odd_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertTrue(e.getMessage().startsWith("This MUX D port has an illegal number of Pins"));
        }
    }
}
