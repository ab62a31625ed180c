package com.vallezo.CaeAPI.DRCEngine.Scripts.Default;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.Exceptions.CaeException;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Netlist;

/**
 Default Item Mapping DRC script.
 This will do the following for an item:  \n
 <ul>
  <li>The old port list will be copied into the new item.</li>
  <li> The item will be added to the target netlist, and the nets on
      the old item's ports will be transfered to the ports
      on the new item.</li>
 </ul>

 Any failure is reported as a CaeException naming the old item.
 */

public class unknown extends CaeDRCEngineUtils implements CaeDRCJavaExtension {

  public unknown() {
    // 
    // Empty Constructor
    //
  }
  
  /**
   * The item is added to the target netlist before its nets are transferred, and its ports are
   * copied before it is added. A CaeException from any step is passed on unchanged. Any other
   * exception is wrapped in one that names the old item.
   */
  public Item drc( Netlist iNewNetlist, Item iOldItem, Item iNewItem, 
                   CaeDRCOpcode iDRCFunction) 
       throws CaeDRCInternalException, CaeDRCExternalException {
    try {
      transferItemPorts(iOldItem,iNewItem,iNewItem.getItemDef());
      iNewNetlist.addItem( iNewItem );
      transferItemNets( iOldItem, iNewItem);
      return iNewItem;
    } catch ( Exception e) {
      // Rethrowing here keeps the original message, instead of wrapping it a second time.
      if ( e instanceof CaeException ) {
        throw ((CaeException)e);
      }
      throw new CaeException("Could not map "+iOldItem.getName()+
                             " because of "+e.getMessage());
    }
  }


 }
