/*
 * Checks how databus symbols, and pairs of wait and breakpoint items, become bus items. The data
 * helper builds a one-port symbol with a BIT and a shared GROUP. The first test expects bit
 * numbers as tied pins, DATAIN and DATAOUT members of group g gathered onto new DW7_0 and DR7_0
 * items, and each cpu, cpu0 and dbg pair merged into one item named by the prefix before the dot,
 * all on CSIBUS. The second test checks the errors for a missing BIT, a missing GROUP and unequal
 * WAITED and WAITNEXT counts.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import org.junit.Test;

public class DatabusExpTest
{
    /**
     * Only the first character of the port spec is used as the port name, so this helper works
     * only for one-letter ports such as "O/1/out" and "I/1".
     */
    private Item data(NetlistBuilder iOld, String iDef, String iName, String iBit, String iPort, String iNet) {
        Item item_ = iOld.item(iDef, iName, iPort);
        item_.setParameter("BIT", iBit);
        item_.setParameter("GROUP", "g");
        iOld.wire(iNet, item_, iPort.substring(0, 1));
        return item_;
    }

    @Test
    public void groupsAndPairsBecomeBusItems() {
        NetlistBuilder old_ = new NetlistBuilder();
        data(old_, "DATAIN", "D0", "0", "O/1/out", "d0");
        data(old_, "DATAIN", "D1", "1", "O/1/out", "d1");
        // Q0 is bit 2, so the new read item carries q on DR2, and with no member for bit 7, DR7 is
        // tied to GND.
        data(old_, "DATAOUT", "Q0", "2", "I/1", "q");
        old_.wire("wd0", old_.item("WAITED", "cpu0.wd", "O/1/out"), "O");
        // The cpu0 pair is declared WAITED first and the cpu pair WAITNEXT first, and both are
        // expected to merge, so the order within a pair does not matter.
        old_.wire("wn0", old_.item("WAITNEXT", "cpu0.wn", "I/1"), "I");
        old_.wire("wn", old_.item("WAITNEXT", "cpu.wn", "I/1"), "I");
        old_.wire("wd", old_.item("WAITED", "cpu.wd", "O/1/out"), "O");
        old_.wire("bk", old_.item("BPCTL", "dbg.ctl", "I/1"), "I");
        old_.wire("ev", old_.item("BPEVT", "dbg.evt", "O/1/out"), "O");

        Netlist new_ = old_.run();

        Item d1_ = new_.findItem("D1");
        // BIT 1 puts VCC on the first pin only, so BITNUMBER is written least significant bit
        // first.
        assertEquals("VCC,GND,GND,GND", NetlistBuilder.nets(d1_, "BITNUMBER"));
        assertNull(d1_.getParameter("BIT"));
        Item dw_ = new_.findItem("D0_1");
        assertEquals("DW7_0", dw_.getItemDef().getName());
        assertEquals("D0.O,D0_1.DW0", NetlistBuilder.pins(new_, "d0"));
        assertEquals("d1", NetlistBuilder.nets(dw_, "DW1"));
        Item dr_ = new_.findItem("Q0_1");
        assertEquals("DR7_0", dr_.getItemDef().getName());
        assertEquals("q", NetlistBuilder.nets(dr_, "DR2"));
        assertEquals("GND", NetlistBuilder.nets(dr_, "DR7"));

        assertNull(new_.findItem("cpu.wn"));
        Item wait_ = new_.findItem("cpu");
        assertEquals("WAITCTRL", wait_.getItemDef().getName());
        assertEquals("wd", NetlistBuilder.nets(wait_, "WAITED"));
        assertEquals("cpu.WAITNEXT", NetlistBuilder.pins(new_, "wn"));
        assertEquals("wd0", NetlistBuilder.nets(new_.findItem("cpu0"), "WAITED"));
        Item brk_ = new_.findItem("dbg");
        assertEquals("BRKPNT", brk_.getItemDef().getName());
        assertEquals("ev", NetlistBuilder.nets(brk_, "EVENT"));
        assertEquals("bk", NetlistBuilder.nets(brk_, "BREAK"));
        assertEquals("D0.SIM[0],D0_1.SIM[0],D1.SIM[0],Q0.SIM[0],Q0_1.SIM[0],cpu.SIM[0],cpu0.SIM[0],dbg.SIM[0]",
                     NetlistBuilder.pins(new_.findMultinet("CSIBUS").getNthNet(0)));
    }

    @Test
    public void missingBitOrGroupAndMismatchedPairsReportTheirErrors() {
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("ADDRESSIN", "A1", "O/1/out");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("Could not find bitnumber  parameter on ADDRESSIN  A1", e.getMessage());
        }
        NetlistBuilder nogroup_ = new NetlistBuilder();
        nogroup_.item("DATAIN", "D5", "O/1/out").setParameter("BIT", "5");
        try {
            nogroup_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("This databus symbol is missing\nits GROUP ID :  : D5", e.getMessage());
        }
        NetlistBuilder pairs_ = new NetlistBuilder();
        pairs_.item("WAITNEXT", "a.wn", "I/1");
        pairs_.item("WAITNEXT", "b.wn", "I/1");
        pairs_.item("WAITED", "a.wd", "O/1/out");
        try {
            pairs_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("Mismatched number of WAITED's and WAITNEXT's", e.getMessage());
        }
    }
}
