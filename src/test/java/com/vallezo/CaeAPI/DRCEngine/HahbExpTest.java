/*
 * Checks that each HA/HB half pair is merged into one item after the exportDRC pass, and that the
 * engine's transform record lists which halves each merged item came from. The pair helper gives
 * each half its own input bus and feeds the HB output into the HA FBIN port, the link the merge
 * follows. The first test covers LUT4, MUX4, WIDE4 and RAMDUAL pairs, and the second a half whose
 * FBIN has no driver.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.Netlist.*;

import java.util.Map;

import org.junit.Test;

public class HahbExpTest
{
    private Item[] pair(NetlistBuilder iOld, String iType, String iName, String iIn) {
        Item ha_ = iOld.item(iType + "HA", iName + "A", "I/4", "FBIN/1", "O/1/out");
        Item hb_ = iOld.item(iType + "HB", iName + "B", "I/4", "O/1/out");
        // The shared net iName + "fb" joins HB's output to HA's FBIN; without it the HA half fails
        // as in the second test.
        iOld.wire(iIn + "a", ha_, "I").wire(iIn + "b", hb_, "I").wire(iName + "fb", hb_, "O").wire(iName + "fb", ha_, "FBIN");
        iOld.wire(iName + "y", ha_, "O");
        return new Item[] {ha_, hb_};
    }

    @Test
    public void halvesMergeAfterThePass() {
        NetlistBuilder old_ = new NetlistBuilder();
        Item[] lut_ = pair(old_, "LUT4", "U", "a");
        lut_[0].setParameter("INITV", "F");
        Item[] mux_ = pair(old_, "LUT4", "M", "m");
        mux_[0].setParameter("ISMUX4", "true");
        Item[] wide_ = pair(old_, "WIDE4", "W", "w");
        wide_[0].setParameter("WIDEFUNC", "AND");
        wide_[0].setParameter("INITV", "8000");
        // The RAM halves are linked through ERROUT driving ERRIN instead of FBIN, and both address
        // ports share the addr bus.
        Item ha_ = old_.item("RAMDUALHA", "RA", "A/4", "DA/1", "WEA/1", "CK/1", "ERRIN/1", "OA/1/out");
        Item hb_ = old_.item("RAMDUALHB", "RB", "B/4", "DB/1", "WEB/1", "ERROUT/1/out", "OB/1/out");
        old_.wire("err", hb_, "ERROUT").wire("err", ha_, "ERRIN").wire("addr", ha_, "A").wire("addr", hb_, "B").wire("ob", hb_, "OB");

        CaeDRCEngine engine_ = new CaeDRCEngine("exportDRC");
        Netlist new_ = engine_.run(old_._netlist);

        // Five items: the four merged pairs plus the WIDE_VCC constant item added for the WIDE4
        // merge.
        assertEquals(5, new_.getItemCount());
        Item lut4_ = new_.findItem("UAHAPLUSHB");
        assertEquals("LUT4", lut4_.getItemDef().getName());
        assertEquals("aa[0],aa[1],aa[2],aa[3]", NetlistBuilder.nets(lut4_, "I"));
        assertEquals("Uy", NetlistBuilder.nets(lut4_, "O"));
        // INITV F sets bits 0 to 3, so the first four of the sixteen pins are VCC, least
        // significant first; in the same way, 8000 hex puts VCC only on pin 15 of the WIDE4.
        assertEquals("VCC,VCC,VCC,VCC,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND,GND", NetlistBuilder.nets(lut4_, "INITV"));
        Map sources_ = (Map)engine_.getTransforms().get("UAHAPLUSHB");
        assertEquals("UA", sources_.get("LUT4HA"));
        assertEquals("UB", sources_.get("LUT4HB"));

        // With ISMUX4, the name is the two half names joined by an underscore, D0 comes from the
        // HB inputs, and D3 and S0 come from the HA inputs.
        Item mux4_ = new_.findItem("MA_MB");
        assertEquals("MUX4", mux4_.getItemDef().getName());
        assertEquals("mb[0]", NetlistBuilder.nets(mux4_, "D0"));
        assertEquals("ma[1]", NetlistBuilder.nets(mux4_, "D3"));
        assertEquals("ma[2]", NetlistBuilder.nets(mux4_, "S0"));
        assertEquals("My", NetlistBuilder.nets(mux4_, "O"));

        Item ram_ = new_.findItem("RA_RB");
        assertEquals("RAMDUAL", ram_.getItemDef().getName());
        assertEquals("addr[3]", ram_.findPort("B").getNthPin(3).getNet().getName());
        assertEquals("RA_RB.A[3],RA_RB.B[3]", NetlistBuilder.pins(ram_.findPort("A").getNthPin(3).getNet()));
        assertEquals("ob", NetlistBuilder.nets(ram_, "OB"));

        Item wide4_ = new_.findItem("WAHAPLUSHB");
        assertEquals("WIDE4", wide4_.getItemDef().getName());
        assertEquals("VCC", wide4_.findPort("INITV").getNthPin(15).getNet().getName());
        assertEquals("GND", wide4_.findPort("INITV").getNthPin(14).getNet().getName());
        assertEquals("WIDE_VCC", NetlistBuilder.nets(wide4_, "ISWIDEAND"));
        assertEquals("VCC", new_.findItem("WIDE_VCC").getItemDef().getName());
    }

    @Test
    public void halfWhoseFbinIsNotDrivenReportsItsErrorAndIsNotKeptForTheNextRun() {
        NetlistBuilder old_ = new NetlistBuilder();
        old_.item("LUT4HA", "UA", "I/4", "FBIN/1", "O/1/out");
        try {
            old_.run();
            fail();
        } catch (CaeDRCExternalException e) {
            assertEquals("This HA Item's fbin port is unconnected : : UA", e.getMessage());
        }
        // A new builder and engine still merge a valid pair, so the failed UA half does not carry
        // into the next run.
        NetlistBuilder next_ = new NetlistBuilder();
        pair(next_, "LUT4", "V", "v");
        assertEquals("LUT4", next_.run().findItem("VAHAPLUSHB").getItemDef().getName());
    }
}
