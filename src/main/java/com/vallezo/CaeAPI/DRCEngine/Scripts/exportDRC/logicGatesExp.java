package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCExecute;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.PortDef;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.NetlistUtil;

import java.util.Date;

/**
 * Export rules for logic gates. MUXes are remapped by D-port width. BUF and INV are kept. Other
 * gates are split into items with one single-bit port per input.
 */
public class logicGatesExp extends CaeDRCEngineUtils
                           implements CaeDRCJavaExtension
{
    private static final String _SYM_MUX = "MUX";

    private static final String _PORT_D     = "D";

    private static final int _PORT_I_MIN = 2;
    private static final int _PORT_I_MAX = 5;
    private static final int _PORT_I_LIMIT = 9;

    private static final String _PORT_I     = "I";
    private static final String _PORT_O     = "O";

    /*
     * Error messages.
     */
    private static final String _illegalDPort =
                                "This MUX D port has an illegal number of Pins ";

    private static final String _missingDPort = "This MUX is missing its D Port " ;

    /**
     * Returns the mapped item. It returns null when the gate has been decomposed and iNewItem
     * deleted.
     */
    public Item drc(Netlist iNewNetlist,
                    Item  iOldItem,
                    Item  iNewItem,
                    CaeDRCOpcode iOpcode)
        throws CaeDRCInternalException
    {
        ItemDef   oldItemDef = iOldItem.getItemDef();
        ItemDef   newItemDef = iNewItem.getItemDef();

        String    oldItemDefName = oldItemDef.getName();
        String    newItemDefName = newItemDef.getName();

        /*
         * Special transformation of MUXES only
         */
        if (oldItemDefName.equalsIgnoreCase(_SYM_MUX)) {
            return _handleMUX(iNewNetlist, iOldItem, iNewItem, iOpcode);
        }

        // Move key information from the previous item to the
        // new item (which was just created using the StdItemDefTable,
        // from Item iOldItem to Item iNewItem).
        transferItemPorts(iOldItem, iNewItem, iNewItem.getItemDef());

        // Add iNewItem to the netlist, renaming any item that already
        // has its name; then move the nets.
        Item eItem = null;

        // If another item already has this name, that item is moved to a unique
        // "RENAMED_LOGIC_GATE" name so iNewItem keeps its own.
        if ((eItem = iNewNetlist.findItem(iNewItem.getName())) == null) {
            iNewNetlist.addItem(iNewItem);
        }
        else {
            String newName = NetlistUtil.createUniqueItemName(iNewNetlist, "RENAMED_LOGIC_GATE");
            iNewNetlist.renameItem(eItem, newName);
            iNewNetlist.addItem(iNewItem);
        }

        transferItemNets(iOldItem, iNewItem);

        Port IPort = iNewItem.findPort(_PORT_I);
        Port OPort = iNewItem.findPort(_PORT_O);
        if ((IPort == null) || (OPort == null)) return iNewItem;

        if (newItemDefName.equalsIgnoreCase("BUF") ||
            newItemDefName.equalsIgnoreCase("INV")) {
            return iNewItem;
        } else {

            // to decompose
            Item[] items = decomposeLogicGate(StdItemDefTable.get(), iNewItem);
            for (int ii = 0; ii < items.length; ii++)
                _expandItem(items[ii]);

            // The decomposed items replace iNewItem, so the caller gets null rather than an item.
            iNewNetlist.disconnectAndMarkAsDeleted(iNewItem);
            return null;

        } // else
    } // drc


    private void _expandItem(Item iItem)
    {
        ItemDef itemDef = iItem.getItemDef();
        String itemDefName = itemDef.getName();
        Netlist netlist = iItem.getNetlist();
        if (itemDefName.equalsIgnoreCase("BUF") ||
            itemDefName.equalsIgnoreCase("INV")) return;

        Port IPort = iItem.findPort(_PORT_I);
        Port OPort = iItem.findPort(_PORT_O);

        // Item def name with the input count, e.g. AND2
        itemDefName = itemDefName + IPort.getWidth() ;

        ItemDef newItemDef = StdItemDefTable.get().findItemDef(itemDefName);
        // This temporary name is used only until the rename at the end.
        String tempItemName = "I" + (new Date()).getTime();
        Item newItem = new Item(newItemDef, tempItemName);
        netlist.addItem(newItem);

        // One single-bit input port I0, I1, ... per pin of the I port
        for (int ii = 0; ii < IPort.getWidth(); ii++) {
            Pin oldIPin = IPort.getNthPin(ii);

            Port newPort = new Port("I" + ii, 1, false);
            newItem.addPort(newPort);

            Pin newPin = newPort.getNthPin(0);
            Net iNet = oldIPin.getNet();
            netlist.connect(newPin, iNet);
        }

        Port newOPort = new Port("O", 1, true);
        newItem.addPort(newOPort);

        Pin newOPin = newOPort.getNthPin(0);

        // Only pin 0 of O is carried over; O is treated as one bit.
        Pin oldOPin = OPort.getNthPin(0);
        Net oNet = oldOPin.getNet();
        netlist.connect(newOPin, oNet);

        // Keep the item name as before
        String newName = iItem.getName();
        // The old item is deleted first so its name is free for newItem.
        netlist.disconnectAndMarkAsDeleted(iItem);
        netlist.renameItem(newItem, newName);

    } // _expandItem



    /**
     * @param iNewNetlist - Netlist targeted for new macro
     * @param iOldItem - item supplied for export
     * @param iNewItem - mapped item as passed in from mapper
     * @param iOpcode
     * @return Item  new item transformed and registered in iNewNetlist
     *
     *  When mapping export MUXes, we need to catch illegal forms like
     * a missing D port or a D port with an illegal number of pins.
     */
    private Item _handleMUX(Netlist iNewNetlist, Item iOldItem,
                             Item iNewItem, CaeDRCOpcode iOpcode)
        throws CaeDRCInternalException
    {
        // Move key information from the previous item to the
        // new item (which was just created using the StdItemDefTable,
        // from Item iOldItem to Item iNewItem).
        transferItemPorts(iOldItem, iNewItem, iNewItem.getItemDef());

        Port      DPort = iNewItem.findPort(_PORT_D);
        // A width of -1 stands for an absent D port.
        int       DWidth = (DPort != null) ? DPort.getWidth() : -1;

        // We let the caller decide how they want to throw errors.
        //
        // Have a missing port?	 (No port means width == -1).
        if (DWidth == -1) {
            CaeDRCExecute.execute_throw(true, _missingDPort +
                                              " : " + iOldItem.getName(),
                                        iOldItem, null, null, null);
        }

        // Have a D port, but illegal number of pins?	Must be even and
        // at most 4.
        if (DWidth > 4 || (DWidth % 2) != 0) {
            // Only even D widths of at most 4 pass. For example, 3 and 6 are rejected.
            CaeDRCExecute.execute_throw(true, _illegalDPort +
                                              " : " + iOldItem.getName(),
                                        iOldItem, null, null, null);
        }

        // Now find the right MUX item def to use (i.e. MUX2, MUX4)
        ItemDefTable itemDefTable = StdItemDefTable.get();

        // Example: a 2-bit D selects "MUX2" and a 4-bit D selects "MUX4".
        String newItemDefName = _SYM_MUX + DWidth;

        // we are finding a MUX for our macro library, based on the width
        // of the D port
        ItemDef newItemDef = itemDefTable.findItemDef(newItemDefName);

        // Our newItem uses the item def found in the StdItemDefTable
        Item newMuxItem = new Item(newItemDef, iOldItem.getName());

        //
        // Add its ports
        //
        for (int ii = 0; ii < newItemDef.getPortDefCount(); ++ii) {
            PortDef  portDef = newItemDef.getNthPortDef(ii);
            // Every port is created one bit wide, with its direction taken from the PortDef.
            newMuxItem.addPort(new Port(portDef.getName(), 1, portDef.isOutput()));
        }

        // newMuxItem, named after iOldItem, is added in place of iNewItem before the nets are
        // moved onto it.
        iNewNetlist.addItem(newMuxItem);

        // This transfers so MUX has its nets
        transferItemNets(iOldItem, newMuxItem);

        return newMuxItem;

    } // _handleMUX
} // logicGatesExp
