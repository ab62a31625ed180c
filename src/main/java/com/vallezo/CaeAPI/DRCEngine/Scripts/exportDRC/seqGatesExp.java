/*
 * Rewrites sequential netlist items, such as registers and latches, during export by swapping each
 * item's ItemDef for a variant whose name carries its set/clear state and, for INREG types, a
 * delayed flavor. drc copies ports and nets onto the new item and adds it to the netlist. It then
 * reads INITV and DELAY and picks one conversion helper based on the item's ports and initial
 * value. TLATCH and TSWAP1 take their own short path. Each helper changes the Item in place and
 * returns it, often replacing a RESET port with a CLR port that keeps its nets. Finally drc
 * records the old definition name and item name as the transform source with the current
 * CaeDRCEngine.
 */
package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.Exceptions.CaeException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.NetBundle;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;

import java.util.HashMap;
import java.util.Map;

public class seqGatesExp extends CaeDRCEngineUtils implements CaeDRCJavaExtension
{

    /**
     * Returns the same Item object it received as iNewItem, after its ItemDef has been replaced. A
     * definition missing from the standard table surfaces as an unchecked CaeException from the
     * helpers. An item that fits no set/clear case raises CaeDRCInternalException.
     */
    public Item drc ( Netlist         iNewNetlist,
                      Item            iOldItem,
                      Item            iNewItem,
                      CaeDRCOpcode    iOpcode
                    ) throws        CaeDRCExternalException, CaeDRCInternalException
    {
        // Ports and nets are moved from the old item before any ItemDef change, so the port
        // lookups below see the ports the old item had.
        transferItemPorts( iOldItem, iNewItem, iNewItem.getItemDef() );
        iNewNetlist.addItem( iNewItem );
        transferItemNets( iOldItem, iNewItem );

        // get initv param
        String initvParam_ = iOldItem.getParameter(_PARAM_INITV);       // holds the INITV parameter value from the 'item'
        // DELAY is read from the old item, and only the exact lowercase string true turns on the
        // delayed conversion further down.
        String delayParam_  = iOldItem.getParameter(_PARAM_DELAY);

        if (initvParam_ == null)                      // set the initv parameter assuming
        {
            initvParam_ = _VAL_0;                     // it was not set to anything, and
                                                      // thus is the default value of 0
        } else                                        // otherwise, take the value that
        {                                             // is set on this object from before
            // Upper-casing lets the plain equals checks below match values such as vcc or dffset
            // written in any case.
            initvParam_ = initvParam_.toUpperCase();
        }

        Item        item_       = iNewItem;
        ItemDef     itemDef_    = item_.getItemDef();
        // itemType_ keeps the original definition name in upper case. It still drives the INREG
        // delay check after item_ has been given a new ItemDef.
        String      itemType_   = itemDef_.getName().toUpperCase();

        // these all get converted to LATCH or SWAP1 so go through that path

        if (itemType_.equalsIgnoreCase(_SYM_TLATCH))
            return _convertTLATCHtoLATCH(iNewNetlist, item_);
        // Both T types return here, before any transform is registered with the engine.
        if (itemType_.equalsIgnoreCase(_SYM_TSWAP1))
            return _convertTSWAP1toSWAP1(iNewNetlist, item_);

        /**
         *  Most seqGatesExp functions follow the same path
         */

        Port setPort_           = iNewItem.findPort(_PORT_SET);
        Port clrPort_           = iNewItem.findPort(_PORT_CLR);
        Port resetPort_         = iNewItem.findPort(_PORT_RESET);
        // The flags below combine into whatRegAmI_: a CLR or RESET port sets 1, a SET port sets 2,
        // INITV 1 sets 8 and any other INITV sets 4. Example: a CLR port with INITV 1 gives 1|8 =
        // 9, equal to _IS_DFFSC. A SET port with INITV 0 gives 2|4 = 6, equal to _IS_DFFCS. A SET
        // port with INITV 1 gives 10, and both ports with INITV 0 give 7; both fall through to the
        // set branch.
        boolean setItem_        = false;

        /**
         *  Assign flags for operations later
         */

        int whatRegAmI_         = 0;
        // does this reg have a reset/clear port
        whatRegAmI_             |= ( (clrPort_ == null) && (resetPort_ == null) ) ? 0 : _HAS_CLR_PORT;
        // does this item have a set port
        whatRegAmI_             |= ( setPort_ != null ) ? _HAS_SET_PORT : 0;
        // initial value of register
        whatRegAmI_             |= ( initvParam_.equalsIgnoreCase(_VAL_1) ) ? _HAS_INITV_1 : _HAS_INITV_0;

        // Names that already end in C or S keep their ItemDef through the empty branch below.
        // INREGC and INREGS can still become delayed afterwards.
        boolean dontConvert_        =   ( itemType_.equalsIgnoreCase("DFFC") )   |
                                        ( itemType_.equalsIgnoreCase("DFFS")   ) |
                                        ( itemType_.equalsIgnoreCase("LATCHC") ) |
                                        ( itemType_.equalsIgnoreCase("LATCHS") ) |
                                        ( itemType_.equalsIgnoreCase("INREGC") ) |
                                        ( itemType_.equalsIgnoreCase("INREGS") ) |
                                        ( itemType_.equalsIgnoreCase("OUTREGC") ) |
                                        ( itemType_.equalsIgnoreCase("OUTREGS") ) |
                                        ( itemType_.equalsIgnoreCase("INLATCHC") ) |
                                        ( itemType_.equalsIgnoreCase("INLATCHS") );

        // Each helper returns the very object it was given, so newItem_ and item_ stay the same
        // Item as iNewItem.
        Item newItem_           = null;

        /**
         *  For the following, we just try to change the state of the registers.
         */
        // types that already name their set or clear state keep it
        if ( dontConvert_ )
        {
        }
        // register is DFFCS or DFFSC
        else if (  (whatRegAmI_ == _IS_DFFCS) || (whatRegAmI_ == _IS_DFFSC )    )
        {
            // The name is built from DFF regardless of the original type, so an INREG or LATCH
            // reaching this branch also becomes DFFSC or DFFCS.
            newItem_ = createSCCSItem( item_, iNewNetlist, whatRegAmI_ );
            item_ = newItem_;
        }
        // registers with set initv values
        else if ( initvParam_.equals(_VAL_1) ||
                  initvParam_.equals(_VAL_VCC) ||
                  initvParam_.equals(_VAL_DFFSET) ||
                  (setPort_ != null)  )
        {
            // A set state wins over clear ports, so an item with both a SET and a CLR port lands
            // here. Example: DFF with INITV VCC and no ports gives flags 4, not 6 or 9, and
            // becomes DFFS.
            newItem_ = createSetItem( item_, iNewNetlist );
            setItem_ = true;
            item_ = newItem_;
        }
        // registers are now definitely cleared with this state
        else if ( initvParam_.equals(_VAL_0) ||
                  initvParam_.equals(_VAL_GND) ||
                  initvParam_.equals(_VAL_DFFCLR) ||
                  (resetPort_ != null) ||
                  (clrPort_ != null)  )
        {
            // A missing INITV was defaulted to 0 above, so an item without INITV ends here unless
            // an earlier branch matched. Example: DFF becomes DFFC, and a RESET port becomes CLR.
            newItem_ = createClrItem( item_, iNewNetlist );
            setItem_ = false;
            item_ = newItem_;
        }
        else
        {
            // Reached only when INITV holds a value none of the lists above accept and the item
            // has no SET, CLR or RESET port.
            throw new CaeDRCInternalException("Could not determine new type of " + item_.getName());
        }

        /**
         *  Convert to a delayed register if appropriate
         */

        // INREG(S) with DELAY set to true become delayed registers
        if ( itemType_.startsWith(_SYM_INREG) )
        {
            // The test uses the original type name, so only items that started with an INREG
            // prefix are delayed, and only after their set/clear conversion. Example: INREG with
            // INITV 0 becomes INREGC, then INREGC_ND.
            if ( (delayParam_ != null) && delayParam_.equals("true") )  // add create delayed register
            {
                newItem_ = createDelayedItem( item_ );
                item_ = newItem_;
            }
        }

        /**
        *   We are done.  Register the xform with the DRC engine and return.
        */

        Map transformSrcs_  = new HashMap();

        // The key is the old item's definition name in upper case, and the value is its instance
        // name.
        transformSrcs_.put(iOldItem.getItemDef().getName().toUpperCase(), iOldItem.getName());

        CaeDRCEngine engine_    = CaeDRCEngine.currentEngine();
        // The transform is keyed by the new item's name.
        engine_.addTransform(iNewItem.getName(), transformSrcs_);

        return item_;
    }


    /**
     *  Helper function that converts a plain DFF
     *  to the matching DFF* flavor.
     */

    private Item _createDff( Item iItem, Netlist iNewNetlist )
    {
        // A null item passes through as null, and any type other than DFF, in any case, is
        // returned untouched.
        if ( iItem == null )
            return null;

        String itemType_ = iItem.getItemDef().getName();

        // return if this is not a DFF type
        if ( !itemType_.equalsIgnoreCase(_SYM_DFF) )
            return iItem;

        /**
        *   Add a CLR port if neither a clear/reset nor a set port is present
        */

        Port clrRstPort_ = null;

        // Short-circuit evaluation leaves clrRstPort_ on CLR when one exists; RESET is looked up
        // only if CLR is absent.
        boolean hasResetPort_ = ( ( clrRstPort_ = iItem.findPort(_PORT_CLR) ) != null ) ||
                                   ( ( clrRstPort_ = iItem.findPort(_PORT_RESET) ) != null );

        // A DFF with neither a clear nor a set input gets a one-bit CLR port tied to the ground
        // net, and from then on counts as having a reset.
        if ( (!hasResetPort_) && (iItem.findPort(_PORT_SET) == null ) )
        {
            Port clrPort_ = new Port( _PORT_CLR, 1, false );
            Pin clrPin_ = clrPort_.getPinAtBit(0);
            iItem.addPort( clrPort_ );
            iNewNetlist.connect( clrPin_, iNewNetlist.getGndNet() );

            clrRstPort_ = clrPort_;
            hasResetPort_ = true;
        }

        // A RESET port is replaced by a CLR port of the same width and direction. The CLR port
        // takes over RESET's net bundle, which is read before RESET is disconnected.
        if ( (clrRstPort_ != null) && (clrRstPort_.getSimpleName().equalsIgnoreCase(_PORT_RESET)) )
        {
            Port clrPort_ = new Port( _PORT_CLR, clrRstPort_.getWidth(), clrRstPort_.isOutputPort());
            iItem.addPort( clrPort_ );

            NetBundle connections_ = clrRstPort_.getNetBundle();

            iItem.disconnectAndMarkAsDeleted( clrRstPort_ );

            iNewNetlist.connect(clrPort_, connections_);

            hasResetPort_ = true;
        }

        /**
         *  Determine whether we become and DFFS*
         *  or DFF*S
         */

        String initvParam_ = iItem.getParameter(_PARAM_INITV);
        // Only INITV equal to 1, in any case, counts as set; a missing INITV counts as clear.
        boolean initv1_ = (initvParam_ != null) && (initvParam_.equalsIgnoreCase(_VAL_1));
        String initStatus_ = (initv1_) ? _TYPE_SET : _TYPE_CLR;
        String srStatus_ = null;

        /**
         *  If the reset is setup as a reset signal the synchronous set will not be needed.
         */

        if ( initv1_ & hasResetPort_ )
        {
            // The suffixes give the name: INITV 1 with a reset yields DFFSC, INITV 1 without one
            // yields DFFS, INITV 0 with a reset yields DFFC, and INITV 0 without one yields DFFCS.
            // Because a CLR port is added above whenever no SET port exists either, the last case
            // needs a SET port.
            srStatus_ = _TYPE_CLR;
        }
        else if (   initv1_ & !hasResetPort_     )
        {
            srStatus_ = "";
        }
        else if (   !initv1_ & hasResetPort_     )
        {
            srStatus_ = "";
        }
        else if (   !initv1_ & !hasResetPort_    )
        {
            srStatus_ = _TYPE_SET;
        }

        /**
         *  Setup the name of the new ItemDef and set it on Item
         */

        String dffType_ = _SYM_DFF + initStatus_ + srStatus_;
        // A failed lookup throws CaeException, which must be unchecked since this method declares
        // no throws clause.
        ItemDef newItemDef_ = StdItemDefTable.get().findItemDef(dffType_);

        if ( newItemDef_ == null )
            throw new CaeException("Could not itemdef " + dffType_ + " for " + iItem.getName() );

        iItem.setItemDef( newItemDef_ );

        return iItem;
    }


    /**
     *  Helper function that converts a register with both
     *  set and clear behaviour to DFFSC or DFFCS.
     */

    private Item createSCCSItem( Item iItem, Netlist iNewNetlist, int iWhatIAm )
    {
        if ( iItem == null )
            return null;

        ItemDefTable itemDefTable_  = StdItemDefTable.get();

        // Example: iWhatIAm 9 (_IS_DFFSC) gives DFF + S + C = DFFSC; any other value gives DFFCS.
        String newItemDefName_ = _SYM_DFF + (iWhatIAm == _IS_DFFSC ? _TYPE_SET + _TYPE_CLR : _TYPE_CLR + _TYPE_SET );
        ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemDefName_);

        if ( newItemDef_ == null )
            throw new CaeException("Could not itemdef " + newItemDefName_ + " for " + iItem.getName());

        iItem.setItemDef( newItemDef_ );

        // The RESET-to-CLR swap runs after the ItemDef change, copying width and direction and
        // moving the net bundle to the new port.
        Port resetPort_ = iItem.findPort(_PORT_RESET);

        /**
         *  Set the clr port as appropriate
         */

        if ( resetPort_ != null )
        {
            Port clrPort_ = new Port( _PORT_CLR, resetPort_.getWidth(), resetPort_.isOutputPort());
            iItem.addPort(clrPort_);

            NetBundle connections_ = resetPort_.getNetBundle();

            iItem.disconnectAndMarkAsDeleted( resetPort_ );

            iNewNetlist.connect(clrPort_, connections_);
        }

        return iItem;
    }


    /**
     * Appends the set suffix to the current definition name. A name ending in C_ND, in any case,
     * gets S_ND; any other name gets S, e.g. DFF to DFFS or LATCH to LATCHS. Unlike the clear
     * helper, it leaves a RESET port in place.
     */
    private Item createSetItem(
                                Item        iItem,
                                Netlist     iNewNetlist
                              )
    {
        if ( iItem == null )
            return null;

        ItemDefTable itemDefTable_  = StdItemDefTable.get();
        ItemDef oldItemDef_         = iItem.getItemDef();
        String oldItemDefName_      = oldItemDef_.getName();
        String newItemDefName_ =  oldItemDefName_.toUpperCase().endsWith( _TYPE_CLR_ND ) ?
                                  oldItemDefName_ + _TYPE_SET_ND : oldItemDefName_ + _TYPE_SET;

        ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemDefName_);

        if ( newItemDef_ == null )
            throw new CaeException("Could not itemdef " + newItemDefName_ + " for " + iItem.getName());

        iItem.setItemDef( newItemDef_ );

        return iItem;
    }


    /**
     * Appends C, or C_ND when the name already ends in C_ND in any case, e.g. DFF becomes DFFC.
     * Any RESET port is then replaced by a CLR port carrying the same nets.
     */
    private Item createClrItem(
                                Item        iItem,
                                Netlist     iNewNetlist
                              )
    {
        if ( iItem == null )
            return null;

        ItemDefTable itemDefTable_  = StdItemDefTable.get();
        ItemDef oldItemDef_         = iItem.getItemDef();
        String oldItemDefName_      = oldItemDef_.getName();
        String newItemDefName_ =  oldItemDefName_.toUpperCase().endsWith( _TYPE_CLR_ND ) ?
                                  oldItemDefName_ + _TYPE_CLR_ND : oldItemDefName_ + _TYPE_CLR;

        ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemDefName_);

        if ( newItemDef_ == null )
            throw new CaeException("Could not itemdef " + newItemDefName_ + " for " + iItem.getName());

        iItem.setItemDef( newItemDef_ );

        Port resetPort_ = iItem.findPort(_PORT_RESET);

        /**
         *  Set the clr port as appropriate
         */

        if ( resetPort_ != null )
        {
            Port clrPort_ = new Port( _PORT_CLR, resetPort_.getWidth(), resetPort_.isOutputPort());
            iItem.addPort(clrPort_);

            NetBundle connections_ = resetPort_.getNetBundle();

            iItem.disconnectAndMarkAsDeleted( resetPort_ );

            iNewNetlist.connect(clrPort_, connections_);
        }

        return iItem;
    }


    /**
     * Maps a definition name to its _ND variant. Names ending in S or C get _ND appended, e.g.
     * INREGS to INREGS_ND. Other names get S_ND when INITV is exactly 1 and C_ND otherwise. Names
     * already ending in S_ND or C_ND are returned unchanged, before any port is touched.
     */
    private Item createDelayedItem(
                                    Item        iItem
                                  )
    {
        if (  iItem == null         )
            return null;

        boolean isSetItem_ = false;

        String initvParam_ = iItem.getParameter(_PARAM_INITV);

        if (    (initvParam_ != null) &&
                (initvParam_.equals("1"))   )
        {
            isSetItem_ = true;
        }

        ItemDefTable itemDefTable_  = StdItemDefTable.get();
        ItemDef oldItemDef_         = iItem.getItemDef();
        String oldItemDefName_      = oldItemDef_.getName().toUpperCase();

        /**
         *  Already a delayed type: return the existing Item
         */

        if ( (oldItemDefName_.endsWith(_TYPE_SET_ND)) ||
              (oldItemDefName_.endsWith(_TYPE_CLR_ND)) )
            return iItem;

        if ( oldItemDefName_.endsWith(_TYPE_SET) )
            isSetItem_ = true;


        String newItemDefName_ = null;

        //  find the appropriate DFFx_ND for the initv parameter

        if ((oldItemDefName_.endsWith( _TYPE_SET )) ||
            (oldItemDefName_.endsWith( _TYPE_CLR)) )
        {
            newItemDefName_ = oldItemDefName_ + _TYPE_ND;
        }
        else
        {
            newItemDefName_ = (( isSetItem_ ) ? oldItemDefName_ + _TYPE_SET_ND : oldItemDefName_ + _TYPE_CLR_ND );
        }

        ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemDefName_);

        /**
         *  Set the clr port as appropriate
         */

        Port resetPort_ = iItem.findPort(_PORT_RESET);

        // The RESET-to-CLR swap runs before setItemDef here. It connects through the item's own
        // netlist, since no netlist is passed in.
        if ( resetPort_ != null )
        {
            Port clrPort_ = new Port( _PORT_CLR, resetPort_.getWidth(), resetPort_.isOutputPort());
            iItem.addPort(clrPort_);

            NetBundle connections_ = resetPort_.getNetBundle();

            iItem.disconnectAndMarkAsDeleted( resetPort_ );

            iItem.getNetlist().connect(clrPort_, connections_);
        }

        /**
         *  Set the ItemDef on the Item.
         */

        iItem.setItemDef( newItemDef_ );

        return iItem;
    }


    /**
     *  Change Reset port to CLR.  This is a helper for DFF* etc.
     */

    private void switchResetToClr( Item iItem, Port iResetPort )
    {
        // Only a one-bit CLR port is created, and only pin 0's nets move to it. iResetPort is only
        // null-checked; the port is looked up again by name. When RESET's first pin has no net,
        // the item is left as it was.
        if (    (iItem == null) ||
                (iResetPort == null)    )
            return;

        Port resetPort_ = iItem.findPort(_PORT_RESET);

        if ( resetPort_ == null )
            return;

        Pin resetPin_ = resetPort_.getNthPin(0);
        Net resetNet_ = resetPin_.getNet();

        if ( resetNet_ != null )
        {
            Port clrPort_ = new Port(_PORT_CLR, 1, false);
            iItem.addPort(clrPort_);
            Pin clrPin_ = clrPort_.getNthPin(0);
            transferPinNets(resetPin_, clrPin_);
            iItem.disconnectAndMarkAsDeleted( resetPort_ );
        }
    }


	/**
	*	Converts TLATCH to LATCH
	*/

	private Item _convertTLATCHtoLATCH( Netlist iNetlist, Item iTLatch )
	{
		ItemDefTable 		itemDefTable_	= StdItemDefTable.get();

		ItemDef		newItemDef_;

		newItemDef_	= itemDefTable_.findItemDef( _SYM_LATCH );
		iTLatch.setItemDef( newItemDef_ );

		// An F port, if present, is disconnected and marked deleted; all other ports and nets stay
		// as drc transferred them.
		Port fPort_	= iTLatch.findPort( _PORT_F );

		if ( fPort_ != null )
		{
			iTLatch.disconnectAndMarkAsDeleted( fPort_ );
		}


		return iTLatch;
	}


	/**
	*	Converts TSWAP1 to SWAP1
	*/

	private Item _convertTSWAP1toSWAP1( Netlist iNetlist, Item iTSwap1 )
	{
		ItemDefTable 		itemDefTable_	= StdItemDefTable.get();

		ItemDef		newItemDef_;

		newItemDef_	= itemDefTable_.findItemDef( _SYM_SWAP1 );
		iTSwap1.setItemDef( newItemDef_ );

		// CI and TIE are each dropped only when present; every other port keeps the connections
		// drc transferred.
		Port ciPort_	= iTSwap1.findPort( _PORT_CI );
		Port tiePort_	= iTSwap1.findPort( _PORT_TIE );

		if ( ciPort_ != null )
		{
			iTSwap1.disconnectAndMarkAsDeleted( ciPort_ );
		}

		if ( tiePort_ != null )
		{
			iTSwap1.disconnectAndMarkAsDeleted( tiePort_ );
		}


		return iTSwap1;
	}

    /**
     *  Statics
     */

    private static final String     _SYM_DFF            = "DFF";
    private static final String     _SYM_INREG          = "INREG";
	private static final String 	_SYM_DFFCLR			= "DFFCLR";
	private static final String 	_SYM_DFFSET			= "DFFSET";
	private static final String 	_SYM_SWAP1 			= "SWAP1";
	private static final String 	_SYM_TSWAP1 		= "TSWAP1";
	private static final String 	_SYM_LATCH			= "LATCH";
    private static final String     _SYM_OUTREG         = "OUTREG";
    private static final String     _SYM_TLATCH         = "TLATCH";
    private static final String     _SYM_INLATCH        = "INLATCH";

    /**
     * Suffixes are joined onto definition names, e.g. DFF + S + C = DFFSC, and C + _ND = C_ND.
     */
    private static final String     _TYPE_ND            = "_ND";
    private static final String     _TYPE_SET           = "S";
    private static final String     _TYPE_SET_ND        = _TYPE_SET + _TYPE_ND;
    private static final String     _TYPE_CLR           = "C";
    private static final String     _TYPE_CLR_ND        = _TYPE_CLR + _TYPE_ND;

	private static final String		_PORT_O				= "O";
    private static final String     _PORT_F             = "F";
    private static final String     _PORT_CI            = "CI";
    private static final String     _PORT_TIE           = "TIE";
    private static final String     _PORT_SET           = "SET";
    private static final String     _PORT_CLR           = "CLR";
    private static final String     _PORT_RESET         = "RESET";
    private static final String     _PORT_ASYNC         = "ASYNC";
    private static final String     _PORT_ASYNCV        = "ASYNCV";

    private static final String     _PARAM_DELAY        = "DELAY";
    private static final String     _PARAM_INITV        = "INITV";

    private static final String     _VAL_0              = "0";
    private static final String     _VAL_1              = "1";
    private static final String     _VAL_GND            = "GND";
    private static final String     _VAL_VCC            = "VCC";

    private static final String     _VAL_DFFCLR         = "DFFCLR";
    private static final String     _VAL_DFFSET         = "DFFSET";

	/**
	 * Bit values OR-ed into whatRegAmI_ in drc, one distinct bit for each of CLR port, SET port,
	 * INITV 0 and INITV 1.
	 */
	private static final int		_HAS_CLR_PORT		= 1;
	private static final int		_HAS_SET_PORT		= 2;
	private static final int		_HAS_INITV_0		= 4;
	private static final int		_HAS_INITV_1		= 8;

	/**
	 * Sums of those bits; drc compares whatRegAmI_ only against _IS_DFFSC (9) and _IS_DFFCS (6).
	 */
	private static final int		_IS_DFFS			= ( _HAS_SET_PORT + _HAS_INITV_1 );
	private static final int		_IS_DFFSC			= ( _HAS_CLR_PORT + _HAS_INITV_1 );
	private static final int		_IS_DFFC			= ( _HAS_CLR_PORT + _HAS_INITV_0 );		// assume initvparam 0 on all DFFC
	private static final int		_IS_DFFCS			= ( _HAS_SET_PORT + _HAS_INITV_0 );
}
