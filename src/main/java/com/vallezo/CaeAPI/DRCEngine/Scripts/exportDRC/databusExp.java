package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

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
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.NetlistUtil;
import com.vallezo.Util.IntLiteral;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**************************************************************************
 Export DRC script for the databus symbols.  This DRC
 script will do the following:

 1. Add a SIM port to each mapped item
 2. Add a BITNUMBER port to ADDRESSIN, DATAIN and DATAOUT items
 3. Create DW7_0 symbols for grouped DATAIN symbols and DR7_0
    symbols for grouped DATAOUT symbols.  The new items are
    named after items of the group, made unique.

                     DW7:0
                        \
                           +---------+
      DATAIN1 ------------>|DW0      |
                           |         |
      DATAIN2 ------------>|DW1      |
                           |         |
  4. Connect each new DW7_0/DR7_0 symbol's ports to the corresponding 
     ports of the old DATAIN/DATAOUT symbols.  The BIT parameter is used
     to correlate this information.  DR ports left unconnected on a
     DR7_0 symbol are tied to GND.
  5. Replace WAITED/WAITNEXT pairs with WAITCTRL symbols and
     BPCTL/BPEVT pairs with BRKPNT symbols.

***************************************************************************/

public class databusExp extends simbusExp implements CaeDRCJavaExtension {

 private static final String _PRM_BIT = "BIT";
 private static final String _PRM_GROUP = "GROUP";
 private static final String _PORT_A = "A";
 private static final String _PORT_O = "O";
 private static final String _PORT_I = "I";
 private static final String _PORT_DR = "DR";
 private static final String _PORT_DW = "DW";
 private static final String _PORT_WAITED = "WAITED";
 private static final String _PORT_WAITNEXT = "WAITNEXT";
 private static final String _PORT_BREAK = "BREAK";
 private static final String _PORT_EVENT = "EVENT";
 private static final String _PORT_BITNUMBER = "BITNUMBER";
 private static final String _SYM_DR7_0 = "DR7_0";
 private static final String _SYM_DW7_0 = "DW7_0";
 private static final String _SYM_DATAIN = "DATAIN";
 private static final String _SYM_DATAOUT = "DATAOUT";
 private static final String _SYM_ADDRESSIN = "ADDRESSIN";
 private static final String _SYM_BRKPNT = "BRKPNT";
 private static final String _SYM_BPCTL = "BPCTL";
 private static final String _SYM_BPEVT = "BPEVT";
 private static final String _SYM_WAITCTRL = "WAITCTRL";
 private static final String _SYM_WAITED = "WAITED";
 private static final String _SYM_WAITNEXT = "WAITNEXT";
 private static final String _PARM_BIT = "BIT";

 /**
   Transfers the old item's ports and nets, adds a SIM port, then adds
   a BITNUMBER port for ADDRESSIN, DATAIN and DATAOUT
  */

 public Item drc( Netlist iNewNetlist, Item iOldItem, Item iNewItem, 
                  CaeDRCOpcode iOpcode) 
      throws CaeDRCExternalException, CaeDRCInternalException {
   
   /* Transfer ports from old item */
   transferItemPorts(iOldItem,iNewItem,iNewItem.getItemDef());
   // The item joins the netlist before transferItemNets runs, matching the order used by the
   // default mapping script.
   iNewNetlist.addItem( iNewItem );
   transferItemNets( iOldItem, iNewItem);
   
   // Set up the SIM port
   addSimPort(iNewItem,"SIM");

   // Add a BITNUMBER port to the following items:
   //
   //    1. ADDRESSIN
   //    2. DATAIN
   //    3. DATAOUT
   //
   String itemDefName_ = iNewItem.getItemDef().getName();
   // Symbol names are compared without regard to case, here and in postMap.
   if ( itemDefName_.equalsIgnoreCase(_SYM_ADDRESSIN) ||
        itemDefName_.equalsIgnoreCase(_SYM_DATAIN) ||
        itemDefName_.equalsIgnoreCase(_SYM_DATAOUT) ) {
     _handleBITNUMBER( iNewItem);
   }

   // Collect what postMap combines: the DATAIN and DATAOUT items by their GROUP (the old item,
   // which keeps its BIT), and the WAITED, WAITNEXT, BPCTL and BPEVT items by their symbol name.
   boolean isData_ = itemDefName_.equalsIgnoreCase(_SYM_DATAIN) || itemDefName_.equalsIgnoreCase(_SYM_DATAOUT);
   if ( isData_ || itemDefName_.equalsIgnoreCase(_SYM_WAITED) || itemDefName_.equalsIgnoreCase(_SYM_WAITNEXT) ||
        itemDefName_.equalsIgnoreCase(_SYM_BPCTL) || itemDefName_.equalsIgnoreCase(_SYM_BPEVT) ) {
     String group_ = isData_ ? iOldItem.getParameter(_PRM_GROUP) : "";
     if ( group_ == null ) {
       CaeDRCExecute.execute_throw(true, _missingGroupInfo+" : "+iNewItem.getName(), iNewItem,null,null,null);
     }
     String key_ = itemDefName_.toLowerCase() + (isData_ ? "." + group_ : "");
     if ( _groups.get(key_) == null ) {
       _groups.put(key_, new Vector());
     }
     ((Vector)_groups.get(key_)).addElement( isData_ ? iOldItem : iNewItem );
   }
   
   return( iNewItem );
   
 }
 
 public void postMap( Netlist iNetlist, Item iItem) 
      throws CaeDRCExternalException, CaeDRCInternalException {

   // Each group goes to a handler chosen by the item definition of its first item. Groups of other
   // symbols are left as they are.
   Enumeration groupsEnum_ = _groups.elements();
   while( groupsEnum_.hasMoreElements() ) {
     Vector group_ = (Vector)groupsEnum_.nextElement();
     group_.trimToSize();
     Item[] items_ = new Item[group_.size()];
     // Empty groups are skipped. A pairing handler may already have emptied a group by replacing
     // it with a zero-size Vector.
     if ( items_.length == 0) {
       continue;
     }
     group_.copyInto(items_);
     Item item_ = items_[0];
     ItemDef itemDef_ = item_.getItemDef();
     if (itemDef_.getName().equalsIgnoreCase(_SYM_DATAIN)) {
       _handleDATAIN( items_,iNetlist);
     } else if (itemDef_.getName().equalsIgnoreCase(_SYM_DATAOUT)) {
       _handleDATAOUT( items_, iNetlist);
     } else if ( itemDef_.getName().equalsIgnoreCase( _SYM_WAITED) ||
                 itemDef_.getName().equalsIgnoreCase( _SYM_WAITNEXT) ) {
       // WAITED and WAITNEXT groups both come here. Whichever is handled first takes the partner
       // group as well, so the later visit finds it empty and returns.
       _handleWAITCTRL( items_, iNetlist);
     } else if ( itemDef_.getName().equalsIgnoreCase( _SYM_BPCTL) ||
                 itemDef_.getName().equalsIgnoreCase( _SYM_BPEVT) ) {
       _handleBRKPNT( items_, iNetlist);
     }
   } // while( grouping ...
 }

 /**
  * _groups is static and outlives one mapping pass, so it must be cleared between runs.
  */
 public void postMapClear() {
   if ( _groups != null && !_groups.isEmpty() ) {
     _groups.clear();
   }
 }
 
 private void _handleDATAIN( Item[] iElements, Netlist iNetlist)
     throws CaeDRCInternalException, CaeDRCExternalException {
   // Create the appropriate number of DW7_0's.  Using
   // DATAIN BUS_GRP="1" & BIT="7" & BIT="5" ... as an
   // example, the parameter set of the first item in the
   // vector will be used for all of the created DW
   // symbols.

   if ( iElements == null || iElements.length  == 0 )
     return;
   Item item_ = iElements[0];
   
   // There is one slot per bit. BIT must be 0 to 7 because it indexes this array directly.
   Vector[] bitGroups_ = new Vector[8];
   int numItemsNeeded_ = 0;
   for (int ii=0; ii<iElements.length; ii++) {
     
     // Determine which bit group this item belongs to
     Item dataInItem_ = iElements[ii];
     String bitNumParam_ = dataInItem_.getParameter(_PRM_BIT);
     if (bitNumParam_ == null || bitNumParam_.length() == 0 ) {
       CaeDRCExecute.execute_throw(true, _missingBitInfo+" : "+dataInItem_.getName(), 
                                   dataInItem_,null,null,null);
     }

     int bitNum_ = -1;
     try {
       bitNum_ = Integer.parseInt(bitNumParam_,10);
       // A BIT outside 0 to 7 is reported as a bad BIT number.
       if (bitNum_ < 0 || bitNum_ >= bitGroups_.length) throw new NumberFormatException(bitNumParam_);
     } catch ( Exception e ) {
       CaeDRCExecute.execute_throw(true, _missingBitInfo+" : "+dataInItem_.getName(), 
                                   dataInItem_,null,null,null);
     }

     if (bitGroups_[bitNum_] == null) {
       bitGroups_[bitNum_] = new Vector();
     }
     bitGroups_[bitNum_].addElement(iElements[ii]);
     // One DW7_0 is built for each entry of the largest bit group. For example, BIT values 0, 0
     // and 3 give two DW7_0 items. The first carries DW0 and DW3, and the second carries only DW0.
     if (bitGroups_[bitNum_].size() > numItemsNeeded_)
       numItemsNeeded_ = bitGroups_[bitNum_].size();
   }
   
   Item[] DWItems_ = new Item[numItemsNeeded_];
   
   // Get a handle to the DW7_0 definition
   CaeDRCEngine.currentEngine();
   ItemDefTable itemDefTable_ = StdItemDefTable.get();
   ItemDef DWItemDef_ = itemDefTable_.findItemDef(_SYM_DW7_0);
   for (int ii=0; ii<numItemsNeeded_; ii++) {
     // Item names are made unique 
     String newItemName_ = NetlistUtil.createUniqueItemName(iNetlist,iElements[ii].getName());
     Item newDWItem_ = new Item(DWItemDef_,newItemName_);
     DWItems_[ii] = newDWItem_;
     
     // Every new item takes the parameter set of the first item
     newDWItem_.setParameters( iElements[0].getParameters() );
     iNetlist.addItem(newDWItem_);
     addSimPort(newDWItem_,"SIM");
   }
   
   // Now connect the corresponding nets of the given DATAIN symbols to
   // the new DW symbols
   Port dataInPort_;
   Port newPort_;
   Item DWItem_;
   for (int ii=0; ii<bitGroups_.length; ii++) {
     if (bitGroups_[ii] == null)
       continue;
     Vector bitGroup_ = bitGroups_[ii];
     for (int jj=0; jj<bitGroup_.size(); jj++) {
       Item dataInItem_ = (Item)bitGroup_.elementAt(jj);
       dataInPort_ = dataInItem_.findPort(_PORT_O);
       if ( dataInPort_ == null )
         continue;
       // The jj-th item of each bit group is wired to the jj-th DW7_0 through port DW<bit>. An
       // item with no O port adds no port, so that DW port is left out.
       DWItem_ = DWItems_[jj];
       newPort_ = new Port("DW"+ii,1,false);
       DWItem_.addPort(newPort_);
       transferPortNets(dataInPort_, newPort_);
     } // for (int jj=0; ...
   } // for (int ii=0; ...
   
 }
 
 private void _handleDATAOUT( Item[] iElements, Netlist iNetlist) 
     throws CaeDRCInternalException, CaeDRCExternalException {
   if ( iElements == null || iElements.length  == 0 )
     return;
   Item item_ = iElements[0];

   Vector[] bitGroups_ = new Vector[8];
   int numItemsNeeded_ = 0;
   for (int ii=0; ii<iElements.length; ii++) {
     
     // Determine which bit group this item belongs to
     Item dataOutItem_ = iElements[ii];
     String bitNumParam_ = dataOutItem_.getParameter(_PRM_BIT);
     if (bitNumParam_ == null || bitNumParam_.length() == 0 ) {
       CaeDRCExecute.execute_throw(true, _missingBitInfo+" : "+dataOutItem_.getName(), 
                                   dataOutItem_,null,null,null);
     }
     int bitNum_ = -1;
     try {
       bitNum_ = Integer.parseInt(bitNumParam_,10);
       // A BIT outside 0 to 7 is reported as a bad BIT number.
       if (bitNum_ < 0 || bitNum_ >= bitGroups_.length) throw new NumberFormatException(bitNumParam_);
     } catch ( Exception e ) {
       CaeDRCExecute.execute_throw(true, _missingBitInfo+" : "+dataOutItem_.getName(), 
                                   dataOutItem_,null,null,null);
     }

     if (bitGroups_[bitNum_] == null) {
       bitGroups_[bitNum_] = new Vector();
     }
     bitGroups_[bitNum_].addElement(iElements[ii]);
     if (bitGroups_[bitNum_].size() > numItemsNeeded_)
       numItemsNeeded_ = bitGroups_[bitNum_].size();
   }
   
   Item[] DRItems_ = new Item[numItemsNeeded_];
   
   // Get a handle to the DR7_0 definition
   CaeDRCEngine.currentEngine();
   ItemDefTable itemDefTable_ = StdItemDefTable.get();
   ItemDef DRItemDef_ = itemDefTable_.findItemDef(_SYM_DR7_0);
   for (int ii=0; ii<numItemsNeeded_; ii++) {
     // Item names are made unique 
     String newItemName_ = NetlistUtil.createUniqueItemName(iNetlist,iElements[ii].getName());
     Item newDRItem_ = new Item(DRItemDef_,newItemName_);
     DRItems_[ii] = newDRItem_;
     
     // Every new item takes the parameter set of the first item
     newDRItem_.setParameters( iElements[0].getParameters() );
     iNetlist.addItem(newDRItem_);
     addSimPort(newDRItem_,"SIM");
   }
   
   // Now connect the corresponding nets of the given DATAOUT symbols to
   // the new DR symbols
   Port dataOutPort_;
   Port newPort_;
   Item DRItem_;
   for (int ii=0; ii<bitGroups_.length; ii++) {
     if (bitGroups_[ii] == null)
       continue;
     Vector bitGroup_ = bitGroups_[ii];
     DRItem_ = null;
     for (int jj=0; jj<bitGroup_.size(); jj++) {
       Item dataOutItem_ = (Item)bitGroup_.elementAt(jj);
       dataOutPort_ = dataOutItem_.findPort(_PORT_I);
       if ( dataOutPort_ == null )
         continue;
       // The jj-th item of each bit group is wired to the jj-th DR7_0 through port DR<bit>.
       DRItem_ = DRItems_[jj];
       newPort_ = new Port("DR"+ii,1,false);
       DRItem_.addPort(newPort_);
       transferPortNets(dataOutPort_, newPort_);
     } // for (int jj=0; ...
   } // for (int ii=0; ...
    
   // Tie every DR port still missing to GND
   Netlist netlist_;
   Port drPort_;
   // After this loop every DR7_0 has all eight ports DR0 to DR7. Bits that no DATAOUT supplied are
   // connected to the netlist's ground net.
   for ( int ii=0; ii<DRItems_.length; ii++ ) {
     netlist_ = DRItems_[ii].getNetlist();
     for (int ll=0; ll<8; ll++) {
       drPort_ = DRItems_[ii].findPort("DR"+ll);
       if ( drPort_ == null) {
         Port missingDrPort_ = new Port("DR"+ll, 1, false);
         DRItems_[ii].addPort(missingDrPort_);
         // The new port is one bit wide, so pin 0 is its only pin.
         Pin drPin_ = missingDrPort_.getNthPin(0);
         netlist_.connect(drPin_,netlist_.getGndNet());
       }
     }
   }
 }
 
 private void _handleBITNUMBER( Item iItem) 
     throws CaeDRCInternalException, CaeDRCExternalException {
   // Only a null BIT is rejected here. Every other failure below, including a missing BITNUMBER
   // port definition, is reported as an illegal bit value.
   String bitNumberParam_ = iItem.getParameter(_PRM_BIT);
   if ( bitNumberParam_ == null) {
     throw new CaeDRCExternalException("Could not find bitnumber  "+
                                    "parameter on "+_SYM_ADDRESSIN+"  "+
                                    iItem.getName());
   }
   try {
     int value_ = IntLiteral.parse(bitNumberParam_);
     String hexString_ = IntLiteral.toHexString(value_,4);
     // A hex prefix is removed, in either case, before the string is turned into power nets.
     if ( hexString_.toUpperCase().startsWith("0X") )
       hexString_ = hexString_.substring(2,hexString_.length());
     Net[] pwrNets_ = CaeDRCEngineUtils.hexStringToPwrNets(iItem.getNetlist(),hexString_);
     PortDef portDef_ = iItem.getItemDef().findPortDef(_PORT_BITNUMBER);
     if ( portDef_ == null) {
       throw new CaeDRCExternalException("Could not find portdef "+
                                      _PORT_BITNUMBER+
                                      " on "+iItem.getItemDef());
     }
     // The port width comes from the item definition, not from the number of hex digits.
     Port bitNumberPort_ = new Port(_PORT_BITNUMBER,portDef_.getWidth(), false);
     iItem.addPort(bitNumberPort_);
     connectPwrNetsToPort(bitNumberPort_,pwrNets_);
     // BIT is removed only after the BITNUMBER port is connected. On failure the parameter stays
     // on the item.
     iItem.removeParameter(_PRM_BIT);
   } catch ( Exception e ) {
       throw new CaeDRCExternalException("Illegal bit value "+bitNumberParam_+" on "+
                                      iItem.getName());
   }
 }
 
 private void _handleWAITCTRL( Item[] iElements, Netlist iNetlist)
   throws CaeDRCInternalException, CaeDRCExternalException {  
   
   try {
     if ( iElements == null || iElements.length == 0 ) {
       return;
     }
     CaeDRCEngine.currentEngine();
     ItemDefTable itemDefTable_ = StdItemDefTable.get();

     Item item_ = iElements[0];
     ItemDef itemDef_ = item_.getItemDef();
     Item[] inputs_=null;
     Item[] outputs_=null;
     if ( itemDef_.getName().equalsIgnoreCase( _SYM_WAITED)) {
       outputs_ = iElements;
       // The partner group is consumed and replaced with an empty Vector, so the pair is built
       // only once.
       Vector inputV_ = (Vector)_groups.get(_SYM_WAITNEXT.toLowerCase());
       if ( inputV_ == null || inputV_.size() == 0)
         return;
       inputs_ = new Item[inputV_.size()];
       inputV_.copyInto(inputs_);
       _groups.put(_SYM_WAITNEXT.toLowerCase(),new Vector(0));
     } else {
       inputs_ = iElements;
       Vector outputV_ = (Vector)_groups.get(_SYM_WAITED.toLowerCase());
       if ( outputV_ == null || outputV_.size() == 0)
         return;
       outputs_ = new Item[outputV_.size()];
       outputV_.copyInto(outputs_);
       _groups.put(_SYM_WAITED.toLowerCase(),new Vector(0));
     }
     // Every WAITNEXT needs exactly one WAITED.
     if ( outputs_.length != inputs_.length ) {
       CaeDRCExecute.execute_throw(true,_mismatchWaits,item_,null,null,null);
     }

     Item input_ = null;
     Item output_ = null;
     for ( int ii=0; ii<inputs_.length; ii++ ) {
       input_ = inputs_[ii];
       String inputHeader_ = input_.getName();
       // The header is the name up to the last dot. For example, "top.u1.wn" gives "top.u1". The
       // first WAITED whose name starts with it and a dot is taken as the partner, so "top.u10.wd"
       // is not.
       int index_ = inputHeader_.lastIndexOf('.');
       if ( index_ == -1 ) {
         CaeDRCExecute.execute_throw(true, _badName+inputHeader_,
                                     item_,null,null,null);
       }
       inputHeader_ = inputHeader_.substring(0,index_);
       for ( int jj=0; jj<outputs_.length; jj++ ) {
         output_ = outputs_[jj];
         if ( output_.getName().startsWith(inputHeader_ + ".") ) {
           break;
         }
         output_ = null;
       }
       if ( output_ == null ) {
         CaeDRCExecute.execute_throw(true, _badName+inputHeader_,
                                     item_,null,null,null);
       }
       
       ItemDef wcItemDef_ = itemDefTable_.findItemDef( _SYM_WAITCTRL );
       
       // The WAITCTRL item is named with the bare header and is not passed through
       // createUniqueItemName.
       Item waitctrl_ = new Item(wcItemDef_,inputHeader_);
       
       // The new item takes the parameter set of the first item
       waitctrl_.setParameters( iElements[0].getParameters() );
       
       iNetlist.addItem(waitctrl_);

       Port waitedPort_ = new Port(_PORT_WAITED,1,true);
       Port waitNextPort_ = new Port(_PORT_WAITNEXT,1,false);
       waitctrl_.addPort(waitedPort_);
       waitctrl_.addPort(waitNextPort_);
       addSimPort(waitctrl_,"SIM");
       
       // Now transfer the port nets
       Port portI_ = input_.findPort("I");
       Port portO_ = output_.findPort("O");
       // Both old ports must exist and be connected before any nets are moved.
       if ( portI_ == null || portO_ == null || 
            !portI_.isConnected() || !portO_.isConnected() ) {
         CaeDRCExecute.execute_throw(true, _badName+inputHeader_,
                                  item_,null,null,null);
       }
       // The WAITNEXT input drives the WAITNEXT port, and the WAITED output drives the WAITED
       // port.
       transferPortNets(portI_,waitNextPort_);
       transferPortNets(portO_,waitedPort_);

       // Only old items that belong to this netlist are disconnected and marked deleted.
       if (input_.getNetlist().equals(iNetlist))
       { 
          iNetlist.disconnectAndMarkAsDeleted(input_);
       }
       if (output_.getNetlist().equals(iNetlist))
       {
          iNetlist.disconnectAndMarkAsDeleted(output_);
       }
     }
   } catch (Exception e) { 
     if ( e instanceof CaeException ) {
       throw ((CaeException)e);
     }
     throw new CaeException("Could not reconstruct WAITCTRL because of "+e.getMessage());
   }
 }

 private void _handleBRKPNT( Item[] iElements, Netlist iNetlist)
   throws CaeDRCInternalException, CaeDRCExternalException {  
   
   try {
     if ( iElements == null || iElements.length == 0 ) {
       return;
     }
     ItemDefTable itemDefTable_ = StdItemDefTable.get();

     Item item_ = iElements[0];
     ItemDef itemDef_ = item_.getItemDef();
     Item[] inputs_=null;
     Item[] outputs_=null;
     if ( itemDef_.getName().equalsIgnoreCase( _SYM_BPEVT)) {
       outputs_ = iElements;
       Vector inputV_ = (Vector)_groups.get(_SYM_BPCTL.toLowerCase());
       if ( inputV_ == null || inputV_.size() == 0)
         return;
       inputs_ = new Item[inputV_.size()];
       inputV_.copyInto(inputs_);
       _groups.put(_SYM_BPCTL.toLowerCase(),new Vector(0));
     } else {
       inputs_ = iElements;
       Vector outputV_ = (Vector)_groups.get(_SYM_BPEVT.toLowerCase());
       if ( outputV_ == null || outputV_.size() == 0)
         return;
       outputs_ = new Item[outputV_.size()];
       outputV_.copyInto(outputs_);
       _groups.put(_SYM_BPEVT.toLowerCase(),new Vector(0));
     }
     if ( outputs_.length != inputs_.length ) {
       CaeDRCExecute.execute_throw(true,_mismatchWaits,item_,null,null,null);
     }

     Item input_ = null;
     Item output_ = null;
     for ( int ii=0; ii<inputs_.length; ii++ ) {
       input_ = inputs_[ii];
       String inputHeader_ = input_.getName();
       int index_ = inputHeader_.lastIndexOf('.');
       if ( index_ == -1 ) {
         CaeDRCExecute.execute_throw(true, _badName+inputHeader_,
                                     item_,null,null,null);
       }
       inputHeader_ = inputHeader_.substring(0,index_);
       for ( int jj=0; jj<outputs_.length; jj++ ) {
         output_ = outputs_[jj];
         if ( output_.getName().startsWith(inputHeader_ + ".") ) {
           break;
         }
         output_ = null;
       }
       if ( output_ == null ) {
         CaeDRCExecute.execute_throw(true, _badName+inputHeader_+"1",
                                     item_,null,null,null);
       }
       
       ItemDef bpItemDef_ = itemDefTable_.findItemDef(_SYM_BRKPNT);
       
       Item brkpnt_ = new Item(bpItemDef_,inputHeader_);
       
       // The new item takes the parameter set of the first item
       brkpnt_.setParameters( iElements[0].getParameters() );
       
       iNetlist.addItem(brkpnt_);

       Port eventPort_ = new Port(_PORT_EVENT,1,true);
       Port breakPort_ = new Port(_PORT_BREAK,1,false);
       brkpnt_.addPort(eventPort_);
       brkpnt_.addPort(breakPort_);
       addSimPort(brkpnt_,"SIM");
       
       // Now transfer the port nets
       Port portI_ = input_.findPort("I");
       Port portO_ = output_.findPort("O");
       if ( portI_ == null || portO_ == null || 
            !portI_.isConnected() || !portO_.isConnected() ) {
         CaeDRCExecute.execute_throw(true, _badName+inputHeader_+" 2",
                                  item_,null,null,null);
       }
       transferPortNets(portI_,breakPort_);
       transferPortNets(portO_,eventPort_);

       if (input_.getNetlist().equals(iNetlist)) {
          iNetlist.disconnectAndMarkAsDeleted(input_);
       }
       if (output_.getNetlist().equals(iNetlist)) {
          iNetlist.disconnectAndMarkAsDeleted(output_);
       }
     }
   } catch (Exception e) { 
     if ( e instanceof CaeException ) {
       throw ((CaeException)e);
     }
     throw new CaeException("Could not reconstruct WAITCTRL because of "+e.getMessage());
   }
 }

 private String _missingBitInfo = "This databus symbol is missing\n"+
   "its BIT number : "; 

 private String _missingGroupInfo = "This databus symbol is missing\n"+
   "its GROUP ID : "; 

 private String _mismatchWaits = 
   "Mismatched number of WAITED's and WAITNEXT's";
 private String _missingWaited = 
   "Found WAITNEXT symbols with no WAITED's";
 private String _missingWaitNext = 
   "Found WAITED symbols with no WAITNEXT's";
 private String _badName = 
   "Cannot reconstruct hierarchy from ";

 /**
  * This table is static, so every instance shares it. Pairing handlers look up their partner group
  * by the lower-case symbol name.
  */
 private static Hashtable _groups = new Hashtable();
}
