/*
 * Merges paired HA and HB half items into single combined items once DRC has visited every item.
 * drc only queues each half in a shared static queue and registers the instance for the post-DRC
 * callback. postDRC then drains that queue, choosing a MUX4 merge, a RAMDUAL merge or the general
 * merge for the item at its head. Each merge finds the partner half through the net that links the
 * two, takes both halves off the queue, and builds a new item that carries the halves' outer ports
 * and nets. It then records the two source item names with the engine as a transform, and
 * postDRCClear empties the queue between runs.
 */
package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCExecute;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.ExternalItemDefTable;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.ItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.NetlistUtil.NetlistUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Net transfer, hex conversion and power-net helpers are called unqualified and are not declared
 * here, so they come from hexedExp or its ancestors.
 */
public class hahbExp extends hexedExp {

  /**
   * The queue of half items waiting to be merged. It is static, so every instance and every drc
   * call share this one queue; only the merges and postDRCClear remove entries from it.
   */
  private static Vector _allHaHbs = new Vector();
  private static String _eoln = System.getProperty("line.separator");
  /**
   * These message prefixes are passed to CaeDRCExecute.execute_throw, and each call appends " : "
   * and the offending item's name.
   */
  private String _haItemMissingFbinPortError =  "This HA Item is missing its fbin port :";
  private String _haItemFbinUnconnectedError =  "This HA Item's fbin port is unconnected :";
  private String _haItemFbinSourcelessError =  "This HA Item's fbin port has no source :";
  private String _hbItemMissingOPortError = "This HB Item is missing its O port :";
  private String _hbItemOUnconnectedError = "This HB Item's O port is unconnected :";
  private String _hbItemFbinIllegalConnection = "This HB Item's O port is unconnected :";
  private String _hbItemErrnetIllegalConnection = "This HA RAMDUAL Item's Errin port is unconnected :";
  private String _hbItemErroutUnconnectedError = "This RAMDUAL HB Item's Errout port is unconnected :";
  private String _haItemErrinSourcelessError =  "This RAMDUAL HA Item's Errin port has no source :";
  private String _haItemMissingErrinPortError =  "This RAMDUAL HA Item is missing its errout port :";
  private String _hbItemMissingErroutPortError = "This RAMDUAL HB Item is missing its errin port :";
  private String _haItemErrinUnconnectedError =  "This HA RAMDUAL Item's O port is unconnected :";
  
  /**
   * Returns null instead of a replacement item, because the merged item can only be built once
   * both halves have been seen; the old item is queued and all the real work is deferred to
   * postDRC.
   */
  public Item drc(Netlist iNewNetlist, Item iOldItem, Item iNewItem, CaeDRCOpcode iOpcode) 
                                                       throws CaeDRCExternalException, CaeDRCInternalException 
  {

    //stash this import and wait until postDRC
    _allHaHbs.addElement(iOldItem);
    
    // Registration happens on every drc call, with this instance as the object the engine calls
    // back after DRC.
    CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
    // This registers the instance for the postDRC callback.
    engine_.registerForPostDRC(hahbExp.class, this);
    return null;  //the actual combining happens in postDRC
  }



  public void postDRC(Netlist iNetlist, Item iItem) throws CaeDRCExternalException {

    try {
      // The loop ends only when the queue is empty. Each pass takes the head item and relies on
      // the chosen merge removing it, together with its partner, since nothing else in the loop
      // removes it.
      while (!(_allHaHbs.isEmpty()) ) {
        Item haOrHbItem_ = (Item) _allHaHbs.firstElement();
        // The RAMDUAL test below uses this def name upper-cased, so the prefix match ignores
        // letter case.
        String itemDefName_ = haOrHbItem_.getItemDef().getName();
        
        // ISMUX4 is tested first and wins over the RAMDUAL name check. A missing parameter counts
        // as false, and so does any value other than "true" in some letter case.
        String isMux4Param_ = haOrHbItem_.getParameter("ISMUX4");
        boolean isMux4_ = (isMux4Param_ == null)?  false: isMux4Param_.equalsIgnoreCase("true");

        if (isMux4_) {
          _combineHAandHBIntoMux4(iNetlist, haOrHbItem_);
        } else if( itemDefName_.toUpperCase().startsWith("RAMDUAL")) {
          _combineRamdualHAandHB(iNetlist, haOrHbItem_);
        } else {
          _combineHAandHB(iNetlist, haOrHbItem_);
        }
      }
    } catch (Throwable e) {
      // External exceptions pass through unchanged; any other Throwable, including runtime errors
      // raised inside a merge, is rewrapped with only its message, so its original type and stack
      // trace are lost.
      if (e instanceof CaeDRCExternalException) throw(CaeDRCExternalException) e;
      throw new CaeDRCExternalException(e.getMessage());
    }
  }



  /**
   * Drops any half items still queued, such as those left behind when a merge threw part-way
   * through the queue.
   */
  public void postDRCClear() {
    _allHaHbs.clear();
  }






  /**
   * Given either half, locates the other one, then builds an item whose type is the HA def name
   * minus its last two characters. The new item takes HA's input, O, clock, data, write-enable and
   * CO ports plus HB's CI port. The HA FBIN and HB O ports that join the halves are not cloned
   * onto the new item.
   */
  private void _combineHAandHB(Netlist iNetlist, Item iHAorHB) {
    ItemDef haOrHbItemDef_ = iHAorHB.getItemDef();
    
    // The role is chosen from the upper-cased def name's suffix. A name ending in neither HA nor
    // HB leaves both variables null, and the dereference below then fails, which postDRC reports
    // as an external exception.
    Item haItem_ = (haOrHbItemDef_.getName().toUpperCase().endsWith("HA"))? iHAorHB: null;
    Item hbItem_ = (haOrHbItemDef_.getName().toUpperCase().endsWith("HB"))? iHAorHB: null;
    Port hbOPort_ = null;
    Port haOPort_ = null;
    Port haFbinPort_ = null;

    // Starting from HA, the HB half is whatever drives HA's FBIN net. The source pin's port is
    // taken as HB's O port, and that port's item as HB.
    if (hbItem_ == null) {
      haFbinPort_ = haItem_.findPort("FBIN");
      if (haFbinPort_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemMissingFbinPortError+ " : "+ haItem_.getName(), 
                                    haItem_, null,  null, null);
      }
      // Only the first pin of FBIN is examined, so the port is treated as a single bit.
      Net haFbinNet_ = haFbinPort_.getNthPin(0).getNet();
      if (haFbinNet_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemFbinUnconnectedError + " : " + haItem_.getName(), 
                                    haItem_, null,  null, null);
      }
      Pin hbOPin_ = haFbinNet_.getSourcePin();
      if (hbOPin_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemFbinSourcelessError + " : " +  haItem_.getName(), 
                                    haItem_, null,  null, null);


      }
      hbOPort_ = hbOPin_.getPort();
      hbItem_ = hbOPort_.getItem();
    }
   // Starting from HB, this branch runs only when the input item was the HB half, since otherwise
   // haItem_ is already set.
   if (haItem_ == null) {

      hbOPort_ = hbItem_.findPort("O");
      if (hbOPort_ == null) {
        CaeDRCExecute.execute_throw(true, _hbItemMissingOPortError+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);
      }
      Net hbFbinNet_ = hbOPort_.getNthPin(0).getNet();
      if (hbFbinNet_ == null) {
        CaeDRCExecute.execute_throw(true, _hbItemOUnconnectedError+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);
      }
      // HB's O net must join exactly two pins, HB's own O pin and HA's FBIN pin; any fanout beyond
      // that is rejected.
      if (hbFbinNet_.getPinCount() != 2) {
        CaeDRCExecute.execute_throw(true, _hbItemFbinIllegalConnection+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);

      }
      //the pin on the other end of the net belongs to the HA item
      Pin pin1_ = hbFbinNet_.getNthPin(0);
      Pin pin2_ = hbFbinNet_.getNthPin(1);
      // Ports are compared here, not pins, and whichever pin does not sit on HB's O port is taken
      // as HA's FBIN.
      haFbinPort_ = ((pin1_.getPort()).equals(hbOPort_))? pin2_.getPort(): pin1_.getPort();
      haItem_ = haFbinPort_.getItem();
    }
    //remove items from the queue of items i need to inspect
    if (_allHaHbs.contains(haItem_)) _allHaHbs.remove(haItem_);
    // Removing both halves, whichever one was passed in, is what lets postDRC's loop advance and
    // keeps the partner from being merged a second time.
    if (_allHaHbs.contains(hbItem_)) _allHaHbs.remove(hbItem_);

    //now we have everything... create the new item
    ItemDef oldItemDef_ = haItem_.getItemDef();
    String oldItemDefName_ = oldItemDef_.getName();
    // Drops the two-letter suffix. For example, "LUT4HA" has length 6, so substring(0, 4) gives
    // "LUT4". The length comes from the untrimmed name.
    String newItemType_ = oldItemDef_.getName().trim().substring(0, oldItemDefName_.length()-2);
    String iaPortPrefix_ = (oldItemDefName_.toUpperCase().startsWith("LUT") || oldItemDefName_.toUpperCase().startsWith("WIDE"))? "I": "A";
    ItemDefTable itemDefTable_ = iNetlist.getItemDefTable();
    ExternalItemDefTable extItemDefTable_ = (itemDefTable_ instanceof ExternalItemDefTable)? (ExternalItemDefTable) itemDefTable_: null;


    // If the type is unknown and the table is an ExternalItemDefTable, ensureContains is asked to
    // add it and the lookup is repeated. With any other table the def can stay null and is handed
    // to the Item constructor as is.
    ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemType_);
    if (newItemDef_ == null && extItemDefTable_ != null) {
      extItemDefTable_.ensureContains(newItemType_);
      newItemDef_ = itemDefTable_.findItemDef(newItemType_);
    }

    // The name is built from the HA name plus "HAPLUSHB" and made unique within the netlist; for
    // example, HA item U7 yields a name based on "U7HAPLUSHB".
    String newItemName_ = NetlistUtil.createUniqueItemName(iNetlist, haItem_.getName() + "HAPLUSHB");
    Item newItem_ = new Item(newItemDef_, newItemName_);

    //create, add TO NEW ITEM, and remember ports
    haOPort_ = (haOPort_ == null)?haItem_.findPort("O"): haOPort_;
    Port iaPort_ = haItem_.findPort(iaPortPrefix_);
    newItem_.addPort(iaPort_.clonePort());
    if (haOPort_!= null) newItem_.addPort(haOPort_.clonePort());
    Port dPort_ = haItem_.findPort("D");
    Port wePort_ = haItem_.findPort("WE");
    Port clkPort_ = haItem_.findPort("CK");
    Port aCOPort_ = haItem_.findPort("CO");
    // CI is the only port taken from HB, while CO comes from HA.
    Port bCIPort_ = hbItem_.findPort("CI");
    
    // This vector lists the original ports in exactly the order their clones were added to
    // newItem_, and it reaches transferItemNets as an array in that order.
    Vector hPortsV_ = new Vector();
    hPortsV_.addElement(iaPort_);
    if (haOPort_!= null) hPortsV_.addElement(haOPort_);
    if (clkPort_ != null){
      newItem_.addPort(clkPort_.clonePort());
      hPortsV_.addElement(clkPort_);
    }
    if (dPort_ != null) {
      newItem_.addPort(dPort_.clonePort());
      hPortsV_.addElement(dPort_);
    }
    if (wePort_ != null) {
      newItem_.addPort(wePort_.clonePort());
      hPortsV_.addElement(wePort_);
    }
    if ( aCOPort_ != null ){ 
      newItem_.addPort(aCOPort_.clonePort());
      hPortsV_.addElement(aCOPort_);
    }
    if ( bCIPort_ != null ){ 
      newItem_.addPort(bCIPort_.clonePort());
      hPortsV_.addElement(bCIPort_);
    }
      
    Port [] ports_ = new Port[hPortsV_.size()];
    hPortsV_.copyInto(ports_);
    
    //add to netlist and make the connections
    iNetlist.addItem(newItem_);
    transferItemNets(ports_, newItem_);
    // The merged item gets HA's parameters only, so the INITV and EQ values read below are HA's.
    newItem_.setParameters(haItem_.getParameters());

    //create a string representing either the INITV or EQ in order to get the count
    String initvParam_ = null;
    String eqnParam_ = null;
    // The assignments inside these calls capture the raw parameters as well. INITV, when present,
    // decides that its hex string drives the power nets; otherwise the EQ string is used.
    String initvString_ =  initvParamToHexString(newItem_, initvParam_ = newItem_.getParameter("INITV"));
    String eqnString_ = eqnParamToHexString(newItem_,eqnParam_ = newItem_.getParameter("EQ"));
    
    //this helper method will connect the new item's power ports
    if (initvParam_ != null) stringToPwrNets(iNetlist, newItem_, initvString_);
    else stringToPwrNets(iNetlist, newItem_, eqnString_);

    //lastly, add flyport elements to new Item if its a wide func
    if (oldItemDefName_.toUpperCase().startsWith("WIDE"))
      wideExp.addWideFuncPort(newItem_);

    // Keys are the upper-cased def names of the two halves, so if both halves shared a def name
    // the HB entry would replace the HA one. addTransform ties the new item's name to these source
    // names.
    Map transformSrcs_ = new HashMap();    
    transformSrcs_.put(haItem_.getItemDef().getName().toUpperCase(), haItem_.getName());
    transformSrcs_.put(hbItem_.getItemDef().getName().toUpperCase(), hbItem_.getName());
    CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
    engine_.addTransform(newItem_.getName(), transformSrcs_);
  }






  /**
   * Follows the same pairing and build steps as the general merge, but the halves are linked
   * through HA's ERRIN and HB's ERROUT. The input prefix is always A, and each half contributes
   * its own lettered ports: A, DA, WEA, OA, CK and ERROUT from HA, and B, DB, WEB, OB and ERRIN
   * from HB. There is no WIDE flyport step here.
   */
  private void _combineRamdualHAandHB(Netlist iNetlist, Item iHAorHB) {
    ItemDef haOrHbItemDef_ = iHAorHB.getItemDef();
    
    Item haItem_ = (haOrHbItemDef_.getName().toUpperCase().endsWith("HA"))? iHAorHB: null;
    Item hbItem_ = (haOrHbItemDef_.getName().toUpperCase().endsWith("HB"))? iHAorHB: null;
    Port errPort_ = null;
    Port haErrinPort_ = null;
    Port hbErroutPort_ = null;

    if (hbItem_ == null) {
      // Starting from HA, the HB half is the driver of HA's ERRIN net; the source pin's port is
      // taken as HB's ERROUT.
      errPort_ = haItem_.findPort("ERRIN");
      if (errPort_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemMissingErrinPortError+ " : "+ haItem_.getName(), 
                                    haItem_, null,  null, null);
      }
      Net errNet_ = errPort_.getNthPin(0).getNet();
      if (errNet_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemErrinUnconnectedError + " : " + haItem_.getName(), 
                                    haItem_, null,  null, null);
      }
      Pin hbErroutPin_ = errNet_.getSourcePin();
      if (hbErroutPin_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemErrinSourcelessError + " : " +  haItem_.getName(), 
                                    haItem_, null,  null, null);

      }
      hbErroutPort_ = hbErroutPin_.getPort();
      hbItem_ = hbErroutPort_.getItem();
    }   
    if (haItem_ == null) {

      errPort_ = hbItem_.findPort("ERROUT");
      if (errPort_ == null) {
        CaeDRCExecute.execute_throw(true, _hbItemMissingErroutPortError+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);
      }
      Net errNet_ = errPort_.getNthPin(0).getNet();
      if (errNet_ == null) {
        CaeDRCExecute.execute_throw(true, _hbItemErroutUnconnectedError+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);
      }
      // Starting from HB, the ERROUT net must hold exactly two pins, and the one not on HB's
      // ERROUT port is taken as HA's ERRIN.
      if (errNet_.getPinCount() != 2) {
        CaeDRCExecute.execute_throw(true, _hbItemErrnetIllegalConnection+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);

      }
      //the pin on the other end of the net belongs to the HA item
      Pin pin1_ = errNet_.getNthPin(0);
      Pin pin2_ = errNet_.getNthPin(1);
      haErrinPort_ = ((pin1_.getPort()).equals(errPort_))? pin2_.getPort(): pin1_.getPort();
      haItem_ = haErrinPort_.getItem();
    }
    //remove items from the queue of items i need to inspect
    if (_allHaHbs.contains(haItem_)) _allHaHbs.remove(haItem_);
    if (_allHaHbs.contains(hbItem_)) _allHaHbs.remove(hbItem_);

    //now we have everything... create the new item
    ItemDef oldItemDef_ = haItem_.getItemDef();
    String oldItemDefName_ = oldItemDef_.getName();
    // The suffix is dropped the same way as in the general merge; for example, "RAMDUAL16HA" gives
    // "RAMDUAL16".
    String newItemType_ = oldItemDef_.getName().trim().substring(0, oldItemDefName_.length()-2);
    String iaPortPrefix_ = "A";
    ItemDefTable itemDefTable_ = iNetlist.getItemDefTable();
    ExternalItemDefTable extItemDefTable_ = (itemDefTable_ instanceof ExternalItemDefTable)? (ExternalItemDefTable) itemDefTable_: null;


    ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemType_);
    if (newItemDef_ == null && extItemDefTable_ != null) {
      extItemDefTable_.ensureContains(newItemType_);
      newItemDef_ = itemDefTable_.findItemDef(newItemType_);
    }

    // The name joins both halves' names with an underscore, for example "R1_R2", and is then made
    // unique within the netlist.
    String newItemName_ = NetlistUtil.createUniqueItemName(iNetlist, haItem_.getName() + "_" + hbItem_.getName());
    Item newItem_ = new Item(newItemDef_, newItemName_);

    //create, add TO NEW ITEM, and remember ports
    
    Port aPort_ = haItem_.findPort("A");    
    Port bPort_ = hbItem_.findPort("B");    
    Port daPort_ = haItem_.findPort("DA");    
    Port dbPort_ = hbItem_.findPort("DB");
    Port oaPort_ = haItem_.findPort("OA");
    Port obPort_ = hbItem_.findPort("OB");
    Port weaPort_ = haItem_.findPort("WEA");
    Port webPort_ = hbItem_.findPort("WEB");
    Port clkPort_ = haItem_.findPort("CK");
    Port errinPort_ = hbItem_.findPort("ERRIN");
    Port erroutPort_ = haItem_.findPort("ERROUT");
    
    // Every port here is optional. The clones are added in the order A, B, DA, DB, WEA, WEB, CK,
    // ERRIN, ERROUT, OA, OB, and this vector lists the originals in that same order for
    // transferItemNets.
    Vector habPortsV_ = new Vector();
    if (aPort_!= null) {
      newItem_.addPort(aPort_.clonePort());
      habPortsV_.addElement(aPort_);
    }
    if (bPort_!= null) {
      newItem_.addPort(bPort_.clonePort());
      habPortsV_.addElement(bPort_);
    }
    if (daPort_!= null) {
      newItem_.addPort(daPort_.clonePort());
      habPortsV_.addElement(daPort_);
    }
    if (dbPort_!= null) {
      newItem_.addPort(dbPort_.clonePort());
      habPortsV_.addElement(dbPort_);
    }
    if (weaPort_!= null) {
      newItem_.addPort(weaPort_.clonePort());
      habPortsV_.addElement(weaPort_);
    }
    if (webPort_!= null) {
      newItem_.addPort(webPort_.clonePort());
      habPortsV_.addElement(webPort_);
    }
    if (clkPort_!= null) {
      newItem_.addPort(clkPort_.clonePort());
      habPortsV_.addElement(clkPort_);
    }
    if (errinPort_!= null) {
      newItem_.addPort(errinPort_.clonePort());
      habPortsV_.addElement(errinPort_);
    }
    if (erroutPort_!= null) {
      newItem_.addPort(erroutPort_.clonePort());
      habPortsV_.addElement(erroutPort_);
    }
    if (oaPort_!= null) {
      newItem_.addPort(oaPort_.clonePort());
      habPortsV_.addElement(oaPort_);
    }
    if (obPort_!= null) {
      newItem_.addPort(obPort_.clonePort());
      habPortsV_.addElement(obPort_);
    }
    
    Port [] ports_ = new Port[habPortsV_.size()];
    habPortsV_.copyInto(ports_);
    
    //add to netlist and make the connections
    iNetlist.addItem(newItem_);
    transferItemNets(ports_, newItem_);
    // Only HA's parameters are copied, so INITV or EQ is taken from the HA half.
    newItem_.setParameters(haItem_.getParameters());

    //create a string representing either the INITV or EQ in order to get the count
    String initvParam_ = null;
    String eqnParam_ = null;
    // INITV, when present, picks its hex string for the power nets; otherwise the EQ string is
    // used.
    String initvString_ =  initvParamToHexString(newItem_, initvParam_ = newItem_.getParameter("INITV"));
    String eqnString_ = eqnParamToHexString(newItem_,eqnParam_ = newItem_.getParameter("EQ"));
    
    //this helper method will connect the new item's power ports
    if (initvParam_ != null) stringToPwrNets(iNetlist, newItem_, initvString_);
    else stringToPwrNets(iNetlist, newItem_, eqnString_);


    // Records the new item as a transform of both halves, keyed by their upper-cased def names.
    Map transformSrcs_ = new HashMap();    
    transformSrcs_.put(haItem_.getItemDef().getName().toUpperCase(), haItem_.getName());
    transformSrcs_.put(hbItem_.getItemDef().getName().toUpperCase(), hbItem_.getName());
    CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
    engine_.addTransform(newItem_.getName(), transformSrcs_);
  }






  /**
   * Merges a pair flagged ISMUX4 into a new MUX4 item. The pairing is found through HA's FBIN and
   * HB's O exactly as in the general merge. The halves' input pins are then rewired one by one
   * onto fresh single-bit ports. Unlike the other merges, no parameters are copied and no power
   * nets are set.
   */
  private void _combineHAandHBIntoMux4(Netlist iNetlist, Item iHAorHB) {
    ItemDef haOrHbItemDef_ = iHAorHB.getItemDef();
    
    Item haItem_ = (haOrHbItemDef_.getName().toUpperCase().endsWith("HA"))? iHAorHB: null;
    Item hbItem_ = (haOrHbItemDef_.getName().toUpperCase().endsWith("HB"))? iHAorHB: null;
    Port hbOPort_ = null;
    Port haOPort_ = null;
    Port haFbinPort_ = null;

    if (hbItem_ == null) {
      haFbinPort_ = haItem_.findPort("FBIN");
      if (haFbinPort_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemMissingFbinPortError+ " : "+ haItem_.getName(), 
                                    haItem_, null,  null, null);
      }
      Net haFbinNet_ = haFbinPort_.getNthPin(0).getNet();
      if (haFbinNet_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemFbinUnconnectedError + " : " + haItem_.getName(), 
                                    haItem_, null,  null, null);
      }
      Pin hbOPin_ = haFbinNet_.getSourcePin();
      if (hbOPin_ == null) {
        CaeDRCExecute.execute_throw(true, _haItemFbinSourcelessError + " : " +  haItem_.getName(), 
                                    haItem_, null,  null, null);


      }
      hbOPort_ = hbOPin_.getPort();
      hbItem_ = hbOPort_.getItem();
    }
   if (haItem_ == null) {

      hbOPort_ = hbItem_.findPort("O");
      if (hbOPort_ == null) {
        CaeDRCExecute.execute_throw(true, _hbItemMissingOPortError+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);
      }
      Net hbFbinNet_ = hbOPort_.getNthPin(0).getNet();
      if (hbFbinNet_ == null) {
        CaeDRCExecute.execute_throw(true, _hbItemOUnconnectedError+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);
      }
      if (hbFbinNet_.getPinCount() != 2) {
        CaeDRCExecute.execute_throw(true, _hbItemFbinIllegalConnection+ " : "+ hbItem_.getName(), 
                                    hbItem_, null,  null, null);

      }
      //the pin on the other end of the net belongs to the HA item
      Pin pin1_ = hbFbinNet_.getNthPin(0);
      Pin pin2_ = hbFbinNet_.getNthPin(1);
      haFbinPort_ = ((pin1_.getPort()).equals(hbOPort_))? pin2_.getPort(): pin1_.getPort();
      haItem_ = haFbinPort_.getItem();
    }
    //remove items from the queue of items i need to inspect
    if (_allHaHbs.contains(haItem_)) _allHaHbs.remove(haItem_);
    if (_allHaHbs.contains(hbItem_)) _allHaHbs.remove(hbItem_);


    // Both O ports are required here, and a missing one fails as soon as its first pin is read.
    haOPort_ = haItem_.findPort("O");
    hbOPort_ = hbItem_.findPort("O");
    Pin haOPin_ = haOPort_.getNthPin(0);
    Pin hbOPin_ = hbOPort_.getNthPin(0);
    
    //find the input pins for the newItem_
    Port haIPort_ = haItem_.findPort("I");
    Port hbIPort_ = hbItem_.findPort("I");
    Pin haI0Pin_, haI1Pin_, haI2Pin_,haI3Pin_, haI4Pin_,    hbI0Pin_, hbI1Pin_, hbI2Pin_, hbI3Pin_, hbI4Pin_;
                  haI0Pin_ = haI1Pin_ = haI2Pin_= haI3Pin_= haI4Pin_= hbI0Pin_= hbI1Pin_= hbI2Pin_= hbI3Pin_= hbI4Pin_ = null;
    
    if (haIPort_ != null) {
      haI0Pin_ = haIPort_.getPinAtBit(0);
      haI1Pin_ = haIPort_.getPinAtBit(1);
      haI2Pin_ = haIPort_.getPinAtBit(2);
      haI3Pin_ = haIPort_.getPinAtBit(3);
      haI4Pin_ = haIPort_.getPinAtBit(4);
    } else {
      Port haI0Port_, haI1Port_, haI2Port_, haI3Port_, haI4Port_;
      haI0Port_ = haI1Port_ =    haI2Port_= haI3Port_= haI4Port_=  null;
      haI0Port_ = haItem_.findPort("I0");
      haI1Port_ = haItem_.findPort("I1");
      haI2Port_ = haItem_.findPort("I2");
      haI3Port_ = haItem_.findPort("I3");
      haI4Port_ = haItem_.findPort("I4");
      haI0Pin_ = (haI0Port_!= null)? haI0Port_.getNthPin(0): null;
      haI1Pin_ = (haI1Port_!= null)? haI1Port_.getNthPin(0): null;
      haI2Pin_ = (haI2Port_!= null)? haI2Port_.getNthPin(0): null;
      haI3Pin_ = (haI3Port_!= null)? haI3Port_.getNthPin(0): null;
      haI4Pin_ = (haI4Port_!= null)? haI4Port_.getNthPin(0): null;
    }

    if (hbIPort_ != null) {
      hbI0Pin_ = hbIPort_.getPinAtBit(0);
      hbI1Pin_ = hbIPort_.getPinAtBit(1);
      hbI2Pin_ = hbIPort_.getPinAtBit(2);
      hbI3Pin_ = hbIPort_.getPinAtBit(3);
      hbI4Pin_ = hbIPort_.getPinAtBit(4);
    } else {
      Port hbI0Port_, hbI1Port_, hbI2Port_, hbI3Port_, hbI4Port_;
      hbI0Port_ = hbI1Port_ =    hbI2Port_= hbI3Port_= hbI4Port_=  null;
      hbI0Port_ = hbItem_.findPort("I0");
      hbI1Port_ = hbItem_.findPort("I1");
      hbI2Port_ = hbItem_.findPort("I2");
      hbI3Port_ = hbItem_.findPort("I3");
      hbI4Port_ = hbItem_.findPort("I4");
      hbI0Pin_ = (hbI0Port_!= null)? hbI0Port_.getNthPin(0): null;
      hbI1Pin_ = (hbI1Port_!= null)? hbI1Port_.getNthPin(0): null;
      hbI2Pin_ = (hbI2Port_!= null)? hbI2Port_.getNthPin(0): null;
      hbI3Pin_ = (hbI3Port_!= null)? hbI3Port_.getNthPin(0): null;
      hbI4Pin_ = (hbI4Port_!= null)? hbI4Port_.getNthPin(0): null;
    }

    



    //now we have everything... create the new item
    String newItemType_ = "MUX4";

    // The def lookup falls back to ensureContains on an ExternalItemDefTable, just as in the other
    // merges.
    ItemDefTable itemDefTable_ = iNetlist.getItemDefTable();
    ItemDef newItemDef_ = itemDefTable_.findItemDef(newItemType_);
    ExternalItemDefTable extItemDefTable_ = (itemDefTable_ instanceof ExternalItemDefTable)? (ExternalItemDefTable) itemDefTable_: null;

    if (newItemDef_ == null && extItemDefTable_ != null) {
      extItemDefTable_.ensureContains(newItemType_);
      newItemDef_ = itemDefTable_.findItemDef(newItemType_);
    }

    String newItemName_ = NetlistUtil.createUniqueItemName(iNetlist, haItem_.getName() + "_" + hbItem_.getName());
    Item newItem_ = new Item(newItemDef_, newItemName_);
    // The item is added to the netlist before it has any ports; each port is then created,
    // attached and given its net one at a time.
    iNetlist.addItem(newItem_);

    //now create ports in the new item and make appro. connections
    Port oPort_ = new Port("O", 1, true);
    newItem_.addPort(oPort_);
    // The net on HA's O pin moves to the new single-bit output port O.
    transferPinNets(haOPin_, oPort_.getNthPin(0));

    // HB's I0 and I1 feed D0 and D1, HA's I0 and I1 feed D2 and D3, and HA's I2 and I4 feed S0 and
    // S1. A null pin simply leaves its port out of the new item.
    if (hbI0Pin_ != null) {
      Port d0Port_ = new Port("D0", 1, false);
      newItem_.addPort(d0Port_);
      transferPinNets(hbI0Pin_, d0Port_.getNthPin(0));
    }
    if (hbI1Pin_ != null) {
      Port d1Port_ = new Port("D1", 1, false);
      newItem_.addPort(d1Port_);
      transferPinNets(hbI1Pin_, d1Port_.getNthPin(0));
    }
    if (haI0Pin_ != null) {
      Port d2Port_ = new Port("D2", 1, false);
      newItem_.addPort(d2Port_);
      transferPinNets(haI0Pin_, d2Port_.getNthPin(0));
    }
    if (haI1Pin_ != null) {
      Port d3Port_ = new Port("D3", 1, false);
      newItem_.addPort(d3Port_);
      transferPinNets(haI1Pin_, d3Port_.getNthPin(0));
    }
    if (haI2Pin_ != null) {
      Port s0Port_ = new Port("S0", 1, false);
      newItem_.addPort(s0Port_);
      transferPinNets(haI2Pin_, s0Port_.getNthPin(0));
    }
    if (haI4Pin_ != null) {
      Port s1Port_ = new Port("S1", 1, false);
      newItem_.addPort(s1Port_);
      transferPinNets(haI4Pin_, s1Port_.getNthPin(0));
    }
      

    // Records the MUX4 item as a transform of both halves, keyed by their upper-cased def names.
    Map transformSrcs_ = new HashMap();    
    transformSrcs_.put(haItem_.getItemDef().getName().toUpperCase(), haItem_.getName());
    transformSrcs_.put(hbItem_.getItemDef().getName().toUpperCase(), hbItem_.getName());
    CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
    engine_.addTransform(newItem_.getName(), transformSrcs_);
  }
}
