/*
 * Checks how IO items become pad items. The connected ports pick the pad type, NAME becomes a NAME
 * port on a net of that name, and that net is marked as a netlist input, output or both. The pad
 * helper names each wired net from the item and port in lower case, for example p1_i. System.out
 * is swapped for a buffer during the run so the name-clash warning can be checked, and the finally
 * block restores it even if the run throws.
 */
package com.vallezo.CaeAPI.DRCEngine;

import static org.junit.Assert.*;

import com.vallezo.Netlist.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class IoExpTest
{
    private Item pad(NetlistBuilder iOld, String iName, String iNameParam, String... iPorts) {
        Item item_ = iOld.item("IO", iName, "O/1", "I/1/out", "OE/1", "IE/1");
        if (iNameParam != null) item_.setParameter("NAME", iNameParam);
        for (String port_ : iPorts) iOld.wire(iName.toLowerCase() + "_" + port_.toLowerCase(), item_, port_);
        return item_;
    }

    @Test
    public void ioItemsBecomePadsWithTheirNameNets() {
        NetlistBuilder old_ = new NetlistBuilder();
        pad(old_, "P1", "D[3]", "I");
        pad(old_, "P2", "D[0]", "I");
        // Without a NAME, the pad's net is named after the item, here P3.
        pad(old_, "P3", null, "O", "OE");
        pad(old_, "P4", "io", "O", "I", "OE");
        pad(old_, "P5", "p1_i", "O");
        pad(old_, "P6", null, "I", "IE");
        pad(old_, "P7", "EB[0]", "I");
        pad(old_, "P8", "EB[1]", "I", "IE");
        pad(old_, "P9", "FB[0]", "I");
        pad(old_, "P10", "FB[1]", "O");

        PrintStream out_ = System.out;
        ByteArrayOutputStream buf_ = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf_, true));
        Netlist new_;
        try {
            new_ = old_.run();
        } finally {
            System.setOut(out_);
        }

        Item p1_ = new_.findItem("PAD_P1");
        assertEquals("PAD_IN", p1_.getItemDef().getName());
        assertEquals("D[3]", NetlistBuilder.nets(p1_, "NAME"));
        assertEquals("p1_i", NetlistBuilder.nets(p1_, "I"));
        Multinet bus_ = new_.findMultinet("D");
        // D[3] and D[0] merge into one bus of width 4, and bit 0 reaches only P2's NAME pin.
        assertEquals(4, bus_.getWidth());
        assertTrue(bus_.isNetlistInput());
        assertEquals("PAD_P2.NAME", NetlistBuilder.pins(bus_.getNetAtBit(0)));

        Item p3_ = new_.findItem("PAD_P3");
        assertEquals("PAD_OE", p3_.getItemDef().getName());
        assertTrue(new_.findMultinet("P3").isNetlistOutput());
        Item p4_ = new_.findItem("PAD_P4");
        assertEquals("PAD", p4_.getItemDef().getName());
        assertEquals("NAME", p4_.getParameter("INOUTPORTS"));
        assertTrue(new_.findMultinet("io").isNetlistInput() && new_.findMultinet("io").isNetlistOutput());

        assertEquals("PAD_OUT", new_.findItem("PAD_P5").getItemDef().getName());
        assertEquals("PAD_P5.NAME", NetlistBuilder.pins(new_, "PAD_p1_i"));
        assertTrue(buf_.toString().contains("Warning on P5: Net Name: [p1_i]"));

        assertTrue(new_.findMultinet("P6").isNetlistInput() && !new_.findMultinet("P6").isNetlistOutput());
        Multinet eb_ = new_.findMultinet("EB");
        assertEquals("EB[1:0]", eb_.toString());
        assertTrue(eb_.isNetlistInput() && !eb_.isNetlistOutput());
        assertEquals("FB[0]", NetlistBuilder.nets(new_.findItem("PAD_P9"), "NAME"));
        assertTrue(new_.findMultinet("FB[0]").isNetlistInput());
        // FB[0] and FB[1] stay separate multinets, one an input and one an output, while EB[0] and
        // EB[1], both inputs, form EB[1:0].
        assertEquals("FB[1]", new_.findMultinet("FB[1]").toString());
        assertTrue(new_.findMultinet("FB[1]").isNetlistOutput());
    }
}
