/*
 * Converts each I/O pad item of an old netlist into one of six pad kinds in a new netlist, chosen
 * by which of its O, I, OE and IE ports are connected, and later gives each converted pad a NAME
 * net. drc runs once per item. It builds the pad and copies the old item's name, parameters, ports
 * and nets. Any pad whose NAME port is still unconnected is queued in a static list, and the class
 * is registered for a post-DRC pass. postDRC then finds or creates a one-bit net or bus bit for
 * each queued pad, renames it with a PAD_ prefix and records a transform back to its old item.
 * That pass reads the old netlist cached by drc, so drc must run first.
 */
package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.Aspects.LogicAspects;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCExecute;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.Exceptions.CaeException;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Instances act both as the per-item DRC hook and as the post-DRC callback that _addToNamePortList
 * registers; the queue and the cached old netlist are static, so all instances share them.
 */
public class ioExp 
    extends CaeDRCEngineUtils 
    implements CaeDRCJavaExtension {

    /**
     * Set from the first old item drc sees and read by _connectNamePort to find each pad's
     * original item; postDRC and postDRCClear set it back to null so the next run caches it again.
     */
    private static Netlist          _oldNetlist = null;
    /**
     * Pads whose NAME port stayed unconnected after conversion, added without duplicates by
     * _addToNamePortList, consumed in insertion order by postDRC and emptied only by postDRCClear.
     */
    private static Vector           _padsToMakeNamePortsFor = new Vector();
    
    private HashMap                _oldPadNames = new HashMap();
    
    private String                  _incorrectPadCfgError = 
        "This io pad has an illegal\n" + 
        "set of ports. Cannot determine configuration";

    /**
     * Appended to the net-name clash reports made in _findCorrectNameNet; each report is followed
     * by prefixing the clashing name with PAD_.
     */
    private String                  _incorrectPadNameWarning =
            "This IO pad's name NAME port, conflicts with " +
            System.getProperty("line.separator") +
            "an existing Net. The IO port created " +
            System.getProperty("line.separator") + 
            "for the module will have a PAD_ prefix " +
            " added to it.";                                 
    
    /**
     * Item type names, always compared case-insensitively; the three pull types are the only
     * non-pad items _checkIsLegalNameBus accepts on a NAME bus.
     */
    private static final String _SYM_PULLLOW   = "PULLLOW";
    private static final String _SYM_PULLHIGH  = "PULLHIGH";
    private static final String _SYM_PULLFOLLOW= "PULLFOLLOW";
    private static final String _SYM_PAD       = "PAD";
    private static final String _SYM_PAD_IN    = "PAD_IN";
    private static final String _SYM_PAD_OUT   = "PAD_OUT";
    private static final String _SYM_PAD_OE    = "PAD_OE";
    private static final String _SYM_PAD_IE    = "PAD_IE";
    private static final String _SYM_PAD_IOE   = "PAD_IOE";
    
    private static final String _PORT_O        = "O";
    private static final String _PORT_I        = "I";
    private static final String _PORT_IE       = "IE";
    private static final String _PORT_OE       = "OE";
    /**
     * NAME is both a port name and the parameter that holds the net name a pad's NAME pin should
     * join.
     */
    private static final String _PORT_NAME     = "NAME";
    private static final String _PARM_NAME     = "NAME";
    
    /**
     * One bit per connected port of the old item; drc ORs them into a mask that picks the pad
     * kind.
     */
    private static final int _HAS_I_PIN  = 1;
    private static final int _HAS_O_PIN  = 2;
    private static final int _HAS_IE_PIN = 4;
    private static final int _HAS_OE_PIN = 8;
    
    /**
     * Masks matched in drc: PAD_IN is 1, PAD_OUT 2, PAD_IE 1|4 = 5, PAD_OE 2|8 = 10, PAD_IOE 15,
     * and PAD is O, OE and I, 2|8|1 = 11.
     */
    private static final int _IS_PAD_IN  = _HAS_I_PIN;
    private static final int _IS_PAD_OUT = _HAS_O_PIN;
    private static final int _IS_PAD_OE  = _HAS_O_PIN  | _HAS_OE_PIN;
    private static final int _IS_PAD_IE  = _HAS_I_PIN  | _HAS_IE_PIN;
    private static final int _IS_PAD_IOE = _HAS_I_PIN  | _HAS_O_PIN | 
                                           _HAS_IE_PIN | _HAS_OE_PIN;
    private static final int _IS_PAD     = _HAS_O_PIN  | _HAS_OE_PIN | _HAS_I_PIN;

    /**
     * Returns the replacement pad for iOldItem, built in iNewNetlist; iNewItem and iOpcode are not
     * read. A port counts only if it exists on the old item and is connected, so an old item with
     * O connected and OE present but unconnected becomes a PAD_OUT.
     */
    public Item drc(
            Netlist             iNewNetlist, 
            Item                iOldItem, 
            Item                iNewItem, 
            CaeDRCOpcode        iOpcode) 
            throws CaeDRCExternalException, CaeDRCInternalException {
        
        boolean hasO_           = false;                                                    
        boolean hasI_           = false;
        boolean hasOE_          = false;
        boolean hasIE_          = false;
        Port    portO_          = null;
        Port    portI_          = null;
        Port    portOE_         = null;
        Port    portIE_         = null;
        
        // Only the first call in a run stores the old netlist; later calls keep it until postDRC
        // or postDRCClear clears it.
        if (_oldNetlist == null) {
            _oldNetlist = iOldItem.getNetlist();
        }
        
        
        // Each assignment stores the port and tests it at once; a null from findPort
        // short-circuits before isConnected is called.
        hasO_ = (portO_ = iOldItem.findPort(_PORT_O)) != null &&
                 portO_.isConnected();
        
        hasI_ = (portI_ = iOldItem.findPort(_PORT_I)) != null &&
                 portI_.isConnected();
                 
        hasOE_= (portOE_= iOldItem.findPort(_PORT_OE)) != null &&
                 portOE_.isConnected();

        hasIE_= (portIE_= iOldItem.findPort(_PORT_IE)) != null &&
                 portIE_.isConnected();

        int whatPadAmI_ = 0;
        
        whatPadAmI_ |= (hasI_ ? _HAS_I_PIN : 0);
        whatPadAmI_ |= (hasO_ ? _HAS_O_PIN : 0);
        whatPadAmI_ |= (hasOE_? _HAS_OE_PIN : 0);
        whatPadAmI_ |= (hasIE_? _HAS_IE_PIN : 0);
        
        Item padItem_ = null;
        
        switch (whatPadAmI_) {
        case _IS_PAD_IN :
            padItem_ = _createPAD_IN(iOldItem, iNewNetlist);
            break;
        case _IS_PAD_OUT :
            padItem_ = _createPAD_OUT(iOldItem, iNewNetlist);
            break;
        case _IS_PAD_IOE :
            padItem_ = _createPAD_IOE(iOldItem, iNewNetlist);
            break;
        case _IS_PAD_OE :
            padItem_ = _createPAD_OE(iOldItem, iNewNetlist);
            break;
        case _IS_PAD_IE :
            padItem_ = _createPAD_IE(iOldItem, iNewNetlist);
            break;
        case _IS_PAD :
            padItem_ = _createPAD(iOldItem, iNewNetlist);
            break;
        // Masks with no case of their own, such as O plus I = 3 or 0 when nothing is connected,
        // are also built as a full PAD.
        default :
            padItem_ = _createPAD(iOldItem, iNewNetlist);
            break;
        }
        
        return padItem_;
        
    }
    
    
    /**
     * Builds a PAD with O, I, OE and NAME ports. If the old item's O and OE ports both lie on
     * ground nets, it instead removes those two ports from the old item and returns a PAD_IN. Only
     * pin 0 of each port is tested, and the ground test applies only when both ports, both pins
     * and both nets are non-null.
     */
    private Item _createPAD(
            Item            iOldItem,
            Netlist         iNetlist) {

        ItemDefTable    itemDefTable_= StdItemDefTable.get();
        ItemDef         itemDef_   = itemDefTable_.findItemDef(_SYM_PAD);
        Port            OPort_     = null;
        Port            IPort_     = null;
        Port            OEPort_    = null;
        Port            namePort_  = null;
        Item            padItem_   = null;
        
        Port oldOPort_  = iOldItem.findPort(_PORT_O);
        Port oldOEPort_ = iOldItem.findPort(_PORT_OE);
        
        // an output pad whose O and OE are both tied to ground is really an input pad
        if (oldOPort_ != null && oldOEPort_ != null) {
            Pin oldOPin_ = oldOPort_.getNthPin(0);
            Pin oldOEPin_ = oldOEPort_.getNthPin(0);
            
            if (oldOPin_ != null && oldOEPin_ != null) {
                Net oldOPinNet_ = oldOPin_.getNet();
                Net oldOEPinNet_ = oldOEPin_.getNet();
                
                if (oldOPinNet_ != null && oldOEPinNet_ != null) {
                    if (oldOPinNet_.isGndNet() && oldOEPinNet_.isGndNet()) {
                        // The ports are removed from the old item before _createPAD_IN copies that
                        // item's ports and nets.
                        iOldItem.disconnectAndMarkAsDeleted(oldOPort_);
                        iOldItem.disconnectAndMarkAsDeleted(oldOEPort_);
                        return _createPAD_IN(iOldItem, iNetlist);
                    }
                    
                }
            }
        }

        
        OPort_     = new Port(_PORT_O, 1, false);
        IPort_     = new Port(_PORT_I, 1, true);
        OEPort_    = new Port(_PORT_OE, 1, false);
        namePort_  = new Port(_PORT_NAME, 1, true);
        
        // The pad keeps the old item's name for now; _connectNamePort renames it only if it is
        // queued.
        padItem_   = new Item(itemDef_, iOldItem.getName());
        
        padItem_.setParameters(iOldItem.getParameters());
        
        padItem_.addPort(OPort_);
        padItem_.addPort(IPort_);
        padItem_.addPort(OEPort_);
        padItem_.addPort(namePort_);
        
        transferItemPorts(iOldItem, padItem_, itemDef_);
        
        // The pad joins the new netlist before its nets are transferred, and namePort_ is tested
        // only after that transfer, since the transfer can connect it.
        iNetlist.addItem(padItem_);
        
        transferItemNets(iOldItem, padItem_);
        
        // A NAME port already wired from the old item needs no post-DRC work.
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        // Second chance: the inherited helper is given the NAME parameter and may connect the NAME
        // port, which would make queueing unnecessary.
        addInOutPortsParameter(padItem_, _PARM_NAME);
        
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        // Still unconnected, so postDRC must create and connect a NAME net for it.
        _addToNamePortList(padItem_);
        
        return padItem_;
        
    }
    
    private Item _createPAD_IN(
            Item            iOldItem, 
            Netlist         iNetlist) {
            
        ItemDefTable    itemDefTable_= StdItemDefTable.get();
        ItemDef         itemDef_   = itemDefTable_.findItemDef(_SYM_PAD_IN);
        Port            IPort_     = null;
        Port            namePort_  = null;
        Item            padItem_   = null;
        
        IPort_     = new Port(_PORT_I, 1, true);
        namePort_  = new Port(_PORT_NAME, 1, false);
        
        padItem_   = new Item(itemDef_, iOldItem.getName());
        
        padItem_.setParameters(iOldItem.getParameters());
        
        padItem_.addPort(IPort_);
        padItem_.addPort(namePort_);
        
        transferItemPorts(iOldItem, padItem_, itemDef_);
        
        iNetlist.addItem(padItem_);
        
        transferItemNets(iOldItem, padItem_);
        
        // O and OE were not added here, so if found they came in through transferItemPorts; they
        // are removed after the nets are transferred.
        Port OPort_  = padItem_.findPort(_PORT_O);
        Port OEPort_ = padItem_.findPort(_PORT_OE);
        
        if (OPort_  != null) padItem_.disconnectAndMarkAsDeleted(OPort_);
        if (OEPort_ != null) padItem_.disconnectAndMarkAsDeleted(OEPort_);
        
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        _addToNamePortList(padItem_);
        
        return padItem_;
        
    }
    
    /**
     * Builds a PAD_OUT with O and NAME ports; it passes the definition read back from the new item
     * to transferItemPorts, while the other builders pass the definition they looked up.
     */
    private Item _createPAD_OUT(
            Item            iOldItem,
            Netlist         iNetlist) {

        ItemDefTable    itemDefTable_= StdItemDefTable.get();
        ItemDef         itemDef_   = itemDefTable_.findItemDef(_SYM_PAD_OUT);
        Port            OPort_     = null;
        Port            namePort_  = null;
        Item            padItem_   = null;
        
        OPort_     = new Port(_PORT_O, 1, false);
        namePort_  = new Port(_PORT_NAME, 1, true);
        
        padItem_   = new Item(itemDef_, iOldItem.getName());
        
        padItem_.setParameters(iOldItem.getParameters());
        
        padItem_.addPort(OPort_);
        padItem_.addPort(namePort_);
        
        transferItemPorts(iOldItem, padItem_, padItem_.getItemDef());
        
        iNetlist.addItem(padItem_);
        
        transferItemNets(iOldItem, padItem_);
        
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        _addToNamePortList(padItem_);
        
        return padItem_;
        
    }
    
    /**
     * Builds a PAD_OE with O, OE and NAME ports and queues it when NAME stays unconnected, as
     * _createPAD_IN does, but without stripping ports.
     */
    private Item _createPAD_OE(
            Item                iOldItem,
            Netlist             iNetlist) {

        ItemDefTable        itemDefTable_= StdItemDefTable.get();
        ItemDef             itemDef_   = itemDefTable_.findItemDef(_SYM_PAD_OE);
        Port                OPort_     = null;
        Port                OEPort_    = null;
        Port                namePort_  = null;
        Item                padItem_   = null;
        
        OPort_     = new Port(_PORT_O, 1, false);
        OEPort_    = new Port(_PORT_OE, 1, false);
        namePort_  = new Port(_PORT_NAME, 1, true);
        
        padItem_   = new Item(itemDef_, iOldItem.getName());
        
        padItem_.setParameters(iOldItem.getParameters());
        
        padItem_.addPort(OPort_);
        padItem_.addPort(OEPort_);
        padItem_.addPort(namePort_);
        
        transferItemPorts(iOldItem, padItem_, itemDef_);
        
        iNetlist.addItem(padItem_);
        
        transferItemNets(iOldItem, padItem_);
        
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        _addToNamePortList(padItem_);
        
        return padItem_;
        
    }

    /**
     * Builds a PAD_IE with I, IE and NAME ports, using the same copy-then-queue steps as the other
     * builders.
     */
    private Item _createPAD_IE(
            Item             iOldItem,
            Netlist          iNetlist) {

        ItemDefTable    itemDefTable_= StdItemDefTable.get();
        ItemDef         itemDef_   = itemDefTable_.findItemDef(_SYM_PAD_IE);
        Port            IPort_     = null;
        Port            IEPort_    = null;
        Port            namePort_  = null;
        Item            padItem_   = null;
        
        IPort_     = new Port(_PORT_I, 1, true);
        IEPort_    = new Port(_PORT_IE, 1, false);
        namePort_  = new Port(_PORT_NAME, 1, false);
        
        padItem_   = new Item(itemDef_, iOldItem.getName());
        
        padItem_.setParameters(iOldItem.getParameters());
        
        padItem_.addPort(IPort_);
        padItem_.addPort(IEPort_);
        padItem_.addPort(namePort_);
        
        transferItemPorts(iOldItem, padItem_, itemDef_);
        
        iNetlist.addItem(padItem_);
        
        transferItemNets(iOldItem, padItem_);
        
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        _addToNamePortList(padItem_);
        
        return padItem_;
        
    }
    
    /**
     * Builds a PAD_IOE with all four signal ports and NAME. It runs addInOutPortsParameter in
     * every case, even when the net transfer has already connected NAME, and only then decides
     * whether to queue the pad.
     */
    private Item _createPAD_IOE(
            Item            iOldItem,
            Netlist         iNetlist) {

        ItemDefTable    itemDefTable_= StdItemDefTable.get();
        ItemDef         itemDef_   = itemDefTable_.findItemDef(_SYM_PAD_IOE);
        Port            IPort_     = null;
        Port            OPort_     = null;
        Port            OEPort_    = null;
        Port            IEPort_    = null;
        Port            namePort_  = null;
        Item            padItem_   = null;
        
        IPort_     = new Port(_PORT_I, 1, true);
        OPort_     = new Port(_PORT_O, 1, false);
        IEPort_    = new Port(_PORT_IE, 1, false);
        OEPort_    = new Port(_PORT_OE, 1, false);
        namePort_  = new Port(_PORT_NAME, 1, true);
        
        padItem_   = new Item(itemDef_, iOldItem.getName());
        
        padItem_.setParameters(iOldItem.getParameters());
        
        padItem_.addPort(IPort_);
        padItem_.addPort(IEPort_);
        padItem_.addPort(OPort_);
        padItem_.addPort(OEPort_);
        padItem_.addPort(namePort_);
        
        transferItemPorts(iOldItem, padItem_, itemDef_);
        
        iNetlist.addItem(padItem_);
        
        transferItemNets(iOldItem, padItem_);
        
        addInOutPortsParameter(padItem_, _PARM_NAME);
        
        if (namePort_.isConnected()) {
            return padItem_;
        }
        
        _addToNamePortList(padItem_);
        
        return padItem_;
        
    }

    /**
     * Queues a pad for postDRC. Null pads and pads already queued are ignored, so each pad is
     * queued and triggers registration at most once. Registration goes to the engine that is
     * current at call time, with this instance as the callback.
     */
    private void _addToNamePortList(
            Item        iPadItem) {
        
        if (iPadItem == null) {
            return;
        }
        
        if (!_padsToMakeNamePortsFor.contains(iPadItem)) {
            _padsToMakeNamePortsFor.addElement(iPadItem);        
        } else {
            return;
        }
        
        CaeDRCEngine      engine_     = CaeDRCEngine.currentEngine();
        
        engine_.registerForPostDRC(ioExp.class,
                                   this);
        
    }
    
    

    
    /**
     * Connects a NAME net to every queued pad, in queue order, within iNetlist; iItem is not read.
     * The queue size is read once, before the loop. The cached old netlist is cleared afterwards,
     * but the queue itself stays filled until postDRCClear.
     */
    public void postDRC(
            Netlist         iNetlist,
            Item            iItem) 
            throws CaeDRCExternalException {
                
        int                 numPads_ = 0;
        
        if ((numPads_ = _padsToMakeNamePortsFor.size()) == 0) {
            return;
        }
        
        for (int ii = 0; ii < numPads_; ii++) {
            Item            padItem_ = (Item) _padsToMakeNamePortsFor.elementAt(ii);
            _connectNamePort(iNetlist, padItem_);
        }
        
        _oldNetlist = null;
        
    }

    /**
     * Resets both static holders so a following run starts with no cached netlist and no queued
     * pads.
     */
    public void postDRCClear() {
        _oldNetlist = null;
        if (_padsToMakeNamePortsFor != null && 
            !_padsToMakeNamePortsFor.isEmpty()) {
            _padsToMakeNamePortsFor.removeAllElements();
        }
    }
    
    /**
     * Connects a pad's NAME pin to the net chosen by _findCorrectNameNet, renames the pad with a
     * PAD_ prefix and tells the engine which old item the renamed pad came from. It then marks the
     * NAME multinet as a netlist input, an output, or both.
     */
    private void _connectNamePort(
            Netlist             iNetlist,
            Item                iPadItem) {
        
        if (iPadItem == null) return;
        
        Port namePort_ = iPadItem.findPort(_PORT_NAME);
        
        if (namePort_ == null) return;
        
        Net nameNet_ = _findCorrectNameNet(iNetlist, iPadItem);
        
        iNetlist.connect(namePort_.getNthPin(0), nameNet_);
        
        // Read before the rename; the type decides the direction flags at the end.
        String itemType_ = iPadItem.getItemDef().getName();
        
        // The lookup uses the pad's current name, which still equals the old item's name because
        // every builder copied it, so this must run before rename.
        Item oldItem_ = _oldNetlist.findItem(iPadItem.getName());
        
        // PAD_ plus the name is tried first; while that is taken, the counter starts at 2. For pad
        // D0 with PAD_D0 taken, the next try is PAD_D0_2_UIN, then PAD_D0_3_UIN.
        String          iPrefix = "PAD_" + iPadItem.getName();
        String          newName = iPrefix;
        int             itemIndex_ = 1;

        while(iNetlist.findItem(newName) != null) {
            newName = iPrefix + "_" + (++itemIndex_) + "_UIN";
        }
        
        iPadItem.rename(newName);
        
        // Maps the old item's type name, upper-cased, to the old item's name, registered under the
        // pad's new name.
        Map transformSrcs_ = new HashMap();

        transformSrcs_.put(oldItem_.getItemDef().getName().toUpperCase(),
                           oldItem_.getName());
        
        CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
        
        engine_.addTransform(iPadItem.getName(), transformSrcs_);
        
        // PAD and PAD_IOE make the multinet both input and output; the other kinds follow the NAME
        // port's direction, so an output NAME port gives output only and any other gives input
        // only.
        if (!itemType_.equalsIgnoreCase(_SYM_PAD) &&
            !itemType_.equalsIgnoreCase(_SYM_PAD_IOE)) {
            nameNet_.getMultinet().setIsNetlistInput(!namePort_.isOutputPort());
            nameNet_.getMultinet().setIsNetlistOutput(namePort_.isOutputPort());
        } else {
            nameNet_.getMultinet().setIsNetlistInput(true);
            nameNet_.getMultinet().setIsNetlistOutput(true);
        }
        
    }
        
    /**
     * Returns the net that a pad's NAME pin should join, creating multinets where needed. A plain
     * name gets its own one-bit multinet, while a bus-style name gets a bit of a bus whose range
     * covers every pad that names that bus. Clashes with existing multinets are reported through
     * CaeDRCExecute and resolved by prefixing PAD_. Returns null when the item has no NAME port.
     */
    private Net _findCorrectNameNet(
            Netlist             iNetlist,
            Item                iItem) {

        Multinet nameMNet_ = null;

        Port namePort_ = iItem.findPort(_PORT_NAME);
        
        if (namePort_ == null) return null;
        
        // The NAME parameter wins; without it, the pad's own item name is used.
        String    nameNetName_ = iItem.getParameter(_PARM_NAME);
        
        if (nameNetName_ == null) {
            nameNetName_ = iItem.getName();
        }

        // A name ending in '.' is looked up without that final character.
        if( nameNetName_.endsWith(".")) {
            nameNetName_ = nameNetName_.substring(0, nameNetName_.length() - 1);
        } 
        
        // Names the inherited isPossibleMultiNet rejects get a single new multinet; if the name is
        // already taken, the warning is issued and the new multinet is named PAD_ plus the name.
        if (!isPossibleMultiNet(nameNetName_)) {
        
            nameMNet_ = iNetlist.findMultinet(nameNetName_);

            if (nameMNet_ != null) {
                CaeDRCExecute.execute_throw(false,
                                                    "Net Name: [" + 
                                                    nameNetName_ + "]" +
                                                    System.getProperty("line.separator") +
                                            _incorrectPadNameWarning,
                                            iItem, null, null, null);
                nameNetName_ = "PAD_" + nameNetName_;
            }
            
            iNetlist.addMultinet(nameMNet_ = new Multinet(nameNetName_, null));

            return nameMNet_.getNthNet(0);

        }
        
        // o.k., we have a foo.bar[.] type multinet parameter
        // so split it to get the busname and the busindex
        
        String busName_  = NetlistUtil.getBusName(nameNetName_);
        // An index of -1 is treated throughout as no bit index, and it keeps the pad out of
        // grouping.
        int    busIndex_ = NetlistUtil.getBusIndex(nameNetName_);

        // this method deals with error conditions, calling execute
        // at times. Needed by the code to ensure that the netlist
        // does not become semantically incorrect

        Multinet nameBus_ = iNetlist.findMultinet(busName_);

        // A missing bus counts as legal, since a new one will be made; an existing bus is legal
        // only if every pin on it passes _checkIsLegalNameBus.
        boolean isLegalNameBus_ = (nameBus_ == null ? true : _checkIsLegalNameBus(nameBus_));

        // For an illegal bus, an existing PAD_ version is tried instead. If it exists, it is used
        // and its own legality is checked. If not, the original name is restored with nameBus_
        // null and the bus still illegal, so the code below builds PAD_ plus the original name.
        if (nameBus_ != null && !isLegalNameBus_) {
            String tmpBusName_ = busName_;
            busName_ = "PAD_" + busName_; 
            nameBus_ = iNetlist.findMultinet(busName_);
            isLegalNameBus_ = (nameBus_ == null ? false : _checkIsLegalNameBus(nameBus_));
            if (nameBus_ == null) {
                busName_ = tmpBusName_;
            }
        }
        
        // dont_group is set by _fixNotSameDirNamePorts when pads of one bus disagree on NAME
        // direction. Such pads, and a name with no bus index such as "D[x]", get a separate one-bit
        // net named by the full name.
        boolean dontGroup_ = iItem.getParameter("dont_group") != null;

        // Grouping needs no dont_group mark, an agreeing NAME direction across the bus's pads, and
        // a real bus index. The direction check runs only for unmarked pads; it can mark the whole
        // bus dont_group and return false, which also sends this pad to the one-bit branch.
        if (!dontGroup_ && _checkNamePortsSameDir(iNetlist, busName_) && busIndex_ != -1)  {
    
            // An existing legal bus is reused, widened first when the requested bit lies outside
            // its range.
            if (nameBus_ != null && 
                isLegalNameBus_  &&
                busIndex_ != -1) {

                // if the busIndex is out of range, expand
                // the range!!!

                iNetlist.expandMultinetRangeToInclude(nameBus_, busIndex_);

                return nameBus_.getNetAtBit(busIndex_);

            }
    
            // Otherwise a new bus is sized from every pad in the netlist whose NAME parameter or
            // item name lies on this bus, compared case-insensitively. For pads on bits 2, 5 and
            // 7, lsb ends as 2 and msb as 7.
            int                 msb_ = Integer.MIN_VALUE;
            int                 lsb_ = Integer.MAX_VALUE;
            int                 bIndex_ = 0;
    
            for (int ii = 0; ii < iNetlist.getItemCount(); ii++) {
                Item item_ = iNetlist.getNthItem(ii);
                if (LogicAspects.PAD.is(item_.getItemDef().getName())) {
                    
                    String nameParam_ = item_.getParameter("NAME");

                    String fullBusName_ = (nameParam_ == null) ? item_.getName() : nameParam_;
                    
                    String bName_ = NetlistUtil.getBusName(fullBusName_);
                    if (bName_ == null || bName_.length() == 0) {
                        continue;
                    }
                    bIndex_ = NetlistUtil.getBusIndex(fullBusName_);
                    if (bIndex_ != -1) {
                        if (bName_.equalsIgnoreCase(busName_)) {
                            if (bIndex_ < lsb_) {lsb_ = bIndex_;}
                            if (bIndex_ > msb_) {msb_ = bIndex_;}
                        }
                    }   
    
                }
                
            }
                
            // Reaching here with an illegal bus means neither the name nor a legal PAD_ version
            // could be used, so a warning is issued and PAD_ is prefixed to busName_ as it now
            // stands.
            if (!isLegalNameBus_) {

                CaeDRCExecute.execute_throw(false,
                                                    _incorrectPadNameWarning, 
                                            iItem,
                                            null, 
                                            null, 
                                            null);
                busName_ = "PAD_" + busName_;
            }
            
            // If no pad matched, the bus is sized to the requested bit alone; for example, index 4
            // gives msb 4 and lsb 4.
            if (lsb_ == Integer.MAX_VALUE) {
                lsb_ = busIndex_;
            }
            if (msb_ == Integer.MIN_VALUE) {
                msb_ = busIndex_;
            }
                            
            iNetlist.addMultinet(nameBus_ = new Multinet(busName_, msb_, lsb_));

            // A 0..0 range with a higher requested bit is widened; for example, index 3 stretches
            // the bus to include bit 3.
            if (lsb_ == 0 && msb_ == 0 && busIndex_ > 0) {
                iNetlist.expandMultinetRangeToInclude(nameBus_, busIndex_);
            }
            
            // A one-bit bus returns its only net whatever its bit number.
            if (nameBus_.getWidth() == 1) {
                return nameBus_.getNthNet(0);
            } else {
                return nameBus_.getNetAtBit(busIndex_);
            }
            
        } else {

            // A clash with an existing multinet is reported and resolved with the PAD_ prefix
            // before the one-bit multinet is created.
            if (iNetlist.findMultinet(nameNetName_) != null) {
                CaeDRCExecute.execute_throw(false,
                                                    _incorrectPadNameWarning, 
                                            iItem,
                                            null, 
                                            null, 
                                            null);
                
                nameNetName_ = "PAD_" + nameNetName_;
                
            }
            
            Multinet nameMultinet_ = new Multinet(nameNetName_, 1);
            iNetlist.addMultinet(nameMultinet_);

            return nameMultinet_.getNthNet(0);
            
        }
        
    }


    /**
     * Sets dont_group=true on every pad whose NAME parameter, or item name when that is missing,
     * splits into iBusName with a valid index, compared case-insensitively and with a trailing dot
     * removed. _findCorrectNameNet then gives each of those pads a separate net.
     */
    private void _fixNotSameDirNamePorts(
            Netlist             iNetlist,
            String              iBusName) {
                
        for (int ii = 0; ii < iNetlist.getItemCount(); ii++) {
            
            Item item_ = iNetlist.getNthItem(ii);
            
            if (LogicAspects.PAD.is(item_.getItemDef().getName())) {
                
                String nameParam_ = item_.getParameter("NAME");
                
                String fullBusName_ = (nameParam_ == null) ? item_.getName() : nameParam_;
                
                if (fullBusName_.charAt(fullBusName_.length() - 1) == '.') {
                    fullBusName_ = fullBusName_.substring(0, fullBusName_.length() - 1);
                }
                
                String bName_ = NetlistUtil.getBusName(fullBusName_);
                
                if (bName_ == null || bName_.length() == 0) {
                    continue;
                }
                
                int bIndex_ = NetlistUtil.getBusIndex(fullBusName_);
                
                if (bIndex_ != -1) {
                    if (bName_.equalsIgnoreCase(iBusName)) {
                        item_.setParameter("dont_group", "true");
                    }
                }
                
            }
        }
                                
        
    }
        
    /**
     * Returns true when all pads on iBusName that have a valid bit index and a NAME port
     * definition agree on whether NAME is an output; zero or one such pad also gives true. The
     * first match sets the expected direction. At the first disagreement, the whole bus's pads are
     * marked dont_group and false is returned.
     */
    private boolean _checkNamePortsSameDir(
            Netlist             iNetlist,
            String              iBusName) {
            
        int                 foundItemCount_ = 0;
        boolean             namePortIsOutput_ = false;
        
        for (int ii = 0; ii < iNetlist.getItemCount(); ii++) {
            
            Item item_ = iNetlist.getNthItem(ii);
            
            if (LogicAspects.PAD.is(item_.getItemDef().getName())) {
                
                String nameParam_ = item_.getParameter("NAME");
                
                String fullBusName_ = (nameParam_ == null) ? item_.getName() : nameParam_;
                
                // Names of one character or fewer are skipped, both before and after the trailing
                // dot is removed, so a lone '.' is ignored.
                if (fullBusName_ == null || fullBusName_.length() <= 1) {
                    continue;
                }
                
                if (fullBusName_.charAt(fullBusName_.length() - 1) == '.') {
                    fullBusName_ = fullBusName_.substring(0, fullBusName_.length() - 1);
                }
                
                if (fullBusName_ == null || fullBusName_.length() <= 1) {
                    continue;
                }
                
                String bName_ = NetlistUtil.getBusName(fullBusName_);
                
                if (bName_ == null || bName_.length() == 0) {
                    continue;
                }
                
                if (bName_.equalsIgnoreCase(iBusName)) {

                    int bIndex_ = NetlistUtil.getBusIndex(fullBusName_);
                    
                    if (bIndex_ != -1) {
                        ItemDef    itemDef_ = item_.getItemDef();
                        // Direction comes from the item definition's port definition, not from the
                        // instance's port.
                        PortDef    namePortDef_ = itemDef_.findPortDef(_PORT_NAME);
                        
                        if (namePortDef_ != null) {
                        
                            if (++foundItemCount_ == 1) {
                                namePortIsOutput_ = namePortDef_.isOutput();
                            } else if (namePortIsOutput_ != namePortDef_.isOutput()) {
                                _fixNotSameDirNamePorts(iNetlist, iBusName);
                                return false;
                            }
                            
                        }
                        
                    }
                }
                    
            }
        }

        return true;
        
    }
        
    /**
     * A bus may serve as a NAME bus only if each pin on it is either a NAME port of a PAD, PAD_OE,
     * PAD_IN or PAD_OUT item, or a non-NAME port of a PULLLOW, PULLHIGH or PULLFOLLOW item; any
     * other pin makes it illegal. A null bus is illegal, and a bus with no pins is legal.
     */
    private boolean _checkIsLegalNameBus(
            Multinet            iNameBus) {
                
        if (iNameBus == null) {
            return false;
        }
        
        for (int ii = 0; ii < iNameBus.getNetCount(); ii++) {
            Net nameNet_ = iNameBus.getNthNet(ii);
            for (int jj = 0; jj < nameNet_.getPinCount(); jj++) {
                Pin pin_ = nameNet_.getNthPin(jj);
                Port port_ = pin_.getPort();
                Item item_ = port_.getItem();
                String
                itemType_ = item_.getItemDef().getName();
                if (!port_.getSimpleName().equalsIgnoreCase(_PORT_NAME)) {
                    
                    if (!(itemType_.equalsIgnoreCase(_SYM_PULLLOW) ||
                          itemType_.equalsIgnoreCase(_SYM_PULLHIGH) ||
                          itemType_.equalsIgnoreCase(_SYM_PULLFOLLOW))) {
                        return false;
                    }
                    
                } else {
                
                if (!(itemType_.equalsIgnoreCase(_SYM_PAD) ||
                      itemType_.equalsIgnoreCase(_SYM_PAD_OE) ||
                      itemType_.equalsIgnoreCase(_SYM_PAD_IN) ||
                      itemType_.equalsIgnoreCase(_SYM_PAD_OUT))) {
                      return false;
                    }
                    
                }
            }
        }
                            
        return true;
        
    }
    
    /**
     * Attaches a pull item to the net on a pad's NAME pin according to its BUSMINDER parameter:
     * PULLUP gives PULLHIGH, PULLDOWN gives PULLLOW and FOLLOWER gives PULLFOLLOW. A missing pad,
     * netlist, parameter, NAME port or NAME connection, the value NONE, or any other value adds
     * nothing.
     */
    private void _addBusMinder(
            Item                iPadItem) {

        if (iPadItem == null) {
            return;
        }
        
        Netlist        netlist_  = iPadItem.getNetlist();
        
        if (netlist_ == null) {
            return;
        }
        
        String        busMinder_ = iPadItem.getParameter("BUSMINDER");
        
        if (busMinder_ == null || busMinder_.equalsIgnoreCase("NONE")) {
            return;
        }
        
        Port namePort_ = iPadItem.findPort(_PORT_NAME);
        
        if (namePort_ == null) return;
        
        Pin namePin_ = namePort_.getNthPin(0);
        
        if (namePin_ == null || !namePin_.isConnected()) {
            return;
        }
        
        Net             nameNet_ = namePin_.getNet();
        String          pullItemType_ = "";
        
        if (busMinder_.equalsIgnoreCase("PULLUP")) {
            pullItemType_ = _SYM_PULLHIGH;
        } else if (busMinder_.equalsIgnoreCase("PULLDOWN")) {
            pullItemType_ = _SYM_PULLLOW;
        } else if (busMinder_.equalsIgnoreCase("FOLLOWER")) {
            pullItemType_ = _SYM_PULLFOLLOW;
        } else {
            // no other bus minders are supported
            return;
        }
        
        ItemDef pullItemDef_ = StdItemDefTable.get().findItemDef(pullItemType_);
        
        // A supported minder whose pull definition is absent from the standard table is an error,
        // not a silent skip.
        if (pullItemDef_ == null) {
            throw new CaeException("Could not find itemDef " + pullItemType_ +
                                                    " to attatch to I/O element " + iPadItem.getName());
        }
        
        // The pull item gets a netlist-unique name built from PULL; its single O pin joins the
        // NAME net once the item is in the netlist.
        Item pullItem_ = new Item(pullItemDef_,
                                  NetlistUtil.createUniqueItemName(netlist_, "PULL"));
        
        Port pullPort_ = new Port("O", 1, true);
        
        pullItem_.addPort(pullPort_);
        
        Pin pullPin_ = pullPort_.getNthPin(0);
        
        netlist_.addItem(pullItem_);
        
        netlist_.connect(pullPin_, nameNet_);

    }
    
}
