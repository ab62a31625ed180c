package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCExecute;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.Exceptions.CaeException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Multinet;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.NetlistUtil;
import com.vallezo.Util.StackTrace;

/**
 * Export DRC step for symbolic items such as CHIPSEL and SELECTOR. It wires the item either to a
 * space item built from the isXXXSpace flags, or to an MDECODER/MATCH pair built from the
 * match0/match1 parameters.
 */
public class symbolicExp extends simbusExp implements CaeDRCJavaExtension {

	// constants
	private final static String _PRM_ISAUTOWAIT = "ISAUTOWAIT";
	private final static String _SYM_CHIPSEL = "CHIPSEL";
	private final static String _SYM_SELECTOR = "SELECTOR";
	private final static String _SYM_MATCH = "MATCH";
	private final static String _SYM_MDECODER = "MDECODER";
	private final static String _PORT_MD_MATCH0 = "MATCHA";
	private final static String _PORT_MD_MATCH1 = "MATCHB";
	private final static String _PORT_MD_SELOUT = "SELOUT";	

	/**
	 * Order matters: ports, then add to netlist, then nets, then SIZE, then the space or match
	 * expansion. Each later step looks up ports that the earlier steps created.
	 */
	public Item drc(Netlist iNewNetlist, Item iOldItem, Item iNewItem, CaeDRCOpcode iOpcode) throws CaeDRCExternalException, CaeDRCInternalException {

		Item newItem_ = iNewItem; // may be re-assigned below

		ItemDef newItemDef_ = iNewItem.getItemDef();

		// if the old item has an ISAUTOWAIT parameter that is TRUE,
		// we need to determine if we
		// are handling a chipsel or a selector.
		// if we are, then we need to create a "W" version of the
		// item instead

		// for items do not have ISAUTOWAIT parm, or for parms = FALSE,
		// we a) keep the old item b) don't create a special ItemDef
		ItemDef oldItemDef_ = iOldItem.getItemDef();
		String isAutoWait_ = iOldItem.getParameter(_PRM_ISAUTOWAIT);
		// The name is upper-cased before the "W" suffix is added, so "chipsel" looks up
		// "CHIPSELW".
		String oldItemDefName_ = oldItemDef_.getName().toUpperCase();
		if (
				(oldItemDefName_.equalsIgnoreCase (_SYM_CHIPSEL) ||
						oldItemDefName_.equalsIgnoreCase(_SYM_SELECTOR))
						&&
						isAutoWait_ != null &&
						isAutoWait_.toUpperCase().equals ("TRUE")) {
			
			
			// this is a special "W" version. Suffix a "W", and find that item def.
			newItemDef_ = StdItemDefTable.get().findItemDef (oldItemDefName_+"W");
			newItem_ = new Item (newItemDef_, iNewItem.getName());
			// The new item keeps the W definition, but transferItemPorts below receives the old
			// definition.
			newItemDef_ = oldItemDef_; // reassign to old item def

		}

		// call the superclass to transfer ports, nets and parms.
		transferItemPorts (iOldItem, newItem_, newItemDef_);
		iNewNetlist.addItem(newItem_);
		transferItemNets(iOldItem, newItem_);

		// A SELECTORW item fails this name test, so only a plain SELECTOR gets the grounded SIZE
		// port.
		if (newItem_.getItemDef().getName().equalsIgnoreCase(_SYM_SELECTOR)) {
			addSizePort(iNewNetlist, newItem_);
		}
		
		//handle match0/match1 here.
		String match0Val_ = iOldItem.getParameter("match0");
		String match1Val_ = iOldItem.getParameter("match1");

		// The match path needs both match0 and match1 to be non-empty. If either is null or "",
		// the space and symbolic parameters are used instead.
		if (
				(match0Val_==null || match0Val_.length() ==0) ||
				(match1Val_==null || match1Val_.length() ==0) ) {
			
			// one or both of the values does not exist. So we assume
			// "match" and "symbolic" info exists.
			Item symbItem_=_handleSpace (iNewNetlist, iOldItem, newItem_, iOpcode);

			// Only the space path needs addSymbPort. The match path drives SYMBOLIC from the
			// MDECODER SELOUT port.
			addSymbPort (iNewNetlist, symbItem_);
			addSimPort (symbItem_, "SIM");
			return symbItem_;
			
		} else {
			
			// you get here only in cases where both
			// "matchX" parms are specified
			Item matchedItem_=_handleMatch (
					match0Val_,match1Val_,
					iNewNetlist, iOldItem, newItem_,iOpcode);
			addSimPort (matchedItem_, "SIM");
			return matchedItem_;
		}
		
	}

	/**
	 * Returns the symbolic item it was given, not the new space item, so the caller adds SYMBOLIC
	 * and SIM to the right item.
	 */
	private Item _handleSpace (Netlist iNewNetlist, Item iOldItem, Item iNewItem, CaeDRCOpcode iOpcode) throws CaeDRCExternalException, CaeDRCInternalException {
		
		ItemDefTable itemDefTable_ = StdItemDefTable.get();

		// construct the inputs to a lookup table.
		String spaceCfg_="";
		// The five flags build a five-character key in this order. "true"/"false" (any case)
		// become 1/0 and null becomes 0. Any other value is copied as-is and matches no key.
		// Example: isDATASpace=true, isCODESpace=true, rest unset gives "11000", which is index 2,
		// CODEDATA.
		String [] parmNames_ = new String [] {"isDATASpace","isCODESpace","isSFRSpace","isSFRPin","isSFRLatch"};
		// This array runs parallel to symNames_ and must keep the same length and order. Two keys
		// share P8032PIN and two share P8032LATCH.
		String [] spaceCfgs_ = new String [] {"10000","01000","11000","00100","00010","00110","00001","00101"};
		for (int ii=0; ii<parmNames_.length; ii++) {
			String defVal_ = "0";
			String parmVal_ = iOldItem.getParameter (parmNames_[ii]);
			if (parmVal_ == null) {
				parmVal_ = defVal_;
			} else if (parmVal_.toLowerCase().equals("true")) {
				parmVal_="1";
			} else if (parmVal_.toLowerCase().equals("false")) {
				parmVal_="0";
			}
			spaceCfg_ += parmVal_;
		}

		String [] symNames_ = new String [] {"DATA","CODE","CODEDATA","P8032SFR","P8032PIN","P8032PIN","P8032LATCH","P8032LATCH"};

		int spaceCfgIndex_=0;
		// If nothing matches, the index ends at 8, one past both arrays.
		for (spaceCfgIndex_=0; spaceCfgIndex_<spaceCfgs_.length && !spaceCfg_.equals (spaceCfgs_[spaceCfgIndex_]); spaceCfgIndex_++) {}

		if (spaceCfgIndex_ == symNames_.length) {
			// unknown spaceCfg!
			CaeDRCExecute.execute_throw (true,_incorrectSpaceCfgError+" : "+spaceCfg_,iOldItem, null,null,null);
		}

		String newItemType_ = symNames_ [spaceCfgIndex_];
		ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemType_);

		// we have a new item def. Construct a new item with the same name
		// suffixed by _newItemType
		Item newSpaceItem_ = new Item (newItemDef_, iOldItem.getName()+"_"+newItemType_);
		iNewNetlist.addItem (newSpaceItem_);

		// connect each space port through a new multinet.
		for (int ii=0; ii<_spacePortNames.length; ii++) {

			Port newSpacePort_ = new Port (_spacePortNames[ii], 1, true);
			newSpaceItem_.addPort (newSpacePort_);

			Port symbSpacePort_ = iNewItem.findPort (_spacePortNames[ii]);
			if (symbSpacePort_ == null) {
				symbSpacePort_ = new Port (_spacePortNames[ii], 1, false);
				iNewItem.addPort (symbSpacePort_);

			}

			Pin symSpacePin_ = symbSpacePort_.getNthPin(0);
			Pin newSpacePin_ = newSpacePort_.getNthPin(0);

			// create a new multinet.
			String newNetName_ = NetlistUtil.createUniqueNetName(iNewNetlist, iOldItem.getName());
			Multinet newMNet_ = iNewNetlist.findMultinet(newNetName_);
			if (newMNet_ == null) {
				newMNet_ = new Multinet(newNetName_, null);
				iNewNetlist.addMultinet(newMNet_);
			}

			// connect each pin up to this multinet
			Net newNet_ = iNewNetlist.findNet(newNetName_);
			iNewNetlist.connect(symSpacePin_, newNet_);
			iNewNetlist.connect(newSpacePin_, newNet_);
		}
		
		return iNewItem;
	}
	
	private Item _handleMatch (
			String iMatch0,String iMatch1,
			Netlist iNewNetlist,Item iOldItem,Item iNewItem,
			CaeDRCOpcode iOpcode) throws CaeDRCExternalException, CaeDRCInternalException {
		
		//handle MATCH0 and MATCH1 logic.
		try {
			
			// Values are parsed as decimal and turned into lowercase hex, for example 255 becomes
			// "ff". A negative value yields eight hex digits (two's complement). Text that is not
			// a number throws NumberFormatException, which the catch below reports as a match
			// error.
			String stringMatch0_ = iMatch0.trim();
			String stringMatch1_ = iMatch1.trim();
			
			//parse into decimal value
			int match0_ = Integer.parseInt(stringMatch0_, 10);
			int match1_ = Integer.parseInt(stringMatch1_, 10);
			
			//convert to Hexstrings
			String match0HexVal_ = Integer.toHexString(match0_);
			String match1HexVal_ = Integer.toHexString(match1_);
			
			//new MDECODER item name
			String mdItemName_ = iNewItem.getName()+"_"+_SYM_MDECODER;
			
			//get the items representing the hex digits
			Item [] match0HexItems_= hexStringToItems (iNewNetlist,match0HexVal_,mdItemName_);
			Item [] match1HexItems_= hexStringToItems (iNewNetlist,match1HexVal_,mdItemName_);
			
			//calc mdecoder ports width
			int matchPortWidth_ = match1HexItems_.length << 2; //*4
			
			//add MDECODER item that have 3 ports: MATCHA, MATCHB, SELOUT separately.
			ItemDef  mdItemDef_ = StdItemDefTable.get().findItemDef(_SYM_MDECODER);
			Item mdItem_= new Item (mdItemDef_,mdItemName_);
			iNewNetlist.addItem(mdItem_);
			
			//new ports of MDECODER
			Port match0Port_ = new Port (_PORT_MD_MATCH0,matchPortWidth_,false);
			Port match1Port_ = new Port (_PORT_MD_MATCH1,matchPortWidth_,false);
			Port seloutPort_ = new Port (_PORT_MD_SELOUT,1,true);
			
			//add the three ports into mdecoder item
			mdItem_.addPort (match0Port_);
			mdItem_.addPort (match1Port_);
			mdItem_.addPort (seloutPort_);
			
			addSimPort (mdItem_, "SIM");
			
			//connect match0Port and match1Port to the hex items.
			connectHexItemsToPort (match0Port_,match0HexItems_,iNewNetlist);
			connectHexItemsToPort (match1Port_,match1HexItems_,iNewNetlist);
			
			//connect the symbolic port to the selout port
			Port symbPort_ = iNewItem.findPort (_PORT_SYMBOLIC);
			if (symbPort_ == null) {
				symbPort_ = new Port(_PORT_SYMBOLIC,1,false);
				iNewItem.addPort (symbPort_);
			}
			connectPortToPort (symbPort_,seloutPort_,iNewNetlist);
			
			//add a MatchItem connected to the symbolic item for each space port: DATA, CODE, SPC0, SPC1.
			//1.add new matchItem
			String matchItemName_ = iNewItem.getName()+"_"+_SYM_MATCH;
			ItemDef matchItemDef_ = StdItemDefTable.get().findItemDef(_SYM_MATCH);
			Item matchItem_ = new Item (matchItemDef_,matchItemName_);
			iNewNetlist.addItem (matchItem_);
			//2.add Port
			Port matchPort_ = null;
			Port symblPort_ = null;
			int ii=0;
			// New space ports are added to the symbolic item without first looking for existing
			// ones of the same name.
			for (ii=0;ii<_spacePortNames.length;ii++){
				//match port
				matchPort_=new Port (_spacePortNames[ii],1,true);
				matchItem_.addPort (matchPort_);
				
				//symbolic port
				symblPort_= new Port (_spacePortNames[ii],1,false);
				iNewItem.addPort (symblPort_);
				
				//connect
				connectPortToPort (matchPort_,symblPort_,iNewNetlist);
			}
			
		} catch (Exception e) {
			//catch all kinds of exception
			StackTrace.print(e);
			// A CaeException passes through unchanged. Any other exception is reported as an
			// illegal match configuration that quotes both raw values.
			if (e instanceof CaeException) {
				throw (CaeException)e;
			} else {
				
				String matchString_ = "[MATCH0= "+iMatch0+"]"+"[MATCH1= "+iMatch1+"]";
				CaeDRCExecute.execute_throw (true,_incorrectMatchCfgError+" : "+matchString_,iOldItem, null,null,null);
			}
		}
		
		return iNewItem;
	}

	/**
	 * An existing SIZE port is left as it is. Only a newly created one-bit SIZE port is tied to
	 * ground.
	 */
	private void addSizePort(Netlist iNetlist, Item iItem) {

		Pin sizePin_ = null;
		Port sizePort_ = iItem.findPort(_PORT_SIZE);
		if (sizePort_ == null) {
			sizePort_ = new Port(_PORT_SIZE,1,false);
			iItem.addPort(sizePort_);
			sizePin_ = sizePort_.getNthPin(0);
			iNetlist.connect(sizePin_,iNetlist.getGndNet());
		}
	}


	private void addSymbPort (Netlist iNetlist, Item iItem) {

		// a) ensure that if a port exists, it has a multinet connected
		// b) ensure that if the port does not exist, but the "symbolic"
		// parm does, that we create the symbolic port using the parm
		//
		// or c) throw, if, indeed a symbolic port doesn't exist.

		Pin symbPin_ = null;
		Net symbNet_ = null;
		Multinet symbMNet_ = null;
		Port symbPort_ = iItem.findPort (_PORT_SYMBOLIC);
		if (symbPort_ == null) {


			// symbolic port DOES NOT exist.
			// get the parameter of the symbolic port,
			// and use it to create the port.
			String newNetName_ = iItem.getParameter (_PORT_SYMBOLIC);
			if (newNetName_ == null || newNetName_.length() == 0) {
				// throw; this means a symbolic port does not exist
				// and a name does not exist in the symbolic parameter.
				CaeDRCExecute.execute_throw (true,_missingSymbolicInfo,iItem, null,null,null);
			}

			// have a non-null newNetName_ now.
			symbPort_ = new Port (_PORT_SYMBOLIC, 1, false);
			iItem.addPort (symbPort_);
			symbPin_ = symbPort_.getNthPin(0);
			// The name from the symbolic parameter must not already name a multinet. If it does,
			// the conflict is reported against the new port and that multinet's first net.
			symbMNet_ = iNetlist.findMultinet (newNetName_);

			if (symbMNet_ != null) {
				// throw. The port doesn't exist, but we have conflicts.
				CaeDRCExecute.execute_throw (true,_symParmAndPortConflict,iItem,symbPort_,null,symbMNet_.getNthNet (0));
			}

			symbMNet_ = new Multinet (newNetName_, null);
			iNetlist.addMultinet (symbMNet_);
			// The multinet was just added under this name, so findNet returns its net.
			symbNet_ = iNetlist.findNet(newNetName_);
			iNetlist.connect(symbPin_, symbNet_);

		} else {

			// symbolic port DOES exist.
			symbPin_ = symbPort_.getNthPin(0); // Pin is required.
			symbNet_ = symbPin_.getNet();
			if (symbNet_ == null) {

				// but no net connected to it.
				// We should add it.
				String newNetName_ = iItem.getParameter (_PORT_SYMBOLIC);
				if (newNetName_ == null || newNetName_.length() == 0) {
					// throw; port exists, but no
					// net is connected to it. And we have no info
					// in the "symbolic" parameter to construct a new one

					CaeDRCExecute.execute_throw (true, _missingSymbolicInfo, iItem,null,null,null);
				}

				// make symbMNet_
				symbMNet_ = iNetlist.findMultinet (newNetName_);
				if (symbMNet_ != null) {

					// the symbolic parameter names an existing net.
					CaeDRCExecute.execute_throw (true,_symParmAndPortConflict,iItem,symbPort_,null,symbMNet_.getNthNet (0));
				}

				symbMNet_ = new Multinet (newNetName_, null);
				iNetlist.addMultinet (symbMNet_);
				symbNet_ = iNetlist.findNet(newNetName_);
				iNetlist.connect(symbPin_, symbNet_);

			} else {
				symbMNet_ = symbNet_.getMultinet();
			}
		}

		// Every path that returns normally registers the item by name, so postDRC later sees it.
		CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
		engine_.registerForPostDRC(iItem.getName(),iItem);
	}

	/**
	 * A null item goes to the superclass. Otherwise, a connected SYMBOLIC pin has its multinet, or
	 * the first multinet of an attached GO chain, marked as a netlist input.
	 */
	public void postDRC (Netlist iNetlist, Item iItem) throws CaeDRCExternalException {

		// ensure a) we had a symbolic port
		// b) that the associated net is a netlist port

		if (iItem == null) {
			super.postDRC(iNetlist,iItem);
			return;
		} else {

			Port symbPort_ = iItem.findPort(_PORT_SYMBOLIC);
			if (symbPort_ == null) {
				return;
			}

			// there is a symPort;
			Pin symbPin_ = symbPort_.getNthPin(0);

			if (!symbPin_.isConnected()) {
				return;
			}

			// sym pin is connected to a symbolic net.
			Net symbNet_ = symbPin_.getNet();
			Multinet symbMNet_ = symbNet_.getMultinet();
			Item goItem_ = null;

			// The loop stops at the first other pin whose item is GOIN or GOOUT. goItem_ is reset
			// on every non-matching pin, so after the loop it is non-null only on a match.
			for (int ii=0; ii<symbNet_.getPinCount(); ii++) {

				Pin pin_=symbNet_.getNthPin(ii);
				if (!pin_.equals (symbPin_)) {

					goItem_ = pin_.getItem();
					String itemType_ = goItem_.getItemDef().getName();
					if (itemType_.equalsIgnoreCase ("GOIN") ||
							itemType_.equalsIgnoreCase ("GOOUT")) {
						// we found a GO item connected to this symbolic net.
						break;
					} else {
						// reset "item" to null to ensure we did not have a match
						goItem_ = null;
					}
				}
			}

			if (goItem_ != null) {
				Net [] goNetChain_ = NetlistUtil.getGoChain(goItem_);
				// An empty GO chain keeps the symbolic net's own multinet.
				if (goNetChain_.length>0) {
					symbMNet_ = goNetChain_ [0].getMultinet();
				}
			}

			// A multinet already flagged as a netlist input or output is left unchanged.
			if (!symbMNet_.isNetlistInput() && !symbMNet_.isNetlistOutput()) {
				// mark the net as a netlist input.
				symbMNet_.setIsNetlistInput(true);
			}
		}
	}
	
	//constants for mdEncoder
	private static final String [] _mdPortNames = new String [] {_PORT_MD_MATCH0,_PORT_MD_MATCH1,_PORT_MD_SELOUT};

	// constants for address decoder
	private final static String _PORT_SIZE = "SIZE";
	/**
	 * This name serves both as the port name and as the parameter holding the net name.
	 */
	private final static String _PORT_SYMBOLIC = "SYMBOLIC";

	// constants for space constant
	private final static String _PORT_DATA = "DATA";
	private final static String _PORT_CODE = "CODE";
	private final static String _PORT_SPC0 = "SPC0";
	private final static String _PORT_SPC1 = "SPC1";
	private final static String [] _spacePortNames = new String [] {_PORT_DATA, _PORT_CODE,_PORT_SPC0,_PORT_SPC1};

	// error messages
	private String _symParmAndPortConflict = "This symbolic symbol has an address "+System.getProperty("line.separator")+
	"that conflicts with an existing net in "+System.getProperty("line.separator")+
	"your netlist. You must rename this "+System.getProperty("line.separator")+
	"address before you export this design";

    private String _incorrectMatchCfgError = "This symbolic symbol has an illegal"+System.getProperty("line.separator")+
    "match configuration : ";

	private String _incorrectSpaceCfgError = "This symbolic symbol has an illegal"+System.getProperty("line.separator")+
	"space configuration :";

	private String _missingSymbolicInfo = "This symbolic symbol is missing"+System.getProperty("line.separator")+
	"both symbolic port and match parameter information.";
}
