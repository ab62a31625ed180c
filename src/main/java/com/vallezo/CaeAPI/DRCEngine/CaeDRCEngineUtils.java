package com.vallezo.CaeAPI.DRCEngine;

import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.PortDef;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Multinet;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.NetlistUtil;
import com.vallezo.Util.IntLiteral;

import java.util.ArrayList;
import java.util.List;

/**
 * What the DRC scripts share: moving ports, parameters and nets from an old item onto its new
 * one, tying ports to GND and VCC from hex values, and splitting wide logic gates.
 */
public class CaeDRCEngineUtils
{
    /*---------------------------------------*/
    /*         Ports, nets, parameters       */
    /*---------------------------------------*/

    /**
     * Copies the old item's parameters, and each of its ports that the new item lacks, with the
     * direction that iItemDef gives the port where it defines it.
     */
    public void transferItemPorts(Item iOldItem, Item iNewItem, ItemDef iItemDef) {
        iNewItem.getParameters().putAll(iOldItem.getParameters());
        for (int ii = 0; ii < iOldItem.getPortCount(); ii++) {
            Port oldPort_ = iOldItem.getNthPort(ii);
            if (iNewItem.findPort(oldPort_.getSimpleName()) != null) {
                continue;
            }
            PortDef portDef_ = (iItemDef == null) ? null : iItemDef.findPortDef(oldPort_.getSimpleName());
            boolean isOutput_ = (portDef_ != null) ? portDef_.isOutput() : oldPort_.isOutputPort();
            iNewItem.addPort(new Port(oldPort_.getSimpleName(), oldPort_.getWidth(), isOutput_));
        }
    }

    /**
     * Connects each bit of the new item's ports to the net of the new netlist that stands for the
     * old net on the same bit of the same-named old port. Where the new item has no port of that
     * name, bit n goes to the one-bit port named with n added (D[1] to D1).
     */
    public void transferItemNets(Item iOldItem, Item iNewItem) {
        for (int ii = 0; ii < iOldItem.getPortCount(); ii++) {
            Port oldPort_ = iOldItem.getNthPort(ii);
            Port newPort_ = iNewItem.findPort(oldPort_.getSimpleName());
            for (int bit_ = 0; bit_ < oldPort_.getWidth(); bit_++) {
                Pin newPin_ = (newPort_ != null) ? newPort_.getPinAtBit(bit_) : null;
                if (newPort_ == null) {
                    Port bitPort_ = iNewItem.findPort(oldPort_.getSimpleName() + bit_);
                    newPin_ = (bitPort_ != null) ? bitPort_.getPinAtBit(0) : null;
                }
                if (newPin_ != null) {
                    transferPinNets(oldPort_.getNthPin(bit_), newPin_);
                }
            }
        }
    }

    /**
     * The same for a list of ports of the old netlist, each onto the new item's port of its name.
     */
    public void transferItemNets(Port[] iOldPorts, Item iNewItem) {
        for (int ii = 0; ii < iOldPorts.length; ii++) {
            Port newPort_ = iNewItem.findPort(iOldPorts[ii].getSimpleName());
            if (newPort_ != null) {
                transferPortNets(iOldPorts[ii], newPort_);
            }
        }
    }

    /**
     * Connects each pin of iTo to the net in its netlist that stands for the net on the same bit
     * of iFrom.
     */
    public void transferPortNets(Port iFrom, Port iTo) {
        for (int ii = 0; ii < iFrom.getWidth() && ii < iTo.getWidth(); ii++) {
            transferPinNets(iFrom.getNthPin(ii), iTo.getNthPin(ii));
        }
    }

    /**
     * Connects iTo to the net of its own netlist that has the name and bit of iFrom's net,
     * creating or widening the multinet where needed; GND and VCC go to that netlist's GND and VCC.
     */
    public void transferPinNets(Pin iFrom, Pin iTo) {
        Net oldNet_ = iFrom.getNet();
        Netlist netlist_ = iTo.getItem().getNetlist();

        if (oldNet_ == null || netlist_ == null) {
            return;
        }
        if (oldNet_.isGndNet() || oldNet_.isVccNet()) {
            netlist_.connect(iTo, oldNet_.isGndNet() ? netlist_.getGndNet() : netlist_.getVccNet());
            return;
        }
        Multinet oldMultinet_ = oldNet_.getMultinet();
        Multinet multinet_ = netlist_.findMultinet(oldMultinet_.getName());
        if (multinet_ == null) {
            int lsb_ = oldMultinet_.getNthNet(0).getBit();
            multinet_ = oldMultinet_.isScalar() ? new Multinet(oldMultinet_.getName(), (Integer)null)
                : new Multinet(oldMultinet_.getName(), lsb_ + oldMultinet_.getWidth() - 1, lsb_);
            multinet_.setIsNetlistInput(oldMultinet_.isNetlistInput());
            multinet_.setIsNetlistOutput(oldMultinet_.isNetlistOutput());
            netlist_.addMultinet(multinet_);
        }
        if (multinet_.getNetAtBit(oldNet_.getBit()) == null) {
            netlist_.expandMultinetRangeToInclude(multinet_, oldNet_.getBit());
        }
        netlist_.connect(iTo, multinet_.getNetAtBit(oldNet_.getBit()));
    }

    /**
     * Creates a net of the ports' width and connects both ports to it, bit by bit.
     */
    public void connectPortToPort(Port iPortA, Port iPortB, Netlist iNetlist) {
        String name_ = NetlistUtil.createUniqueNetName(iNetlist,
                           iPortA.getItem().getName() + "_" + iPortA.getSimpleName());
        Multinet multinet_ = new Multinet(name_, iPortA.getWidth());
        iNetlist.addMultinet(multinet_);
        iNetlist.connect(multinet_, iPortA);
        iNetlist.connect(multinet_, iPortB);
    }

    /**
     * Adds the port's name to the item's INOUTPORTS parameter, a list separated by commas.
     */
    public void addInOutPortsParameter(Item iItem, String iPortName) {
        String ports_ = iItem.getParameter(_PARAM_INOUTPORTS);
        if (ports_ == null || ports_.length() == 0) {
            iItem.setParameter(_PARAM_INOUTPORTS, iPortName);
        } else if (!("," + ports_ + ",").toUpperCase().contains("," + iPortName.toUpperCase() + ",")) {
            iItem.setParameter(_PARAM_INOUTPORTS, ports_ + "," + iPortName);
        }
    }

    /**
     * True for a name that may be one bit of a bus, such as "foo.bar[3]".
     */
    public boolean isPossibleMultiNet(String iName) {
        return iName.indexOf('[') > 0 && iName.endsWith("]");
    }

    /*---------------------------------------*/
    /*            Constant values            */
    /*---------------------------------------*/

    /**
     * The GND and VCC nets of a hex value, 4 a digit, net n for bit n of the value. A leading 0x
     * is allowed.
     */
    public static Net[] hexStringToPwrNets(Netlist iNetlist, String iHexString) {
        String hex_ = _stripHexPrefix(iHexString);
        Net[] nets_ = new Net[hex_.length() * 4];

        for (int ii = 0; ii < hex_.length(); ii++) {
            int digit_ = Character.digit(hex_.charAt(hex_.length() - 1 - ii), 16);
            if (digit_ < 0) {
                throw new NumberFormatException("Illegal hex string " + iHexString);
            }
            for (int bit_ = 0; bit_ < 4; bit_++) {
                nets_[ii * 4 + bit_] = (((digit_ >> bit_) & 1) == 1) ? iNetlist.getVccNet() : iNetlist.getGndNet();
            }
        }
        return nets_;
    }

    public void connectPwrNetsToPort(Port iPort, Net[] iNets) {
        connectPwrNetsToPort(iPort, iNets, iPort.getItem().getNetlist());
    }

    /**
     * Connects bit n of the port to net n, for the bits that both have.
     */
    public void connectPwrNetsToPort(Port iPort, Net[] iNets, Netlist iNetlist) {
        for (int ii = 0; ii < iPort.getWidth() && ii < iNets.length; ii++) {
            iNetlist.connect(iPort.getNthPin(ii), iNets[ii]);
        }
    }

    /**
     * The value of an INITV parameter: hex digits, with or without 0x.
     */
    public long getInitvValue(String iInitv) {
        return Long.parseLong(_stripHexPrefix(iInitv.trim()), 16);
    }

    /**
     * One HEX item a digit, most significant first, each driving its value on a new 4-bit net
     * from its output O; the items are named from iBaseName and added to the netlist.
     */
    public Item[] hexStringToItems(Netlist iNetlist, String iHexString, String iBaseName) {
        String hex_ = _stripHexPrefix(iHexString).toUpperCase();
        Item[] items_ = new Item[hex_.length()];

        for (int ii = 0; ii < items_.length; ii++) {
            items_[ii] = new Item(StdItemDefTable.get().findItemDef(_SYM_HEX),
                                  NetlistUtil.createUniqueItemName(iNetlist, iBaseName + "_" + _SYM_HEX));
            items_[ii].setParameter(_PARAM_VALUE, hex_.substring(ii, ii + 1));
            Port out_ = new Port("O", 4, true);
            items_[ii].addPort(out_);
            iNetlist.addItem(items_[ii]);
            Multinet multinet_ = new Multinet(NetlistUtil.createUniqueNetName(iNetlist, items_[ii].getName()), 4);
            iNetlist.addMultinet(multinet_);
            iNetlist.connect(multinet_, out_);
        }
        return items_;
    }

    /**
     * Connects the port, from bit 0, to the nets of the HEX items, least significant item first;
     * bits beyond the items go to GND.
     */
    public void connectHexItemsToPort(Port iPort, Item[] iHexItems, Netlist iNetlist) {
        for (int bit_ = 0; bit_ < iPort.getWidth(); bit_++) {
            int item_ = iHexItems.length - 1 - bit_ / 4;
            Net net_ = (item_ >= 0) ? iHexItems[item_].findPort("O").getNthPin(bit_ % 4).getNet()
                                    : iNetlist.getGndNet();
            iNetlist.connect(iPort.getNthPin(bit_), net_);
        }
    }

    /**
     * The truth table of a LUT equation over iNumInputs inputs, as hex: bit n is the equation's
     * value where input k is bit k of n. Inputs are I0, I1, ... or A, B, ...; operators are ~ and !
     * (not), & and * (and), ^ (xor), | and + (or), by falling precedence, with parentheses and the
     * constants 0 and 1.
     */
    public String eqnToHexString(String iEqn, int iNumInputs) throws CaeDRCExternalException {
        long table_ = 0;
        for (int row_ = 0; row_ < (1 << iNumInputs); row_++) {
            _Eqn eqn_ = new _Eqn(iEqn, row_, iNumInputs);
            if (eqn_.parse()) {
                table_ |= (1L << row_);
            }
        }
        return IntLiteral.toHexString(table_, Math.max(1, (1 << iNumInputs) / 4));
    }

    /** Evaluates an equation for one row of the truth table. */
    private static class _Eqn
    {
        _Eqn(String iText, int iRow, int iNumInputs) {
            _text = iText.replaceAll("\\s", "").toUpperCase();
            _row = iRow;
            _numInputs = iNumInputs;
        }

        boolean parse() {
            boolean value_ = _or();
            if (_pos != _text.length()) {
                _error();
            }
            return value_;
        }

        private boolean _or() {
            boolean value_ = _xor();
            while (_take('|') || _take('+')) {
                value_ = _xor() | value_;
            }
            return value_;
        }

        private boolean _xor() {
            boolean value_ = _and();
            while (_take('^')) {
                value_ ^= _and();
            }
            return value_;
        }

        private boolean _and() {
            boolean value_ = _not();
            while (_take('&') || _take('*')) {
                value_ = _not() & value_;
            }
            return value_;
        }

        private boolean _not() {
            if (_take('~') || _take('!')) {
                return !_not();
            }
            if (_take('(')) {
                boolean value_ = _or();
                if (!_take(')')) {
                    _error();
                }
                return value_;
            }
            if (_take('0') || _take('1')) {
                return _text.charAt(_pos - 1) == '1';
            }
            int input_ = -1;
            if (_take('I')) {
                int start_ = _pos;
                while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos))) {
                    _pos++;
                }
                input_ = (_pos > start_) ? Integer.parseInt(_text.substring(start_, _pos)) : -1;
            } else if (_pos < _text.length() && _text.charAt(_pos) >= 'A' && _text.charAt(_pos) <= 'H') {
                input_ = _text.charAt(_pos++) - 'A';
            }
            if (input_ < 0 || input_ >= _numInputs) {
                _error();
            }
            return ((_row >> input_) & 1) == 1;
        }

        private boolean _take(char iChar) {
            if (_pos < _text.length() && _text.charAt(_pos) == iChar) {
                _pos++;
                return true;
            }
            return false;
        }

        private void _error() {
            throw new CaeDRCExternalException("Illegal equation " + _text + " at " + (_pos + 1));
        }

        private String _text;
        private int    _row;
        private int    _numInputs;
        private int    _pos = 0;
    }

    /*---------------------------------------*/
    /*              Logic gates              */
    /*---------------------------------------*/

    /**
     * Splits a gate whose I port is wider than 5 bits into a tree of gates of 2 to 5 inputs, in
     * the same netlist and on the same nets: the inner gates of an inverting gate (NAND, NOR, XNOR)
     * are of the plain type. The gate that drives O takes the item's name, and the item itself is
     * left for the caller to delete. A gate of 5 inputs or fewer is given back as it is.
     */
    public Item[] decomposeLogicGate(ItemDefTable iItemDefTable, Item iItem) {
        Port iPort_ = iItem.findPort("I");
        Port oPort_ = iItem.findPort("O");
        int inputs_ = iPort_.getWidth();

        if (inputs_ <= _MAX_INPUTS) {
            return new Item[] {iItem};
        }
        Netlist netlist_ = iItem.getNetlist();
        String name_ = iItem.getName();
        String defName_ = iItem.getItemDef().getName().toUpperCase();
        ItemDef innerDef_ = iItemDefTable.findItemDef(defName_.equals("NAND") ? "AND" :
                                                      defName_.equals("NOR") ? "OR" :
                                                      defName_.equals("XNOR") ? "XOR" : defName_);
        netlist_.renameItem(iItem, NetlistUtil.createUniqueItemName(netlist_, name_ + "_DECOMPOSED"));

        int groups_ = (inputs_ + _MAX_INPUTS - 1) / _MAX_INPUTS;
        Item top_ = _gate(netlist_, iItem.getItemDef(), name_, groups_);
        netlist_.connect(top_.findPort("O").getNthPin(0), oPort_.getNthPin(0).getNet());

        List items_ = new ArrayList();
        for (int group_ = 0, bit_ = 0; group_ < groups_; group_++) {
            int width_ = inputs_ / groups_ + ((group_ < inputs_ % groups_) ? 1 : 0);
            Item inner_ = _gate(netlist_, innerDef_, NetlistUtil.createUniqueItemName(netlist_, name_ + "_D"), width_);
            for (int ii = 0; ii < width_; ii++, bit_++) {
                Net net_ = iPort_.getNthPin(bit_).getNet();
                if (net_ != null) {
                    netlist_.connect(inner_.findPort("I").getNthPin(ii), net_);
                }
            }
            Multinet out_ = new Multinet(NetlistUtil.createUniqueNetName(netlist_, inner_.getName() + "_O"), (Integer)null);
            netlist_.addMultinet(out_);
            netlist_.connect(inner_.findPort("O").getNthPin(0), out_.getNthNet(0));
            netlist_.connect(top_.findPort("I").getNthPin(group_), out_.getNthNet(0));
            items_.add(inner_);
        }
        Item[] topItems_ = decomposeLogicGate(iItemDefTable, top_);
        if (topItems_[0] != top_) {
            netlist_.disconnectAndMarkAsDeleted(top_);
        }
        for (int ii = 0; ii < topItems_.length; ii++) {
            items_.add(topItems_[ii]);
        }
        return (Item[])items_.toArray(new Item[items_.size()]);
    }

    private Item _gate(Netlist iNetlist, ItemDef iItemDef, String iName, int iInputs) {
        Item gate_ = new Item(iItemDef, iName);
        gate_.addPort(new Port("I", iInputs, false));
        gate_.addPort(new Port("O", 1, true));
        iNetlist.addItem(gate_);
        return gate_;
    }

    /**
     * Replaces a gate of definition DEF with an I port of n bits by a DEFn gate (AND2, ...) of
     * one-bit inputs I0..In-1 and output O on the same nets, under the same name; BUF and INV stay.
     */
    public Item expandLogicGate(Item iItem) {
        String defName_ = iItem.getItemDef().getName();
        Port iPort_ = iItem.findPort("I");
        Port oPort_ = iItem.findPort("O");

        if (defName_.equalsIgnoreCase("BUF") || defName_.equalsIgnoreCase("INV") || iPort_ == null || oPort_ == null) {
            return iItem;
        }
        Netlist netlist_ = iItem.getNetlist();
        Item newItem_ = new Item(StdItemDefTable.get().findItemDef(defName_ + iPort_.getWidth()),
                                 NetlistUtil.createUniqueItemName(netlist_, iItem.getName() + "_EXPANDED"));
        netlist_.addItem(newItem_);
        for (int ii = 0; ii < iPort_.getWidth(); ii++) {
            Port newPort_ = new Port("I" + ii, 1, false);
            newItem_.addPort(newPort_);
            if (iPort_.getNthPin(ii).getNet() != null) {
                netlist_.connect(newPort_.getNthPin(0), iPort_.getNthPin(ii).getNet());
            }
        }
        Port newOPort_ = new Port("O", 1, true);
        newItem_.addPort(newOPort_);
        if (oPort_.getNthPin(0).getNet() != null) {
            netlist_.connect(newOPort_.getNthPin(0), oPort_.getNthPin(0).getNet());
        }
        String name_ = iItem.getName();
        netlist_.disconnectAndMarkAsDeleted(iItem);
        netlist_.renameItem(newItem_, name_);
        return newItem_;
    }

    private static String _stripHexPrefix(String iHex) {
        return iHex.toLowerCase().startsWith("0x") ? iHex.substring(2) : iHex;
    }

    private static final int    _MAX_INPUTS        = 5;
    private static final String _SYM_HEX           = "HEX";
    private static final String _PARAM_VALUE       = "VALUE";
    private static final String _PARAM_INOUTPORTS  = "INOUTPORTS";
}
