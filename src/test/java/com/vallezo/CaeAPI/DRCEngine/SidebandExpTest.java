/*
 * Checks that connected sideband items turn their ID parameter into tied ID pins and join a
 * 128-bit SISIDESIM bus. It also checks that the unconnected SB3 is removed and that a missing or
 * unreadable ID stops the run.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import org.junit.Test;

public class SidebandExpTest
{
    @Test
    public void usedSidebandItemsGetIdAndSideSimAndUnusedOnesGo() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item in_ = old_.item("SIDEBANDIN", "SB1", "O/1/out");
        // 0x5 sets bits 0 and 2, and 3 sets bits 0 and 1, which gives the expected pin patterns,
        // least significant first.
        in_.setParameter("ID", "0x5");
        Item out_ = old_.item("SIDEBANDOUT", "SB2", "I/1");
        out_.setParameter("ID", "3");
        old_.wire("s", in_, "O").wire("s", out_, "I");
        old_.item("SIDEBANDOUT", "SB3", "I/1");

        Netlist new_ = old_.run();

        assertNull(new_.findItem("SB3"));
        Item sb1_ = new_.findItem("SB1");
        assertEquals("VCC,GND,VCC,GND,GND,GND,GND,GND", NetlistBuilder.nets(sb1_, "ID"));
        assertNull(sb1_.getParameter("ID"));
        assertEquals("VCC,VCC,GND,GND,GND,GND,GND,GND", NetlistBuilder.nets(new_.findItem("SB2"), "ID"));
        Multinet bus_ = new_.findMultinet("SISIDESIM");
        assertEquals(128, bus_.getWidth());
        assertEquals("SB1.SIDESIM[0],SB2.SIDESIM[0]", NetlistBuilder.pins(bus_.getNthNet(0)));
        assertEquals("SB1.O,SB2.I", NetlistBuilder.pins(new_, "s"));
    }

    @Test
    public void missingOrIllegalIdReportsItsError() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item in_ = old_.item("SIDEBANDIN", "SB4", "O/1/out");
        // Tying O to VCC gives SB4 a connection, so it is checked rather than removed like SB3;
        // the same netlist is then run again with a bad ID.
        old_._netlist.connect(in_.findPort("O").getNthPin(0), old_._netlist.getVccNet());
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("Could not find id number  parameter on SIDEBANDIN/OUT SB4", e.getMessage());
        }
        in_.setParameter("ID", "twelve");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("Illegal bit value twelve on SB4", e.getMessage());
        }
    }
}
