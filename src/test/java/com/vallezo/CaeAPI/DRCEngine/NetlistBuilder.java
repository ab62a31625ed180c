package com.vallezo.CaeAPI.DRCEngine;

import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Builds an old netlist for the engine, and describes the nets of a netlist for checks. */
class NetlistBuilder
{
    final Netlist _netlist = new Netlist("top", StdItemDefTable.get());

    /** Adds an item; each port is "NAME/width" for an input or "NAME/width/out". */
    Item item(String iDef, String iName, String... iPorts) {
        Item item_ = new Item(StdItemDefTable.get().findItemDef(iDef), iName);
        for (String port_ : iPorts) {
            String[] parts_ = port_.split("/");
            item_.addPort(new Port(parts_[0], Integer.parseInt(parts_[1]), parts_.length > 2));
        }
        _netlist.addItem(item_);
        return item_;
    }

    /** Connects the whole port to the multinet of that name, made at the port's width. */
    NetlistBuilder wire(String iNet, Item iItem, String iPort) {
        Port port_ = iItem.findPort(iPort);
        Multinet multinet_ = _netlist.findMultinet(iNet);
        if (multinet_ == null) {
            multinet_ = new Multinet(iNet, port_.getWidth());
            _netlist.addMultinet(multinet_);
        }
        _netlist.connect(multinet_, port_);
        return this;
    }

    Netlist run() {
        return new CaeDRCEngine("exportDRC").run(_netlist);
    }

    /** The pins on a net, sorted, as "item.port" or "item.port[bit]". */
    static String pins(Net iNet) {
        List names_ = new ArrayList();
        for (int ii = 0; ii < iNet.getPinCount(); ii++) names_.add(iNet.getNthPin(ii).toString());
        Collections.sort(names_);
        return String.join(",", names_);
    }

    static String pins(Netlist iNetlist, String iNet) {
        Multinet multinet_ = iNetlist.findMultinet(iNet);
        return (multinet_ == null) ? null : pins(multinet_.getNthNet(0));
    }

    /** The nets on each pin of a port, as in "GND,VCC,a[1]". */
    static String nets(Item iItem, String iPort) {
        Port port_ = iItem.findPort(iPort);
        List names_ = new ArrayList();
        for (int ii = 0; ii < port_.getWidth(); ii++) names_.add(String.valueOf(port_.getNthPin(ii).getNet()));
        return String.join(",", names_);
    }
}
