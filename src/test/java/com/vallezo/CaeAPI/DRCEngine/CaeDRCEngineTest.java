/*
 * Exercises four areas, each test building its own objects: a run that copies a netlist into a new
 * one, error versus warning reporting, integer literal parsing and hex formatting, and the
 * connection, bit-range and naming rules of Netlist and NetlistUtil.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.*;
import com.vallezo.NetlistUtil.NetlistUtil;
import com.vallezo.Util.IntLiteral;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CaeDRCEngineTest
{
    @Test
    public void itemWithoutScriptGoesThroughDefaultCarryingPortsParametersAndNets() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item vcc_ = old_.item("VCC", "P1", "O/1/out");
        vcc_.setParameter("NOTE", "kept");
        old_.wire("pwr", vcc_, "O");
        Item gnd_ = old_.item("GND", "P2", "O/2/out");
        old_.wire("bus", gnd_, "O");

        // The result is a separate netlist: items are new objects with the same definitions,
        // parameters, directions and nets, while the old netlist keeps its items and wiring.
        Netlist new_ = old_.run();

        assertEquals(2, new_.getItemCount());
        Item newVcc_ = new_.findItem("P1");
        assertNotSame(vcc_, newVcc_);
        assertEquals("VCC", newVcc_.getItemDef().getName());
        assertEquals("kept", newVcc_.getParameter("NOTE"));
        assertTrue(newVcc_.findPort("O").isOutputPort());
        assertEquals("P1.O", NetlistBuilder.pins(new_, "pwr"));
        assertEquals("bus[0],bus[1]", NetlistBuilder.nets(new_.findItem("P2"), "O"));
        assertEquals("P1.O", NetlistBuilder.pins(old_._netlist, "pwr"));
        assertEquals(2, old_._netlist.getItemCount());
    }

    @Test
    public void executeThrowStopsOnErrorAndOnlyReportsWarning() {
        Item item_ = new Item(StdItemDefTable.get().findItemDef("VCC"), "U9");
        try {
            // A true first argument raises the message as an exception, so reaching fail() means
            // the error was not raised.
            CaeDRCExecute.execute_throw(true, "bad item", item_, null, null, null);
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("bad item", e.getMessage());
        }
        // Standard output goes to a buffer so the warning text can be checked, and is restored in
        // finally even if the call throws.
        PrintStream out_ = System.out;
        ByteArrayOutputStream buf_ = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf_, true));
        try {
            CaeDRCExecute.execute_throw(false, "odd item", item_, null, null, null);
        } finally {
            System.setOut(out_);
        }
        assertTrue(buf_.toString().contains("U9: odd item"));
    }

    @Test
    public void intLiteralRules() {
        assertEquals(26, IntLiteral.parse("0x1a"));
        // Hex is parsed as a long and cast, so eight F digits wrap to -1.
        assertEquals(-1, IntLiteral.parse("0XFFFFFFFF"));
        assertEquals(12, IntLiteral.parse(" 12 "));
        try {
            IntLiteral.parse("B0");
            fail();
        } catch (NumberFormatException e) { }
        assertEquals(65536, IntLiteral.parseSuffixedInt("64K"));
        // The suffix is matched after upper-casing, so "2m" shifts 2 left by 20.
        assertEquals(2 << 20, IntLiteral.parseSuffixedInt("2m"));
        assertEquals("000A", IntLiteral.toHexString(10, 4));
        assertEquals("FFFFFFFF", IntLiteral.toHexString(-1, 4));
        assertEquals("0000FFFF", IntLiteral.toHexString(0xFFFFL, 8));
        // 0x1FF formats as 1FF; a maximum of 2 keeps the low digits FF.
        assertEquals("FF", IntLiteral.toHexString(0x1FF, 2, 2));
    }

    @Test
    public void netlistConnectionsRangesAndNames() {
        NetlistBuilder b_ = new NetlistBuilder();
        Netlist netlist_ = b_._netlist;
        Item u1_ = b_.item("AND", "U1", "I/2", "O/1/out");
        Multinet bus_ = new Multinet("d", 5, 4);
        netlist_.addMultinet(bus_);
        assertEquals(2, bus_.getWidth());
        assertNull(bus_.getNetAtBit(0));
        // Nets for bits 3, 2 and 1 are put in front, so the width becomes 5, index 0 is bit 1 and
        // index 4 is bit 5.
        netlist_.expandMultinetRangeToInclude(bus_, 1);
        assertEquals(5, bus_.getWidth());
        assertEquals("d[1]", bus_.getNthNet(0).getName());
        assertSame(bus_.getNthNet(4), bus_.getNetAtBit(5));

        netlist_.connect(u1_.findPort("I").getNthPin(0), bus_.getNetAtBit(4));
        netlist_.connect(bus_.getNetAtBit(5), u1_.findPort("I").getNthPin(1));
        assertTrue(u1_.findPort("I").isConnected());
        // Pin 1 is taken off bit 5 first, leaving bit 5 empty and bit 4 with two input pins, a
        // fanout of 2.
        netlist_.connect(u1_.findPort("I").getNthPin(1), bus_.getNetAtBit(4));
        assertEquals(2, bus_.getNetAtBit(4).getFanout());
        assertEquals(0, bus_.getNetAtBit(5).getPinCount());
        netlist_.disconnect(u1_.findPort("I").getNthPin(0));
        assertFalse(u1_.findPort("I").isConnected());
        assertNull(u1_.findPort("I").getPinAtBit(2));

        netlist_.disconnectAndMarkAsDeleted(u1_);
        assertNull(netlist_.findItem("U1"));
        assertEquals(0, bus_.getNetAtBit(4).getPinCount());
        Item again_ = b_.item("OR", "U1", "O/1/out");
        assertSame(again_, netlist_.findItem("U1"));
        // U1 and d are taken, so the first free names are U1_1 and d_1.
        assertEquals("U1_1", NetlistUtil.createUniqueItemName(netlist_, "U1"));
        assertEquals("d_1", NetlistUtil.createUniqueNetName(netlist_, "d"));
        assertEquals("D", NetlistUtil.getBusName("D[3]"));
        assertEquals(3, NetlistUtil.getBusIndex("D[3]"));
        assertEquals(-1, NetlistUtil.getBusIndex("D[x]"));
    }
}
