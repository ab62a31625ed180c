/*
 * Expands a wide item for export. drc copies the old item's ports and nets onto the new item and
 * adds it to the netlist. It then gives the item a constant ISWIDEAND input, picked from WIDEFUNC,
 * and passes the INITV or EQ value, as a hex string, to stringToPwrNets. Last, it registers a
 * transform from the new item's name to the old item's type and name. The item must be in a
 * netlist before addWideFuncPort runs, because that method takes the netlist from the item itself.
 */
package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCExecute;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Multinet;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.NetlistUtil;

import java.util.HashMap;
import java.util.Map;

public class wideExp extends hexedExp implements CaeDRCJavaExtension {

    // wide expander constants
	private final static String _PORT_LUT = "LUT";
	private final static String _PORT_A = "A";
	private final static String _PORT_I = "I";
	private final static String _PORT_O = "O";
	private final static String _PORT_CO = "CO";
	private final static String _PORT_CI = "CI";
	private final static String _PORT_INITV = "INITV";
	private final static String _PORT_ISAND = "ISWIDEAND";
	private final static String _PARM_VAL_OR = "OR";
	private final static String _PARM_VAL_AND = "AND";
	private final static String _PARM_WIDEFUNC ="WIDEFUNC";

	

	// wide symbol constants
	private final static String _SYM_WIDE = "WIDE";

	// sim constants
	private static final String _SYM_GND = "GND";
	private static final String _SYM_VCC = "VCC";
	private static final String _SYM_LUT = "LUT";
	private static final String _SYM_LUT4 = "LUT4";
	private static final String _SYM_LUT5 = "LUT5";
	private static final String _SYM_ROM16X1 = "ROM16X1";
	private static final String _SYM_ROM32X1 = "ROM32X1";


	public Item drc(Netlist iNewNetlist, Item iOldItem, Item iNewItem, CaeDRCOpcode iOpcode) throws CaeDRCExternalException, CaeDRCInternalException {

		// we need to transfer the ports and nets, as well
		// as handle the wide function and hex pins.
		// call the parent.
		transferItemPorts (iOldItem, iNewItem, iNewItem.getItemDef());
		// The item is added here, before addWideFuncPort, since that method reads
		// iWideItem.getNetlist() to place its driver and net.
		iNewNetlist.addItem(iNewItem);
		transferItemNets(iOldItem, iNewItem);

		addWideFuncPort (iNewItem); // connect to pwr/gnd accordingly.
		//get parms initv/EQ for the new wide item.

		String initvParam_ = null;
		String eqnParam_ = null;
		// The raw INITV value is saved in initvParam_ inside the call, so the branch below can
		// test whether the parameter existed at all.
		String initvString_ = initvParamToHexString (iOldItem, initvParam_=iOldItem.getParameter (_PORT_INITV));
		String eqnString_ = eqnParamToHexString (iOldItem, eqnParam_=iOldItem.getParameter ("EQ"));

		// we need to handle strings of hex pins. Thus call pwr
		// and note that initv takes precedence over eqn hex-stuff
		if (initvParam_ != null) {
			// INITV wins whenever it is present, even if EQ is also set; the EQ string is used
			// only when INITV is absent.
			stringToPwrNets (iNewNetlist, iNewItem, initvString_);
		} else {
			stringToPwrNets (iNewNetlist, iNewItem, eqnString_);
		}

		// transform [rather than override] mechanism.
		Map transformSrcs_ = new HashMap();
		// The key is the old item def's name upper-cased, so a def named "wide" maps as "WIDE" to
		// the old item's name.
		transformSrcs_.put (iOldItem.getItemDef().getName().toUpperCase(), iOldItem.getName());

		// register the transform with the engine.
		CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
		engine_.addTransform (iNewItem.getName(), transformSrcs_);
		
		return null;
	}

	public static void addWideFuncPort (Item iWideItem) {

		// this adds the port and connects it to pwr/gnd accordingly.
		String wideFunc_ = iWideItem.getParameter (_PARM_WIDEFUNC);
		if (wideFunc_ == null) {
			CaeDRCExecute.execute_throw (true,"This item does not have the required WIDEFUNC parameters.",iWideItem, null,null,null);
		}

		// Case is ignored, so "and" and "And" both select AND. Any value other than AND or OR is
		// reported below.
		boolean isOr_ = wideFunc_.equalsIgnoreCase (_PARM_VAL_OR);
		boolean isAnd_ = wideFunc_.equalsIgnoreCase (_PARM_VAL_AND);

		if (!isOr_ && !isAnd_) {
			CaeDRCExecute.execute_throw (true,"This item's WIDEFUNC parameter is illegal"	,iWideItem, null,null,null);
		}

		// AND ties ISWIDEAND to a VCC item; OR ties it to a GND item.
		String itemType_ = isAnd_ ? _SYM_VCC : _SYM_GND;
		ItemDefTable itemDefTable_ = StdItemDefTable.get();
		ItemDef itemDef_ = itemDefTable_.findItemDef(itemType_);
		Netlist netlist_ = iWideItem.getNetlist();

		// The base name is, for example, "WIDE_VCC", made unique within the item's netlist.
		String newItemName_ = NetlistUtil.createUniqueItemName (
				netlist_, "WIDE_"+itemType_.toUpperCase());

		Item newItem_ = new Item (itemDef_,newItemName_);
		Port oPort_ = new Port (_PORT_O,1,true);
		Port isAndPort_ = new Port (_PORT_ISAND,1,false);
		newItem_.addPort (oPort_);
		iWideItem.addPort (isAndPort_);

		// The net name comes from the new driver's unique name, so each call gets its own net.
		String newNetName_ = NetlistUtil.createUniqueNetName (netlist_, newItem_.getName());
		Multinet multinet_ = new Multinet (newNetName_,null);
		netlist_.addItem (newItem_);
		netlist_.addMultinet (multinet_);
		// Both pins go on the new multinet's first net, so the driver's O output feeds the wide
		// item's ISWIDEAND input.
		netlist_.connect (oPort_.getNthPin (0), multinet_.getNthNet(0));
		netlist_.connect (isAndPort_.getNthPin(0), multinet_.getNthNet(0));
	}
}
