/*
 * Exports sideband items only when at least one connected net of the old item is a power net or a
 * driven net with fanout; otherwise drc returns null and adds nothing. A kept item receives the
 * old item's ports and nets and a SIDESIM port. For SIDEBANDIN and SIDEBANDOUT, its ID parameter
 * is turned into an ID port tied to power nets that spell the number in hex. The instance then
 * registers itself with the current engine for a post-DRC pass.
 */
package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.ItemDef.PortDef;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.NetBundle;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Pin;
import com.vallezo.Netlist.Port;
import com.vallezo.Util.IntLiteral;

public class sidebandExp extends simbusExp implements CaeDRCJavaExtension
{

    public Item drc(
                    Netlist         iNewNetlist,
                    Item         iOldItem,
                    Item          iNewItem,
                    CaeDRCOpcode    iOpcode
                   )
                throws CaeDRCExternalException, CaeDRCInternalException
    {
        boolean isUsed_ = false;

        // The scan stops at the first qualifying net. A ground or VCC net always counts, and a net
        // with a source pin counts only when its fanout is above zero.
        for (int ii = 0; ii < iOldItem.getPortCount(); ii++)
        {
            Port port_;

            if ( (port_ = iOldItem.getNthPort(ii)).isConnected() ) {

                NetBundle netBundle_ = port_.getNetBundle();

                for (int jj = 0; jj < netBundle_.getWidth(); jj++) {

                    Net net_ = netBundle_.getNthNet(jj);
                    Pin srcPin_ = net_.getSourcePin();

                    if ( net_.isGndNet() || net_.isVccNet() )
                        isUsed_ = true;
                    else if ( srcPin_ != null )
                        isUsed_ = ( net_.getFanout() > 0);

                    if (isUsed_)
                        break;
                }
            }

            if (isUsed_)
                break;
        }

        // Null is returned before any transfer or addItem, so the netlist gains nothing for an
        // unused item.
        if (isUsed_ == false)
            return null;

        transferItemPorts(iOldItem, iNewItem, iNewItem.getItemDef());
        iNewNetlist.addItem( iNewItem );
        transferItemNets( iOldItem, iNewItem );
        addSimPort( iNewItem, "SIDESIM" );

        String itemDefName_ = iNewItem.getItemDef().getName();

        if (itemDefName_.equalsIgnoreCase(_SYM_SIDEBANDIN) ||
            itemDefName_.equalsIgnoreCase(_SYM_SIDEBANDOUT))
        {
            // Only these two definition names, in any case, get their ID parameter converted;
            // other definitions keep it as a parameter.
            _handleIDNUMBER(iNewItem);
        }

        CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
        engine_.registerForPostDRC(this.getClass(), this);

        return iNewItem;
    }


    private void _handleIDNUMBER(Item iItem) throws CaeDRCInternalException, CaeDRCExternalException
    {
        String idNumberParam_ = iItem.getParameter( _PARM_ID );

        // A missing ID is reported before the try block, so its message is not replaced by the
        // generic one in the catch.
        if (idNumberParam_ == null)
            throw new CaeDRCExternalException("Could not find id number " +
                                            " parameter on SIDEBANDIN/OUT " + iItem.getName() );

        try {
            int value_ = IntLiteral.parse( idNumberParam_ );

            String hexString_ = IntLiteral.toHexString( value_, 4 );

            // A leading 0x or 0X is removed, so only the hex digits reach hexStringToPwrNets.
            if ( hexString_.toUpperCase().startsWith("0X") )
                hexString_ = hexString_.substring(2, hexString_.length() );

            Net[] pwrNets_ = CaeDRCEngineUtils.hexStringToPwrNets( iItem.getNetlist(), hexString_ );

            PortDef portDef_ = iItem.getItemDef().findPortDef( _PORT_IDNUMBER );

            if (portDef_ == null)
                throw new CaeDRCExternalException("Could not find portdef " +
                    _PORT_IDNUMBER + " on " + iItem.getItemDef() );

            // The port width comes from the definition's ID port def, and the ID parameter is
            // removed only after the nets are connected.
            Port idNumberPort_ = new Port( _PORT_IDNUMBER, portDef_.getWidth(), false);

            iItem.addPort(idNumberPort_);
            connectPwrNetsToPort( idNumberPort_, pwrNets_ );

            iItem.removeParameter(_PARM_ID);
        }
        catch (Exception e) {
            // Any failure inside the try, including a missing port def, is reported as an illegal
            // bit value.
            throw new CaeDRCExternalException("Illegal bit value " + idNumberParam_ +
                                            " on " + iItem.getName());
        }
    }


    private static final String     _PARM_ID                = "ID";
    private static final String     _PORT_IDNUMBER          = _PARM_ID;
    private static final String     _SYM_SIDEBANDIN         = "SIDEBANDIN";
    private static final String     _SYM_SIDEBANDOUT        = "SIDEBANDOUT";
}
