package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCExecute;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.Exceptions.CaeException;
import com.vallezo.CaeAPI.ExternalItemDefTable;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.ItemDef.PortDef;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Multinet;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.NetBundle;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.LaneUtil;
import com.vallezo.NetlistUtil.NetlistUtil;
import com.vallezo.Util.IntLiteral;

public class csibusExp extends simbusExp implements CaeDRCJavaExtension {

  /**
   * The Execute method describes, at an abstract level, how this item
   * will be converted into primitive portions of the datasheet based
   * items. It returns the new Item placed into the netlist.
   * Parameters of the csibus are transferred into CSI exporter items and
   * parameters expected by these items by this method.
   * Constant parameters are expanded as constants on the ports and
   * symbolic parameters are turned into nets.
   * 
   * @param iNewNetlist Netlist exporter is creating.    
   * @param iOldItem Csibus item under export.
   * @param iNewItem Resulted CSI exporter item, replacing the input
   * csibus.
   * @param iOpcode Not used.
   * @return CSI exporter item that implements the csibus, or null if
   * an unused BUSCLK is dropped.
   * @exception CaeDRCExternalException Some fatal error in converting
   * the parameters of the csibus.
   * @exception CaeDRCInternalException Upon getting unexpected data
   * from the netlist database.
   */
  public Item drc(Netlist iNewNetlist, Item iOldItem, Item iNewItem, CaeDRCOpcode iOpcode)
    throws CaeDRCExternalException, CaeDRCInternalException 
  {

    // An unused BUSCLK returns null before its ports, nets or item are added to the new netlist.
    if ((iOldItem.getItemDef()).getName().equalsIgnoreCase(_SYM_BUSCLK))
      if (!_handleBUSCLK(iOldItem)) return(null);

    boolean isDOR_ = ((iOldItem.getItemDef()).getName().equalsIgnoreCase(_SYM_DOR));

    // Transfer the ports, add the new item and transfer the nets.
    // Order of ports and bit ordering must be preserved.

    transferItemPorts(iOldItem, iNewItem, iNewItem.getItemDef());
    // The item is added to the netlist between the port and net transfers, as the nets are
    // connected into it.
    iNewNetlist.addItem(iNewItem);
    transferItemNets(iOldItem, iNewItem);

    // A DOR returns before any parameter is read. Its conversion happens in postDRC, once the full
    // netlist has been built.
    if (isDOR_) {

      // The DOR is converted into an OR in postDRC
      CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
      engine_.registerForPostDRC(iNewItem.getName(), iNewItem);
      return(iNewItem);
    }

    String itemDefName_    = iNewItem.getItemDef().getName();
	  String mask_           = iNewItem.getParameter(_PARM_MASK);
	  String size_           = iNewItem.getParameter(_PARM_SIZE);    
	  String lane_           = iNewItem.getParameter(_PARM_LANE);    
	  String match0_         = iNewItem.getParameter(_PARM_MATCH0);
	  String match1_         = iNewItem.getParameter(_PARM_MATCH1);
	  String parent_         = iNewItem.getParameter(_PARM_PARENT);
    String smatch0_        = iNewItem.getParameter(_PARM_SMATCH0);
    String smatch1_        = iNewItem.getParameter(_PARM_SMATCH1);
	  String issymbolic_     = iNewItem.getParameter(_PARM_SYMBOLIC);
	  String ischipsel_      = iNewItem.getParameter(_PARM_ISCHIPSEL);
	  String isphysical_     = iNewItem.getParameter(_PARM_PHYSICAL);
	  String isautowait_     = iNewItem.getParameter(_PARM_ISAUTOWAIT);
	  String csiaddress_     = iNewItem.getParameter(_PARM_CSIADDRESS);
    String isDataSpace_    = iNewItem.getParameter(_PARM_ISDATASPACE);
    String isSfrSpace_     = iNewItem.getParameter(_PARM_ISSFRSPACE);
    String isexternal_     = iNewItem.getParameter(_PARM_ISEXTERNAL);

    String channel_        = iNewItem.getParameter(_PARM_CHANNEL);
    String enabled_        = iNewItem.getParameter(_PARM_ENABLED);

    // Flags
    String newSelItemDefName_ = 
      ( mask_ == null && size_ != null ) ? _SYM_SELECTRANGE : _SYM_SELECTMASK;

    // itemDefName_ was taken before the item definition is swapped below, so every later check
    // still sees the original type. For example, a TSELECTOR stays a selector for the lane, mask
    // and size defaults even after it becomes SELECTRANGE or SELECTMASK. SELECTRANGE is chosen
    // only when SIZE is given without MASK; every other case, including neither being given, gives
    // SELECTMASK.
    if (itemDefName_.equalsIgnoreCase(_SYM_TSELECTOR)) {

      ItemDefTable itemDefTable_=iNewNetlist.getItemDefTable();

      // Make sure the new item definition is present in the table
      if (itemDefTable_ instanceof ExternalItemDefTable) {
        ((ExternalItemDefTable)itemDefTable_).ensureContains(newSelItemDefName_);
        ItemDef nitemDef_= itemDefTable_.findItemDef(newSelItemDefName_);
        iNewItem.setItemDef(nitemDef_);
      } else {
        ItemDef nitemDef_=StdItemDefTable.get().findItemDef(newSelItemDefName_);
        iNewItem.setItemDef(nitemDef_);
      }

    } else if (itemDefName_.equalsIgnoreCase(_SYM_TDMACTRL)) {

      // An extended DMA has DMACTL or DMASTAT ports
      boolean isXDMA_ = ( (iNewItem.findPort(_PORT_DMACTL) != null) ||
        (iNewItem.findPort(_PORT_DMASTAT) != null) );

      // The extended DMA selector is chosen when either a DMACTL or a DMASTAT port exists on the
      // item.
      String nItemDefName_ = 
        ( !isXDMA_ ) ? _SYM_SELECTDMA : _SYM_SELECTXDMA;

      ItemDefTable itemDefTable_=iNewNetlist.getItemDefTable();

      // An external table must be asked to load the definition before findItemDef can return it.
      if (itemDefTable_ instanceof ExternalItemDefTable) {
        ((ExternalItemDefTable)itemDefTable_).ensureContains(nItemDefName_);
        ItemDef nitemDef_= itemDefTable_.findItemDef(nItemDefName_);
        iNewItem.setItemDef(nitemDef_);
      } else {
        ItemDef nitemDef_=StdItemDefTable.get().findItemDef(nItemDefName_);
        iNewItem.setItemDef(nitemDef_);
      }
    }

    // Add sim port
    addSimPort(iNewItem, "SIM");

    // Setup conversion flags
    Port lanePort_ = iNewItem.findPort(_PORT_LANE);
    Port maskPort_ = iNewItem.findPort(_PORT_MASK);
    Port sizePort_ = iNewItem.findPort(_PORT_SIZE);
    boolean isSelectSFR_ = itemDefName_.equalsIgnoreCase(_SYM_SELECTSFR);
    boolean isDma_ = ( itemDefName_.equalsIgnoreCase(_SYM_TDMACTRL) ||
                       itemDefName_.equalsIgnoreCase(_SYM_SELECTDMA) ||
                       itemDefName_.equalsIgnoreCase(_SYM_SELECTXDMA) ) ;
    boolean isSelector_ = _isSelector(itemDefName_);

    // Lane handling

    // Lane parameter converted directy to a constant
    if ( (lane_ != null) && !isDma_ ) {

      _handleLANE(iNewItem, lane_); 

    }
    // Lane is only applied when a selector is involved
    else if ( _isSelector(itemDefName_, false, true) ) {

      // Use SMATCH0 and SMATCH1 to compute lane, if they exist
      if ( (smatch0_ != null) && (smatch1_ != null) 
           && ( ((lane_ = _smatchToLane(smatch0_, smatch1_)) != null) ) )
      {
        // lane_ was overwritten by the assignment inside the condition above, so this call uses
        // the lane derived from SMATCH0 and SMATCH1.
        _handleLANE(iNewItem, lane_);

      }
      // No lane given and the lane port is not connected
      else if (     
          ((lanePort_ == null) || ( (lanePort_ != null) && !lanePort_.isConnected())) &&
            // Lane is null && its not DMA
            !isDma_ ) 
      {

        // When neither space flag is present, LANEW is applied here. The later fallback LANEW call
        // then finds the LANE port connected and returns, so that fallback only acts when a flag
        // is present but neither one is "true".
        if ( (isDataSpace_ == null) && (isSfrSpace_ == null) ) {

          // Backward compatability - if no space leave as physical 
          _handleLANE(iNewItem, "LANEW"); 

        }

        // Populate the SFR or Data space definitions
        if ( (isSfrSpace_ != null) && ( isSfrSpace_.equalsIgnoreCase("true") ) ) {

          _handleSPACE(iNewItem, "P8032SFR");

        } else if ( (isDataSpace_ != null) && (isDataSpace_.equalsIgnoreCase("true") ) ) {

          _handleSPACE(iNewItem, "DATA");

        } else {

          // Backward compatibility. no indicator - force to LANEW.
          _handleLANE(iNewItem, "LANEW"); 

        }

      }
    }

    // Byte enable handling: SIZE, MASK
    if ( (mask_ != null) && !isDma_) {

      _handleMASK(iNewItem, mask_);

    } else if ( _isSelector(itemDefName_, true, true) ) {

      // Get the selector item mask port definition
      PortDef maskPortDef_ = iNewItem.getItemDef().findPortDef(_PORT_MASK);

      // Default to a full mask if the port is not connected
      if ( (maskPortDef_ != null) && 
            ( (maskPort_ == null) || (
                (maskPort_ != null) && !maskPort_.isConnected()) ) )
      {

        // The all-ones default applies only when the item definition has a MASK port and no net
        // drives it. DMA selectors and data-access selectors are excluded by the flags.
        _handleMASK(iNewItem, "0XFFFFFFFF");

      }

    }

    // An explicit MASK suppresses SIZE, and SELECTSFR never takes the SIZE parameter.
    if ( (mask_ == null) && (size_ != null) && !isDma_ && !isSelectSFR_) {

      _handleSIZE(iNewItem, size_);

    }
    else if ( _isSelector(itemDefName_, true, true) && (mask_ == null)  )
    {

      // Get the selector item size port definition
      PortDef sizePortDef_ = iNewItem.getItemDef().findPortDef(_PORT_SIZE);

      // Default to a size of 1 if the port is not connected
      if ( (sizePortDef_ != null) && 
            ( (sizePort_ == null) || (
                (sizePort_ != null) && !sizePort_.isConnected()) ) )
      {

        // The default size of 1 follows the same rule as the mask default: the port must be
        // defined and undriven, and no MASK may be given.
        _handleSIZE(iNewItem, "0X1");

      }

    }

    // Symbolic and physical handling
    if ( (csiaddress_ != null) && ( (csiaddress_ == null) || (csiaddress_.length() != 0) )) {

      // A non-null, non-empty CSIADDRESS is kept. An empty string is treated the same as a missing
      // one.
      ; // Do nothing - ok resultant CSI address will be set
      
    } else {

      csiaddress_ = null;

    }

    // An empty PHYSICAL parameter is treated as missing, like CSIADDRESS above.
    if ( (isphysical_ != null) && ( (isphysical_ == null) || (isphysical_.length() != 0) )) {

      ; // Do nothing - ok resultant physical address will be set 
      
    } else {

      isphysical_ = null;
      
    }

    boolean hasPhysicalPort_ = ( iNewItem.getItemDef().findPortDef(_PORT_PHYSICAL) != null );
    boolean hasSymbolicPort_ = ( iNewItem.getItemDef().findPortDef(_PORT_SYMBOLIC) != null );

    // If address was not specified, but a parent exists and this item has a physical port
    // preserve the original address.
    if ( (csiaddress_ == null) && (isphysical_ == null) && 
          (isSelector_ || hasPhysicalPort_) && (parent_ != null)  ) {

      // The parent is looked up in the old netlist, because the new one may not yet hold it.
      Netlist oldNetlist_= iOldItem.getNetlist();

      // If the parent is an ALIGN, go one parent up the chain.
      Item parentItem_ = oldNetlist_.findItem(parent_);
      if (parentItem_ != null) {

        // Only one ALIGN level is skipped. An ALIGN under another ALIGN will not reach an
        // ALLOCATE.
        if ( parentItem_.getItemDef().getName().equalsIgnoreCase("ALIGN") ) {

          parent_ = parentItem_.getParameter(_PARM_PARENT);

          if (parent_ != null) parentItem_ = oldNetlist_.findItem(parent_);

        }

        if (parentItem_ != null && parentItem_.getItemDef().getName().equalsIgnoreCase("ALLOCATE") ) {

          // Take the physical address of the ALLOCATE and remove the symbolic
          // port and its net from this item
          isphysical_ = parentItem_.getParameter(_PARM_PHYSICAL);
          if ( (isphysical_ != null) && hasSymbolicPort_ ) {

            Port symbolicPort_= iNewItem.findPort(_PORT_SYMBOLIC);

            if (symbolicPort_ != null) {

              // Remove the net
              NetBundle symbBundle_ = symbolicPort_.getNetBundle();
              // The multinet is taken before the port is disconnected, because the bundle is
              // reached through the port.
              Multinet symbMN_ = symbBundle_.getEquivalentMultinet();
              iNewItem.disconnectAndMarkAsDeleted(symbolicPort_);

              // The multinet is dropped only when nothing else still connects to it. Its input and
              // output flags are cleared first.
              if (symbMN_ != null && ! symbMN_.isConnected() ) {

                symbMN_.setIsNetlistInput(false);
                symbMN_.setIsNetlistOutput(false);
                iNewNetlist.disconnect(symbMN_);

              }
            }
          }
    
        }

      }

    }

    // Autowait
    if ( isautowait_ != null ) _handleISAUTOWAIT(iNewItem, isautowait_);

    // External memory selection
    if ( isexternal_ != null ) _handleISEXTERNAL(iNewItem, isexternal_);

    // Early chipselect
    if ( ischipsel_ != null ) _handleISCHIPSEL(iNewItem, ischipsel_);

    // If no address and only a symbolic, just handle symbolic. If both
    // a csiaddress and a physical address are populated, csi address is
    // taken as preferrence.
    if ( (csiaddress_ == null) && (isphysical_ == null)  ) {

      // With no address from CSIADDRESS, PHYSICAL or an ALLOCATE parent, only selectors and items
      // with a SYMBOLIC port definition get a symbolic net. Other items keep neither.
      if ( isSelector_ || hasSymbolicPort_ ) {

        _handleSYMBOLIC(iNewItem);
        iNewItem.removeParameter(_PARM_PARENT);

      }

    } else {

      // CSIADDRESS wins when both addresses are set.
      _handlePHYSICAL(iNewItem, (csiaddress_ != null)  ? csiaddress_ : isphysical_ );

    }

    // Transfer the channel and enabled settings
    if ( channel_ != null ) _handleCHANNEL(iNewItem, channel_);
    else if ( isDma_ ) _handleCHANNEL(iNewItem, "0");

    // DMA items always end with CHANNEL and ENABLED driven. When the parameters are absent, they
    // default to channel 0 and disabled.
    if ( enabled_ != null ) _handleENABLED(iNewItem, enabled_);
    else if ( isDma_ ) _handleENABLED(iNewItem, "false");
    
    return(iNewItem);

  }


  /**
   * The postDRC method is called after the full netlist has been 
   * re-constructed, such that cross netlist references can be made. 
   * These references include queries into the symbolic descriptor.
   * For each csibus instances being exported, PostDRC will be called.
   *
   * @param iNetlist Netlist exporter is building.
   * @param iItem CSI exporter item that replaced the csibus.
   * @exception CaeDRCExternalException Fatal error occurs.
   */
  public void postDRC(Netlist iNetlist, Item iItem)
    throws CaeDRCExternalException
  {

    // A null item is passed straight to the superclass, before any item definition is read.
    if (iItem == null) {

      super.postDRC(iNetlist, iItem);
      return;

    }

    boolean isDOR_ = ((iItem.getItemDef()).getName().equalsIgnoreCase(_SYM_DOR));

    // A DOR was registered in drc without any parameter handling, so it is only converted to an OR
    // here, after the whole netlist exists.
    if (isDOR_) {

      _handleDOR(iItem);
      return;

    }

    Port symbPort_ = iItem.findPort(_PORT_SYMBOLIC);

    if (symbPort_ == null)
      return;

    Pin symbPin_ = symbPort_.getNthPin(0);

    if (!symbPin_.isConnected())
      return;

    Net symbNet_ = symbPin_.getNet();
    Multinet symbMNet_ = symbNet_.getMultinet();

    // If a go is connected to the symbolic port, use the multinet of the
    // go chain, so that it remains an input/output and does not get
    // removed from the netlist. The first go found is taken.

    Item goItem_ = null;
    // Only the first GOIN or GOOUT found on the symbolic net, other than this item's own pin, is
    // used.
    for (int ii = 0; ii < symbNet_.getPinCount(); ii++) {

      // Get the pin + port
      Pin pin_ = symbNet_.getNthPin(ii);

      if (pin_.equals(symbPin_))
        continue;

      String itemType_;

      // goItem_ is assigned inside the condition. It survives the loop only when the break is
      // taken; every non-go pin resets it to null below.
      if ( ((itemType_ = (goItem_ = pin_.getItem()).getItemDef().getName()).
        equalsIgnoreCase("GOIN")) ||
        itemType_.equalsIgnoreCase("GOOUT") ) {

          break;
        }

      goItem_ = null;

    } // for

    // If found, get the chain
    if (goItem_ != null) {

      Net[] goNetChain_ = NetlistUtil.getGoChain(goItem_);

      // An empty go chain leaves the multinet of the symbolic pin in use.
      if (goNetChain_.length > 0) {

        symbMNet_ = goNetChain_[0].getMultinet();

      }

    }

    // An existing input or output direction is kept. Only a multinet with neither direction is
    // marked as an input.
    if (!symbMNet_.isNetlistInput() && !symbMNet_.isNetlistOutput()) {

      // Set as an input such that it does not get removed from netlist.
      symbMNet_.setIsNetlistInput(true);

    }

  }


  /**
   *
   * ISEXTERNAL secondary to extended addressing 
   * Connect the _PORT_XMEM port as specified
   *
   */

  private void _handleISEXTERNAL(Item iItem, String iParameter) {

    try {

      // Check and exit if already connected
      Port xmemPort_ = iItem.findPort(_PORT_XMEM);

      if ( (xmemPort_ != null) && xmemPort_.isConnected()) {
  
        return;
  
      }
  
      // Connect the _PORT_XMEM port to gnd or vcc
      Netlist netlist_= iItem.getNetlist();
      Net net_;
      
      // Any value other than "false", in any case, ties the port to vcc. For example, "0" or "no"
      // gives vcc.
      if (iParameter.equalsIgnoreCase("false"))
        net_= netlist_.getGndNet();
      else
        net_= netlist_.getVccNet();
  
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_XMEM);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_XMEM+" on "+iItem.getItemDef().getName());
      }
      xmemPort_= new Port(_PORT_XMEM, portDef_.getWidth(), false);
      iItem.addPort(xmemPort_);
      netlist_.connect(net_, xmemPort_.getNthPin(0));
      // The parameter is removed only once the port is driven. If the port was already connected,
      // the parameter stays.
      iItem.removeParameter(_PARM_ISEXTERNAL);

    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      throw new CaeDRCExternalException("Illegal csiAdress value "+iParameter+" on "+iItem.getName());
    }
  }

  /* ********************************************************************************
   *
   * BUSWAIT handling
   *
   ***********************************************************************************/

  private void _handleISAUTOWAIT(Item iItem, String iParameter) {

    try {

      // Check and exit if already connected
      Port waitPort_ = iItem.findPort(_PORT_AWAIT);

      if ( (waitPort_ != null) && waitPort_.isConnected()) {
  
        return;
  
      }
  
      // Connect the _PORT_AWAIT port to gnd or vcc
      Netlist netlist_= iItem.getNetlist();
      Net net_;
      
      // Same rule as ISEXTERNAL: only a case-insensitive "false" gives gnd.
      if (iParameter.equalsIgnoreCase("false"))
        net_= netlist_.getGndNet();
      else
        net_= netlist_.getVccNet();
  
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_AWAIT);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_AWAIT+" on "+iItem.getItemDef());
      }
      Port awaitPort_= new Port(_PORT_AWAIT, portDef_.getWidth(), false);
      iItem.addPort(awaitPort_);
      netlist_.connect(net_, awaitPort_.getNthPin(0));
      iItem.removeParameter(_PARM_ISAUTOWAIT);

    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      throw new CaeDRCExternalException("Illegal csiAdress value "+iParameter+" on "+iItem.getName());
    }
  }

  /* ********************************************************************************
   *
   * ISCHIPSEL handling
   *
   ***********************************************************************************/

  private void _handleISCHIPSEL(Item iItem, String iParameter) {

    try {

      // Check and exit if already connected
      Port iscsPort_ = iItem.findPort(_PORT_ISCHIPSEL);

      if ( (iscsPort_ != null) && iscsPort_.isConnected()) {
  
        return;
  
      }
  
      // Connect the _PORT_ISCHIPSEL port to gnd or vcc
      Netlist netlist_= iItem.getNetlist();
      Net net_;
      
      // Only a case-insensitive "false" gives gnd. Unlike AUTOWAIT and ISEXTERNAL, the parameter
      // is left on the item.
      if (iParameter.equalsIgnoreCase("false"))
        net_= netlist_.getGndNet();
      else
        net_= netlist_.getVccNet();
  
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_ISCHIPSEL);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_ISCHIPSEL+" on "+iItem.getItemDef().getName());
      }
      iscsPort_= new Port(_PORT_ISCHIPSEL, portDef_.getWidth(), false);
      iItem.addPort(iscsPort_);
      netlist_.connect(net_, iscsPort_.getNthPin(0));

    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      throw new CaeDRCExternalException("Illegal csiAdress value "+iParameter+" on "+iItem.getName());
    }
  }

  /* ********************************************************************************
   *
   *
   * ********************** PHYSICAL Access ****************************************
   *
   * Convert the incoming physical into a physical port and drive it...
   *
   ***********************************************************************************/

  private void _handlePHYSICAL(Item iItem, String iParameter)
        throws CaeDRCInternalException,CaeDRCExternalException {

    try {

      // Check and exit if already connected
      Port physPort_ = iItem.findPort(_PORT_PHYSICAL);

      if ( (physPort_ != null) && physPort_.isConnected()) {
  
        return;
  
      }
  
      // Write the value onto the nets as hex
      int value_ = IntLiteral.parse(iParameter);
      // Any 0X prefix is stripped so that only hex digits reach hexStringToPwrNets.
      String hexString_ = IntLiteral.toHexString(value_, 8, 0);
      if (hexString_.toUpperCase().startsWith("0X")) {
          hexString_=hexString_.substring(2, hexString_.length());
      }
    
      Net pwrNets_[] = CaeDRCEngineUtils.hexStringToPwrNets(iItem.getNetlist(), hexString_);
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_PHYSICAL);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_PHYSICAL+" on "+iItem.getItemDef());
      }
      Port physicalPort_= new Port(_PORT_PHYSICAL, portDef_.getWidth(), false);
      iItem.addPort(physicalPort_);
      connectPwrNetsToPort(physicalPort_, pwrNets_);

      // Tie the symbolic port to gnd if it is not connected
      Port symbPort_ = iItem.findPort(_PORT_SYMBOLIC);
      // A connected SYMBOLIC port is left alone. Otherwise a new one is added and tied to gnd, so
      // the symbolic input never floats once a physical address is set.
      if ( (symbPort_ != null) && symbPort_.isConnected() ) {
        return;
      }

      // Create port
      portDef_=iItem.getItemDef().findPortDef(_PORT_SYMBOLIC);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_SYMBOLIC+" on "+iItem.getItemDef());
      }
      symbPort_ = new Port(_PORT_SYMBOLIC, portDef_.getWidth(), false);
      iItem.addPort(symbPort_);

      // Connect to gnd
      Netlist netlist_= iItem.getNetlist();
      Net net_ = netlist_.getGndNet();
      netlist_.connect(net_, symbPort_.getNthPin(0));
      
    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      // Any non-CAE failure, such as an unparsable address, is reported as an illegal value naming
      // the item.
      throw new CaeDRCExternalException("Illegal csiAdress value "+iParameter+" on "+iItem.getName());
    }
  }

  /**
   *
   * Lane 
   * Connect the LANE port to the constant lane nets
   *
   */

  private void _handleLANE(Item iItem, String iParameter) 
        throws CaeDRCInternalException,CaeDRCExternalException {

    try {

      // Parse as an int first, otherwise as a lane name
      boolean isIntLaneValue_ = false;
      int laneVal_ = -1;

      // A value that parses as an integer is used as the lane number, so "2" is lane value 2, not
      // "LANE2". Parse failures are swallowed here and the lane is tried as a name instead.
      try {
        laneVal_= IntLiteral.parse(iParameter);
        isIntLaneValue_= true;
      } catch (Exception e) {
      }

      // Lane might also be provided in named format, e.g. LANEW or W
      String lane_ = (iParameter.toUpperCase().startsWith("LANE")) ? 
        iParameter.toUpperCase() : "LANE" + iParameter.toUpperCase();

      // The LANE prefix is added when missing, in upper case. For example, "w" and "LANEW" both
      // become "LANEW".
      laneVal_ = ( (isIntLaneValue_) ? laneVal_ : LaneUtil.convert(lane_));

      // -1 rejects both unknown names and an integer literal of -1.
      if (laneVal_ == -1) {

        throw new CaeDRCExternalException("Illegal lane "+iParameter+" specified on "+iItem.getName());

      }

      // The lane is validated before the connected check, so an illegal lane throws even when the
      // LANE port is already driven.
      Port lanePort_= iItem.findPort(_PORT_LANE);

      if ( (lanePort_ != null) && lanePort_.isConnected()) {
  
        return;
  
      }

      // Write the value onto the nets as hex
      String hexString_ = IntLiteral.toHexString(laneVal_, 4, 0);
      if (hexString_.toUpperCase().startsWith("0X")) {
        hexString_=hexString_.substring(2, hexString_.length());
      }
    
      Net pwrNets_[] = CaeDRCEngineUtils.hexStringToPwrNets(iItem.getNetlist(), hexString_);
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_LANE);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_LANE+" on "+iItem.getName()+" of type "+iItem.getItemDef().getName());
      }
      lanePort_= new Port(_PORT_LANE, portDef_.getWidth(), false);
      iItem.addPort(lanePort_);
      connectPwrNetsToPort(lanePort_, pwrNets_);
      // LANE is only removed when this method drives the port. An already connected port leaves
      // the parameter in place.
      iItem.removeParameter(_PARM_LANE);
      
    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;
      // CaeDRCExternalException is rethrown as is, so its own message is not replaced by the
      // generic one below.
      if (e instanceof CaeDRCExternalException) throw (CaeDRCExternalException)e;

      throw new CaeDRCExternalException("Illegal lane value "+iParameter+" on "+iItem.getName());
    }
  }


  /**
   * Connect the LANE port bit by bit to a new space item of the given type
   */

  private void _handleSPACE(Item iItem, String iSpace) 
          throws CaeDRCInternalException,CaeDRCExternalException {

    try {

      // Check if port already connected
      Port lanePort_= iItem.findPort(_PORT_LANE);

      if ( (lanePort_ != null) && lanePort_.isConnected()) {
  
        return;
  
      }

      
      // Create the lane port, then connect each seperate bit of it to the
      // appropriate port of a new space item
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_LANE);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_LANE+" on "+iItem.getItemDef());
      }
      // The LANE port is not driven by constants here. Each bit is wired to a new space item
      // created below.
      lanePort_= new Port(_PORT_LANE, portDef_.getWidth(), false);
      iItem.addPort(lanePort_);

      // Define space based on input
      ItemDef itemDef_= StdItemDefTable.get().findItemDef(iSpace);
      // The space item gets a name unique in the netlist, derived from the selector's name.
      String newItemName_= NetlistUtil.createUniqueItemName(iItem.getNetlist(),iItem.getName());
      Item newItem_= new Item(itemDef_, newItemName_);
      iItem.getNetlist().addItem(newItem_);

      Port dataPort_ = new Port("data", 1, true);
      Port codePort_ = new Port("code", 1, true);
      Port spc0Port_ = new Port("spc0", 1, true);
      Port spc1Port_ = new Port("spc1", 1, true);

      newItem_.addPort(dataPort_);
      newItem_.addPort(codePort_);
      newItem_.addPort(spc0Port_);
      newItem_.addPort(spc1Port_);

      Multinet multinet_= new Multinet(iItem.getName()+"_LANE",4);
      iItem.getNetlist().addMultinet(multinet_);

      Netlist netlist_= iItem.getNetlist();

      // Connect each space port and its lane bit to the same net
      netlist_.connect(dataPort_.getNthPin(0), multinet_.getNthNet(3));
      // Bit 3 goes to data, bit 2 to code, bit 1 to spc1 and bit 0 to spc0. Each space pin and its
      // lane bit share one net of the four-net multinet named after the item with a _LANE suffix.
      netlist_.connect(lanePort_.getPinAtBit(3), multinet_.getNthNet(3));
      netlist_.connect(codePort_.getNthPin(0), multinet_.getNthNet(2));
      netlist_.connect(lanePort_.getPinAtBit(2), multinet_.getNthNet(2));
      netlist_.connect(spc1Port_.getNthPin(0), multinet_.getNthNet(1));
      netlist_.connect(lanePort_.getPinAtBit(1), multinet_.getNthNet(1));
      netlist_.connect(spc0Port_.getNthPin(0), multinet_.getNthNet(0));
      netlist_.connect(lanePort_.getPinAtBit(0), multinet_.getNthNet(0));
      
    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;
      if (e instanceof CaeDRCExternalException) throw (CaeDRCExternalException)e;

      throw new CaeDRCExternalException("Illegal space value "+iSpace+" on "+iItem.getName());
    }
  } 

  /* ********************************************************************************
   *
   *
   * ********************** Byte Enable Access ****************************************
   *
   ***********************************************************************************/

  private void _handleMASK(Item iItem, String iParameter) 
        throws CaeDRCInternalException,CaeDRCExternalException {

    try {

      // Check if port already connected
      Port maskPort_ = iItem.findPort(_PORT_MASK);

      if ( (maskPort_ != null) && maskPort_.isConnected()) {
  
        return;
  
      }

      int value_ = IntLiteral.parse(iParameter);
      String hexString_ = IntLiteral.toHexString(value_, 8, 0);
      if (hexString_.toUpperCase().startsWith("0X")) {
          hexString_=hexString_.substring(2, hexString_.length());
      }
    
      Net pwrNets_[] = CaeDRCEngineUtils.hexStringToPwrNets(iItem.getNetlist(), hexString_);
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_MASK);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_MASK+" on "+iItem.getItemDef().getName());
      }
      maskPort_= new Port(_PORT_MASK, portDef_.getWidth(), false);
      iItem.addPort(maskPort_);
      connectPwrNetsToPort(maskPort_, pwrNets_);
      
    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      throw new CaeDRCExternalException("Illegal csiAdress value "+iParameter+" on "+iItem.getName());
    }
  }

  private void _handleSIZE(Item iItem, String iParameter) 
        throws CaeDRCInternalException,CaeDRCExternalException {

    try {

      // Check if port already connected
      Port sizePort_ = iItem.findPort(_PORT_SIZE);

      if ( (sizePort_ != null) && sizePort_.isConnected()) {
  
        return;
  
      }
      
      // SIZE is read with parseSuffixedInt, unlike MASK and PHYSICAL, which use parse.
      int value_ = IntLiteral.parseSuffixedInt(iParameter);

      // Write the value onto the nets as hex
      String hexString_ = IntLiteral.toHexString(value_, 8, 0);
      if (hexString_.toUpperCase().startsWith("0X")) {
          hexString_=hexString_.substring(2, hexString_.length());
      }
    
      Net pwrNets_[] = CaeDRCEngineUtils.hexStringToPwrNets(iItem.getNetlist(), hexString_);
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_SIZE);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_SIZE+" on "+iItem.getItemDef().getName());
      }
      sizePort_= new Port(_PORT_SIZE, portDef_.getWidth(), false);
      iItem.addPort(sizePort_);
      // SIZE is removed before the nets are connected. A failure in connectPwrNetsToPort therefore
      // still leaves the parameter gone.
      iItem.removeParameter(_PARM_SIZE);
      connectPwrNetsToPort(sizePort_, pwrNets_);
      
    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      throw new CaeDRCExternalException("Illegal csiAdress value "+iParameter+" on "+iItem.getName());
    }
  }

  /* ********************************************************************************
   *
   *
   * ********************** SYMBOLIC Access ****************************************
   *
   * Set the symbolic parameters appropriate to the net
   *
   ***********************************************************************************/
  
  private void _handleSYMBOLIC(Item iItem) {

    Pin symbPin_ = null;
    Net symbNet_ = null;
    Multinet symbMNet_ = null;

    Netlist netlist_ = iItem.getNetlist();

    // Check the symbolic port
    Port symbPort_ = iItem.findPort(_PORT_SYMBOLIC);

    // With no SYMBOLIC port, an item whose ISHEADERVISIBLE is "false" returns before the SYMBOLIC
    // parameter is removed and without being registered for postDRC.
    if (symbPort_ == null) {

      // Skip items whose header is not visible
      String headerVisible = iItem.getParameter("ISHEADERVISIBLE");
      if (headerVisible!=null && headerVisible.equalsIgnoreCase("false")) {

        // header selector 
        return;
  
      }

      // Report an error if the symbolic parameter is missing
      String newNetName_ = iItem.getParameter(_PARM_SYMBOLIC);
  
      if (newNetName_==null || newNetName_.length()==0) {
        CaeDRCExecute.execute_throw(true, _missingSymbolicInfo, iItem, null, null, null);
      }

      // Create the symbolic port
      symbPort_ = new Port(_PORT_SYMBOLIC, 1, false);
      iItem.addPort(symbPort_);
      symbPin_= symbPort_.getNthPin(0);

      // Find the net
      symbMNet_ = netlist_.findMultinet(newNetName_);
      // An existing multinet of that name is reused only if every pin on it sits on a SYMBOLIC
      // item or a SYMBOLIC port.
      if (symbMNet_!=null) {

        // The existing net must be a symbolic bus
        if (!_checkSymbolicBus(symbMNet_)) {
  
          CaeDRCExecute.execute_throw(true, _symParmAndPortConflict, iItem, symbPort_, null, symbMNet_.getNthNet(0));
  
        }

        // Marking the bus as an input keeps it in the netlist. Only its first net is connected,
        // since the port is one bit wide.
        symbMNet_.setIsNetlistInput(true);
        netlist_.connect(symbPin_, symbMNet_.getNthNet(0));

      } else {
        // Make sure we connect the multinet ASAP
        netlist_.addMultinet(symbMNet_=new Multinet(newNetName_, null));
        // The new multinet is looked up again by name as a Net, so the pin connects to the net
        // created with the multinet.
        symbNet_ = netlist_.findNet(newNetName_);
        netlist_.connect(symbPin_, symbNet_);

      }
  
    } else {
  
      // Get the pin
      symbPin_ = symbPort_.getNthPin(0);

      // Get the net
      symbNet_ = symbPin_.getNet();
      if (symbNet_ == null) {
          
        String newNetName_ = iItem.getParameter(_PARM_SYMBOLIC);
        if (newNetName_==null || newNetName_.length()==0) {
          CaeDRCExecute.execute_throw(true, _missingSymbolicInfo, iItem, null, null, null);
        }

        symbMNet_ = netlist_.findMultinet(newNetName_);
        // A SYMBOLIC port that exists but is unconnected may not take over an existing net. A name
        // clash is reported as a conflict here rather than checked as a symbolic bus.
        if (symbMNet_!=null) {
          CaeDRCExecute.execute_throw(true, _symParmAndPortConflict, iItem, symbPort_, null, symbMNet_.getNthNet(0));
        }
        // Make sure we connect the multinet ASAP
        netlist_.addMultinet(symbMNet_=new Multinet(newNetName_, null));
        symbNet_ = netlist_.findNet(newNetName_);
        netlist_.connect(symbPin_, symbNet_);

      } else {

        // An already connected SYMBOLIC port keeps its net, and the SYMBOLIC parameter is ignored.
        symbMNet_ = symbNet_.getMultinet();

      }
    }

    iItem.removeParameter(_PARM_SYMBOLIC);

    // Schedule for post-DRC Execution so all symbolic users have been defined
    CaeDRCEngine engine_= CaeDRCEngine.currentEngine();
    engine_.registerForPostDRC(iItem.getName(), iItem);

  }
    
  /**
   * Returns true if a valid symbolic bus
   */

  private boolean _checkSymbolicBus(Multinet iSymbolicBus) {

    // A null bus is invalid. A bus with no nets, or with nets that have no pins, passes.
    if (iSymbolicBus == null) return(false);

    // Get the multinet
    for (int ii = 0; ii < iSymbolicBus.getNetCount(); ii++) {

      // Get the net driving the symbolic
      Net symbolicNet_ = iSymbolicBus.getNthNet(ii);

      for (int jj = 0; jj < symbolicNet_.getPinCount(); jj++) {

        // Get the pin + port
        Pin pin_ = symbolicNet_.getNthPin(jj);
        Port port_= pin_.getPort();

        // Get the item we're dealing with
        Item item_ = port_.getItem();
        String itemType_ = item_.getItemDef().getName();

        // Every pin must be on a SYMBOLIC item or on a symbolic port
        if ( !itemType_.equalsIgnoreCase("SYMBOLIC") ) {

          // Pins on non-SYMBOLIC items are accepted only on a port whose simple name is SYMBOLIC,
          // in any case.
          if ( !port_.getSimpleName().equalsIgnoreCase(_PORT_SYMBOLIC) ) {
            return(false);
          }
        }
       
      } // for - pins 

    } // for - nets

    return(true);

  }

  /* ********************************************************************************
   *
   *
   * ********************** DIRECT OR Support ****************************************
   *
   * Convert the DOR into an OR for export
   *
   ***********************************************************************************/
  
  private void _handleDOR(Item iItem) {

    // Change the type to OR
    iItem.setItemDef(StdItemDefTable.get().findItemDef(_SYM_OR));

    // Tie any undriven input pins to gnd
    Netlist netlist_ = iItem.getNetlist();

    boolean floating_ = false;
    for (int ii=0; ii<iItem.getPortCount(); ii++) {

      Port port_ = iItem.getNthPort(ii);

      // Outputs and unconnected ports are skipped. Only connected input bits whose net has no
      // source pin are moved to gnd.
      if (!port_.isConnected() || port_.isOutputPort()) {

        continue;

      }

      NetBundle bundle_ = port_.getNetBundle();

      for (int jj=0; jj<port_.getWidth(); jj++) {

        // Check that the net has a source
        Pin pin_ = port_.getNthPin(jj);
        Net net_ = pin_.getNet();
        Pin srcPin_ = net_.getSourcePin();
        if (srcPin_ == null) {

          floating_ = true;

          // Tie to gnd
          netlist_.disconnect(pin_);
          // The pin is disconnected first so that it ends up on gnd alone, not on both nets.
          netlist_.connect(pin_, netlist_.getGndNet());

        }
      }
    }

    // decompose & expand

    Item items_[] = decomposeLogicGate(
      StdItemDefTable.get(), iItem);

    // The gates come from decomposing the item after it was retyped to OR. The item is deleted
    // only after every gate has been expanded.
    for (int ii=0; ii<items_.length; ii++) {

      expandLogicGate(items_[ii]);
    }

    // Delete the intermediate
    netlist_.disconnectAndMarkAsDeleted(iItem);

  }

  /**
   * Returns true at the first net of a connected port that has a source pin and a fanout above
   * zero. Nets with no source never count, and a BUSCLK with no connected ports gives false, so
   * the caller drops it from the netlist.
   */
  private boolean _handleBUSCLK(Item iItem) {

    boolean isUsed_= false;

    for (int ii=0; ii<iItem.getPortCount(); ii++) {

      Port port_ = iItem.getNthPort(ii);

      if (!port_.isConnected()) {

        continue;

      }

      NetBundle bundle_ = port_.getNetBundle();

      for (int jj=0; jj<bundle_.getWidth(); jj++) {

        Net net_ = bundle_.getNthNet(jj);

        Pin srcPin_ = net_.getSourcePin();

        // If the net has a source, it is used if it has a fanout
        if (srcPin_ != null) {

          // isUsed_ is only written for sourced nets. Because the method returns as soon as it is
          // true, it is always false whenever this point is reached again.
          isUsed_ = (net_.getFanout() > 0);

        }

        if (isUsed_) {

          return(isUsed_);

        }
      }
    }

    return(false);

  }

  /**
   * Convert the CHANNEL parameter to a port 
   */

  private void _handleCHANNEL(Item iItem, String iParameter) 
        throws CaeDRCInternalException,CaeDRCExternalException {

    try {

      // Parse the channel value
      int channelVal_ = -1;
      // -1 doubles as the parse-failure marker, so a CHANNEL of "-1" is rejected like a
      // non-integer. Symbolic channel names are never resolved.
      boolean isIntChannelValue_ = false;

      try {

        channelVal_= IntLiteral.parse(iParameter);
        isIntChannelValue_= true;

      } catch (Exception e) {
        channelVal_ = -1;
      }

      // Just go with the int directly - symbolic parameters 
      // are not resolved
      if (channelVal_ == -1) {

        throw new CaeDRCExternalException("Illegal channel "+iParameter+" specified on "+iItem.getItemDef());

      }

      // Check if port already connected
      Port channelPort_= iItem.findPort(_PORT_CHANNEL);

      // As with LANE, the value is validated before the port is checked, so a bad channel throws
      // even on a connected port.
      if ( (channelPort_ != null) && channelPort_.isConnected()) {
  
        return;
  
      }

      // Write the value onto the nets as hex
      String hexString_ = IntLiteral.toHexString(channelVal_, 4, 0);
      if (hexString_.toUpperCase().startsWith("0X")) {
        hexString_=hexString_.substring(2, hexString_.length());
      }
    
      // The channel value is written with 4 hex digits, then turned into power nets.
      Net pwrNets_[] = CaeDRCEngineUtils.hexStringToPwrNets(iItem.getNetlist(), hexString_);
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_CHANNEL);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_CHANNEL+" on "+iItem.getName()+" of type "+iItem.getItemDef().getName());
      }
      channelPort_= new Port(_PORT_CHANNEL, portDef_.getWidth(), false);
      iItem.addPort(channelPort_);
      connectPwrNetsToPort(channelPort_, pwrNets_);
      
    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;
      if (e instanceof CaeDRCExternalException) throw (CaeDRCExternalException)e;

      throw new CaeDRCExternalException("Illegal channel value "+iParameter+" on "+iItem.getName());
    }
  } 

  /**
   *
   * ENABLED - secondary to multiple channels
   * Connect the _PORT_ENABLED port as specified
   *
   */

  private void _handleENABLED(Item iItem, String iParameter) {

    try {

      // Check and exit if already connected
      Port enabledPort_ = iItem.findPort(_PORT_ENABLED);

      if ( (enabledPort_ != null) && enabledPort_.isConnected()) {
  
        return;
  
      }
  
      // Connect the _PORT_ENABLED port to gnd or vcc
      Netlist netlist_= iItem.getNetlist();
      Net net_;
      
      if (iParameter.equalsIgnoreCase("false"))
        net_= netlist_.getGndNet();
      else
        net_= netlist_.getVccNet();
  
      PortDef portDef_=iItem.getItemDef().findPortDef(_PORT_ENABLED);
      if (portDef_==null) {
          throw new CaeDRCExternalException("Could not find portdef "+_PORT_ENABLED+" on "+iItem.getItemDef());
      }
      enabledPort_= new Port(_PORT_ENABLED, portDef_.getWidth(), false);
      iItem.addPort(enabledPort_);
      netlist_.connect(net_, enabledPort_.getNthPin(0));

    } catch (Exception e) { 
    
      // Rethrow CAE exceptions, convert anything else to a message.
      if (e instanceof CaeException) throw (CaeException)e;

      throw new CaeDRCExternalException("Illegal enabled value "+iParameter+" on "+iItem.getName());
    }
  }


  /* ********************************************************************************
   *
   * ******************* Masks and Helpers ******************************************
   *
   * ********************************************************************************/

  /**
   * Return true if any selection logic
   */

  private boolean _isSelector(String iItemType) {

    // With no flags, every selector type matches, including the DMA and data-access selectors.
    return(_isSelector(iItemType, false, false));

  }

  /**
   * The flags narrow the match. With iNotDMA, SELECTDMA and SELECTXDMA are excluded. With
   * iNotDataAccess, the BYTE, HALF and WORD selectors are excluded. SELECTOR, TSELECTOR and
   * SELECTRANGE always match. SELECTSFR and SELECTMASK are never in this list, and a null or empty
   * type always gives false.
   */
  private boolean _isSelector(String iItemType, boolean iNotDMA, boolean iNotDataAccess) {

    // Return true if the type is one of the selector types
    return((iItemType != null) && (iItemType.length() > 0) &&
      ( iItemType.equalsIgnoreCase(_SYM_SELECTOR) || iItemType.equalsIgnoreCase(_SYM_TSELECTOR) ||
      ( (iItemType.equalsIgnoreCase(_SYM_SELECTDMA)) && !iNotDMA) ||
      ( (iItemType.equalsIgnoreCase(_SYM_SELECTXDMA)) && !iNotDMA) ||
      ( iItemType.equalsIgnoreCase(_SYM_SELECTRANGE))
      ||
      // Data access selectors
      ( (!iNotDataAccess) && 
        (
          iItemType.equalsIgnoreCase(_SYM_BYTESEL) || 
          iItemType.equalsIgnoreCase(_SYM_BYTEARRAY16) || 
          iItemType.equalsIgnoreCase(_SYM_BYTEARRAY32) ||
          iItemType.equalsIgnoreCase(_SYM_HALFSEL) || 
          iItemType.equalsIgnoreCase(_SYM_HALFSELH) ||
          iItemType.equalsIgnoreCase(_SYM_HALFARRAY16) || 
          iItemType.equalsIgnoreCase(_SYM_HALFARRAY32) ||
          iItemType.equalsIgnoreCase(_SYM_WORDSEL) || 
          iItemType.equalsIgnoreCase(_SYM_WORDSELH) ||
          iItemType.equalsIgnoreCase(_SYM_WORDSELW) ||
          iItemType.equalsIgnoreCase(_SYM_WORDARRAY16) || 
          iItemType.equalsIgnoreCase(_SYM_WORDARRAY32) 
        )
      ) ) );

  }

  /**
   * Maps a decimal SMATCH0/SMATCH1 pair to a lane name. For example, 3/0 gives LANEB0, 1/3 gives
   * LANEH1 and 3/3 gives LANEW. Pairs not in the table, such as 0/0, and values Integer.parseInt
   * rejects all give null, so the caller falls through to the next lane rule.
   */
  private String _smatchToLane(String iSMatch0, String iSMatch1) {

    try {

      int smatch0_ = Integer.parseInt(iSMatch0);
      int smatch1_ = Integer.parseInt(iSMatch1);

      if ( (smatch0_ == 3 && smatch1_ == 0) )  return("LANEB0");
      if ( (smatch0_ == 2 && smatch1_ == 1) )  return("LANEB1");
      if ( (smatch0_ == 1 && smatch1_ == 2) )  return("LANEB2");
      if ( (smatch0_ == 0 && smatch1_ == 3) )  return("LANEB3");
      if ( (smatch0_ == 3 && smatch1_ == 1) )  return("LANEH0");
      if ( (smatch0_ == 1 && smatch1_ == 3) )  return("LANEH1"); 
      if ( (smatch0_ == 3 && smatch1_ == 3) )  return("LANEW"); 
      if ( (smatch0_ == 3 && smatch1_ == 2) )  return("LANEP0"); 
      if ( (smatch0_ == 2 && smatch1_ == 3) )  return("LANEP1"); 

      // Two integers outside the table also give null.
      return(null);

    } catch (Exception e) {}
    
    return(null);

  }

  /* ********************************************************************************
   *
   * ******************* Errors and Warnings ****************************************
   *
   * ********************************************************************************/

  private String _symParmAndPortConflict = "This symbolic symbol has an address "+
    System.getProperty("line.separator")+"that conflicts with an existing net in "+
    System.getProperty("line.separator")+"your netlist. You must rename this "+
    System.getProperty("line.separator")+"address before you export this design";

  private String _incorrectMatchCfgError = "This symbolic symbol has an illegal"+
    System.getProperty("line.separator")+"match configuration : ";

  private String _incorrectSpaceCfgError = "This symbolic symbol has an illegal"+
    System.getProperty("line.separator")+"space configuration :";

  /**
   * _eoln is static, so it is already set when this instance field is built.
   */
  private String _missingSymbolicInfo = "This symbolic symbol has neither a "+ 
    _eoln+"symbolic parameter, nor a symbolic or "+
    _eoln+"physical port configuration.";

  /**
   *
   * Watch case in these !
   *
   */

  // Expanded BUS_ITEM_DEFs supported
  private static final String _SYM_OR= "OR";
  private static final String _SYM_DOR= "DOR";
  private static final String _SYM_BUSCLK = "BUSCLK";
  private static final String _SYM_SYMBOLIC = "SYMBOLIC";
  private static final String _SYM_TDMACTRL = "TDMACTRL";

  // Selectors
  private static final String _SYM_SELECTOR = "SELECTOR";
  private static final String _SYM_TSELECTOR = "TSELECTOR";
  private static final String _SYM_SELECTSFR = "SELECTSFR";
  private static final String _SYM_SELECTDMA = "SELECTDMA";
  private static final String _SYM_SELECTMASK = "SELECTMASK";
  private static final String _SYM_SELECTXDMA = "SELECTXDMA"; // Xternal DMA
  private static final String _SYM_SELECTRANGE = "SELECTRANGE";

  // Byte selectors
  private static final String _SYM_BYTESEL = "BYTESEL"; 
  private static final String _SYM_BYTEARRAY16 = "BYTEARRAY16";
  private static final String _SYM_BYTEARRAY32 = "BYTEARRAY32";

  // Half word selectors
  private static final String _SYM_HALFSEL = "HALFSEL";
  private static final String _SYM_HALFSELH = "HALFSELH";
  private static final String _SYM_HALFARRAY16 = "HALFARRAY16";
  private static final String _SYM_HALFARRAY32 = "HALFARRAY32";

  // Word selectors
  private static final String _SYM_WORDSEL = "WORDSEL"; 
  private static final String _SYM_WORDSELH = "WORDSELH"; 
  private static final String _SYM_WORDSELW = "WORDSELW"; 
  private static final String _SYM_WORDARRAY16 = "WORDARRAY16";
  private static final String _SYM_WORDARRAY32 = "WORDARRAY32";

  // Port conventions
  private static final String _PORT_XMEM = "XMEM";
  private static final String _PORT_SIZE = "SIZE";  
  private static final String _PORT_MASK = "MASK";
  private static final String _PORT_LANE = "LANE";
  private static final String _PORT_AWAIT = "AWAIT";
  private static final String _PORT_DMACTL = "DMACTL";
  private static final String _PORT_DMASTAT = "DMASTAT";
  private static final String _PORT_PHYSICAL="PHYSICAL";
  private static final String _PORT_SYMBOLIC="SYMBOLIC";
  /**
   * The ISCHIPSEL parameter drives the port named ORRW, not a port named ISCHIPSEL.
   */
  private static final String _PORT_ISCHIPSEL="ORRW";
  private static final String _PORT_CHANNEL="CHANNEL";
  private static final String _PORT_ENABLED="ENABLED";

  // Parmeter Conventions
  private static final String _PARM_SIZE="SIZE";
  private static final String _PARM_MASK="MASK";
  private static final String _PARM_LANE="LANE";
  private static final String _PARM_MATCH0="MATCH0";
  private static final String _PARM_MATCH1="MATCH1";
  private static final String _PARM_PARENT="PARENT";
  private static final String _PARM_SMATCH0= "SMATCH0";
  private static final String _PARM_SMATCH1= "SMATCH1";
  private static final String _PARM_SYMBOLIC="SYMBOLIC";
  private static final String _PARM_PHYSICAL="PHYSICAL";
  private static final String _PARM_ISCHIPSEL="ISCHIPSEL";
  private static final String _PARM_ISAUTOWAIT="ISAUTOWAIT";
  private static final String _PARM_CSIADDRESS="CSIADDRESS";
  private static final String _PARM_ISEXTERNAL="ISEXTERNAL";
  private static final String _PARM_ISSFRSPACE="ISSFRSPACE";
  private static final String _PARM_ISDATASPACE="ISDATASPACE";
  private static final String _PARM_CHANNEL="CHANNEL";
  private static final String _PARM_ENABLED="ENABLED";
  private static final String _PARM_ISHEADERVISIBLE="ISHEADERVISIBLE";

  /**
   * Static separators are initialised at class load, before any instance error text that uses
   * them.
   */
  private static final String _eoln = System.getProperty("line.separator");
  private static final String _slash = System.getProperty("file.separator");

}
