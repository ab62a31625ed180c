package com.vallezo.NetlistUtil;

import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;

import java.util.ArrayList;
import java.util.List;

/**
 * Names in a netlist, bus names such as "foo[3]", and GO chains.
 */
public class NetlistUtil
{
    /**
     * iBase where no item holds it, else iBase_1, iBase_2, ... the first that is free.
     */
    public static String createUniqueItemName(Netlist iNetlist, String iBase) {
        String name_ = iBase;
        for (int ii = 1; iNetlist.findItem(name_) != null; ii++) {
            name_ = iBase + "_" + ii;
        }
        return name_;
    }

    /**
     * iBase where no multinet holds it, else iBase_1, iBase_2, ... the first that is free.
     */
    public static String createUniqueNetName(Netlist iNetlist, String iBase) {
        String name_ = iBase;
        for (int ii = 1; iNetlist.findMultinet(name_) != null; ii++) {
            name_ = iBase + "_" + ii;
        }
        return name_;
    }

    /**
     * "foo[3]" gives "foo"; a name with no index is given back as it is.
     */
    public static String getBusName(String iName) {
        int open_ = iName.lastIndexOf('[');
        return (open_ > 0 && iName.endsWith("]")) ? iName.substring(0, open_) : iName;
    }

    /**
     * "foo[3]" gives 3; -1 where the name has no number in brackets at its end.
     */
    public static int getBusIndex(String iName) {
        int open_ = iName.lastIndexOf('[');
        if (open_ <= 0 || !iName.endsWith("]")) {
            return -1;
        }
        try {
            return Integer.parseInt(iName.substring(open_ + 1, iName.length() - 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The nets of a GO chain: those on the ports of its first GOIN or GOOUT item, inputs first,
     * and on every GOIN or GOOUT item that they reach. The first is the chain's input, whichever
     * GO item of the chain is given.
     */
    public static Net[] getGoChain(Item iGoItem) {
        List nets_ = new ArrayList();
        List walked_ = new ArrayList();
        Item first_ = iGoItem;
        for (Item source_ = _getGoSource(first_); source_ != null && !walked_.contains(source_);
             source_ = _getGoSource(first_)) {
            walked_.add(first_);
            first_ = source_;
        }
        _addGoNets(first_, new ArrayList(), nets_);
        return (Net[])nets_.toArray(new Net[nets_.size()]);
    }

    /**
     * The GOIN or GOOUT item that drives an input of iItem, or null.
     */
    private static Item _getGoSource(Item iItem) {
        for (int ii = 0; ii < iItem.getPortCount(); ii++) {
            Port port_ = iItem.getNthPort(ii);
            for (int jj = 0; jj < port_.getWidth() && !port_.isOutputPort(); jj++) {
                Net net_ = port_.getNthPin(jj).getNet();
                Pin source_ = (net_ == null) ? null : net_.getSourcePin();
                if (source_ != null && _isGoItem(source_.getItem())) {
                    return source_.getItem();
                }
            }
        }
        return null;
    }

    private static boolean _isGoItem(Item iItem) {
        String type_ = iItem.getItemDef().getName();
        return type_.equalsIgnoreCase("GOIN") || type_.equalsIgnoreCase("GOOUT");
    }

    private static void _addGoNets(Item iItem, List iVisited, List iNets) {
        iVisited.add(iItem);
        for (int out_ = 0; out_ < 2; out_++) {
            for (int ii = 0; ii < iItem.getPortCount(); ii++) {
                Port port_ = iItem.getNthPort(ii);
                if (port_.isOutputPort() != (out_ == 1)) {
                    continue;
                }
                for (int jj = 0; jj < port_.getWidth(); jj++) {
                    Net net_ = port_.getNthPin(jj).getNet();
                    if (net_ == null || iNets.contains(net_)) {
                        continue;
                    }
                    iNets.add(net_);
                    for (int kk = 0; kk < net_.getPinCount(); kk++) {
                        Item next_ = net_.getNthPin(kk).getItem();
                        if (!iVisited.contains(next_) && _isGoItem(next_)) {
                            _addGoNets(next_, iVisited, iNets);
                        }
                    }
                }
            }
        }
    }
}
