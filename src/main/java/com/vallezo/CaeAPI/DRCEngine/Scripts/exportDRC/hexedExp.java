package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.CaeAPI.Exceptions.CaeException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Net;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Port;
import com.vallezo.Util.IntLiteral;
import com.vallezo.Util.StackTrace;

import java.util.HashMap;
import java.util.Map;

//
//  hexedExp -- exportDRC scripts for HEXED
//
public class hexedExp extends CaeDRCEngineUtils implements CaeDRCJavaExtension
{
    /**
     * Rebuilds the HEXED item in iNewNetlist: copies ports, adds the item, moves nets, drives the
     * INITV port from INITV or EQ, and records iOldItem as the source. It always returns iNewItem.
     */
    public Item drc(Netlist iNewNetlist,
                    Item    iOldItem,
                    Item    iNewItem,
                    CaeDRCOpcode iOpcode)
        throws CaeDRCExternalException, CaeDRCInternalException
    {
        // Move key information from the previous item to
        // the new item (which was just created using the StdItemDefTable,
        // from Item iOldItem to Item iNewItem).
        transferItemPorts(iOldItem, iNewItem, iNewItem.getItemDef());

        // Add iNewItem to the netlist, then move the nets.
        iNewNetlist.addItem(iNewItem);
        // Nets are moved only after iNewItem has been added to iNewNetlist; logicGatesExp keeps
        // the same order.
        transferItemNets(iOldItem, iNewItem);

        String INITV = null;
        String EQ = null;
        String hexInitv;
        String hexEq;

        // Gather the INITV and EQ parameters and then convert them into a
        // hexadecimal string data type.
        INITV = iOldItem.getParameter(_PARAM_INITV);
        // Both strings are built even though only one is used below. An absent parameter gives an
        // all-zero string of the item's width.
        hexInitv = initvParamToHexString(iOldItem, INITV);
        EQ = iOldItem.getParameter(_PARAM_EQN);
        hexEq = eqnParamToHexString(iOldItem, EQ);

        // Depending on if the INITV or EQ parameters were set by the user,
        // assign gnd/vdd nets based on the value of the hexInitv or hexEq
        // string (see the stringToPwrNets() subroutine).
        if (INITV != null) {
            // INITV takes precedence whenever the parameter is present, even if EQ is also set.
            this.stringToPwrNets(iNewNetlist, iNewItem, hexInitv);
        } else {
            this.stringToPwrNets(iNewNetlist, iNewItem, hexEq);
        }

        // Register the original item as the source of the new one.
        Map<String, Object> transformSrcs = new HashMap<String, Object>();

        // capitialize the string
        transformSrcs.put(iOldItem.getItemDef().getName().toUpperCase(), iOldItem.getName());

        // The transform is keyed by the new item's name. Example: an old item U1 of def "lut4" is
        // registered as {"LUT4": "U1"}.
        CaeDRCEngine engine = CaeDRCEngine.currentEngine();
        engine.addTransform(iNewItem.getName(), transformSrcs);

        // Return the DRC'ed item, even if we did not do anything.
        return iNewItem;
    }

    /** Parameter names. */
    protected static final String _PARAM_EQN            = "EQ";
    protected static final String _PARAM_INITV          = "INITV";
    protected static final String _PARAM_ISMUX4         = "ISMUX4";

    /** Schematic symbol names. */
    protected static final String _SYM_HEX              = "HEX";
    /** Schematic symbol names. */
    protected static final String _SYM_MUX4             = "MUX4";
    /** Schematic symbol names. */
    protected static final String _SYM_LUT4             = "LUT4";
    /** Schematic symbol names. */
    protected static final String _SYM_LUT5             = "LUT5";
    /** Schematic symbol names. */
    protected static final String _SYM_WIDE4            = "WIDE4";
    /** Schematic symbol names. */
    protected static final String _SYM_WIDE5            = "WIDE5";
    /** Schematic symbol names. */
    protected static final String _SYM_16X1             = "16X1";
    /** Schematic symbol names. */
    protected static final String _SYM_32X1             = "32X1";
    /** Schematic symbol names. */
    protected static final String _SYM_RAMDUAL          = "RAMDUAL";
    /** Schematic symbol names. */
    protected static final String _SYM_SHIFT8           = "SHIFT8";

    /** Port names. */
    protected static final String _PORT_A               = "A";
    /** Port names. */
    protected static final String _PORT_B               = "B";
    /** Port names. */
    protected static final String _PORT_I               = "I";
    /** Port names. */
    protected static final String _PORT_O               = "O";
    /** Port names. */
    protected static final String _PORT_S               = "S";
    /** Port names. */
    protected static final String _PORT_OA              = "OA";
    /** Port names. */
    protected static final String _PORT_OB              = "OB";
    /** Port names. */
    protected static final String _PORT_CI              = "CI";
    /** Port names. */
    protected static final String _PORT_CO              = "CO";
    /** Port names. */
    protected static final String _PORT_D               = "D";
    /** Port names. */
    protected static final String _PORT_DA              = "DA";
    /** Port names. */
    protected static final String _PORT_DB              = "DB";
    /** Port names. */
    protected static final String _PORT_CK              = "CK";
    /** Port names. */
    protected static final String _PORT_EN              = "EN";
    /** Port names. */
    protected static final String _PORT_WE              = "WE";
    /** Port names. */
    protected static final String _PORT_WEA             = "WEA";
    /** Port names. */
    protected static final String _PORT_WEB             = "WEB";
    /** Port names. */
    protected static final String _PORT_FBIN            = "FBIN";

    /** Port names. */
    protected static final String _PORT_INITV           = "INITV";
    protected static final String _PORT_ERRIN           = "ERRIN";
    protected static final String _PORT_ERROUT          = "ERROUT";

    /**
     * Converts the initv property of the LUT to a hexadecimal string.
     *
     * The following items have these numbers of hexadecimal digits:
     *   LUT4, WIDE4, RAMDUAL and names ending in 16X1 = 4
     *   SHIFT8 = 2
     * Any other item will use 8.
     */
    protected String initvParamToHexString(Item iItem, String iInitvParam)
    {
        ItemDef itemDef = iItem.getItemDef();
        String itemDefName = itemDef.getName();

        // The value is upper-cased before parsing, so the parameter's letter case does not matter.
        String prmInitv  = (iInitvParam != null) ? iInitvParam.toUpperCase()
                                                  : null;

        // 8 digits unless the item is one of the 4-digit items.
        int minDigits = (!itemDefName.toUpperCase().endsWith("16X1") &&
                         !itemDefName.equalsIgnoreCase("LUT4") &&
                         !itemDefName.equalsIgnoreCase("WIDE4") &&
                         !itemDefName.equalsIgnoreCase("RAMDUAL")) ? 8 : 4;

        // SHIFT8 -- always 2 digits
        if (itemDefName.equalsIgnoreCase(_SYM_SHIFT8)) {
            // This check comes after the 4/8 choice so that SHIFT8 always ends up with 2 digits.
            minDigits = 2;
        }

        // An absent INITV parameter is treated as value 0.
        long initvValue = 0;
        if (prmInitv != null) {
            initvValue = getInitvValue(prmInitv);
        }
        return IntLiteral.toHexString(initvValue, minDigits);
    }


    /**
     * Converts the EQ equation of the LUT to a hex string literal.  The
     * lack of an EQ parameter means an all-zero string.  The result is
     * padded or truncated to the item's width: 4 digits for LUT4, WIDE4,
     * RAMDUAL and names ending in 16X1, 2 for SHIFT8 and 8 for the rest.
     */
    protected String eqnParamToHexString(Item iItem, String iEqnParam)
    {
        ItemDef itemDef = iItem.getItemDef();
        String itemDefName = itemDef.getName();

        String prmEqn  = (iEqnParam != null) ? iEqnParam.toUpperCase() : null;
        // The length of this all-zero default is also the target width of the result: 8, 4 or 2
        // digits.
        String defHexVal = (!itemDefName.toUpperCase().endsWith("16X1") &&
                            !itemDefName.equalsIgnoreCase("LUT4") &&
                            !itemDefName.equalsIgnoreCase("WIDE4") &&
                            !itemDefName.equalsIgnoreCase("RAMDUAL")) ?
                           "00000000" : "0000";

        // SHIFT8
        if (itemDefName.equalsIgnoreCase(_SYM_SHIFT8)) {
            // This check comes last so that SHIFT8 overrides the 4/8 choice.
            defHexVal = "00";
        }

        // Derive the number of inputs from the width of the default
        // string: 8 digits -> 5 inputs, 4 digits -> 4, 2 digits -> 3.
        int numInputs = (defHexVal.length() > 4) ? 5
                                                 : ((defHexVal.length() < 4) ? 3 : 4);

        String hexVal = "";

        if (prmEqn != null) {
            hexVal = this.eqnToHexString(prmEqn, numInputs);
        } else {
            hexVal = defHexVal;
        }

        // Fits hexVal to the target width. Example: target "00000000" and hexVal "3A" gives
        // missing = 6, so the result is "0000003A".
        int missing = defHexVal.length() - hexVal.length();
        if (missing > 0) {
            // take the digits defHexVal.substring(defHexVal.length()
            //                           - missing, defHexVal.length())
            // and insert it at the beginning of the hexVal string
            String replace =
                defHexVal.substring(defHexVal.length()-missing,
                                    defHexVal.length());
            // defHexVal is all zeros, so this only left-pads with '0'.
            hexVal = replace + hexVal;
        }
        else if (missing < 0) {
            // Keeps the low-order digits. Example: width 4 and "12345" gives missing = -1, so
            // substring(1, 5) = "2345".
            hexVal = hexVal.substring(hexVal.length()+missing, hexVal.length());
        }

        return hexVal;
    }


    /**
     * @param iNetlist - The netlist new "iItem" is still in existence.
     * @param iItem - A non gnd, non vdd HEXED lutXXX item
     * @param iHexString - A hexidecimal string literal representing the
     *                    function of the LUT (same format as the INITV
     *                    parameter).  If there is no INITV port on iItem,
     *                    one is added.  If the INITV port exists on iItem
     *                    and is connected, nothing is done.  Otherwise
     *                    the INITV port is connected to GND or VDD nets
     *                    based on the value of iHexString.
     * @throws CaeDRCInternalException
     *
     * Description:
     *    Utility method to connect hexadecimal strings to the INITV
     * port via gnd/vdd nets in netlist iNetlist and add the port to iItem
     * if necessary.
     */
    protected void stringToPwrNets(Netlist iNetlist, Item iItem,
                                   String iHexString)
                            throws CaeDRCInternalException
    {
        // CaeException passes out unchanged. Any other failure is printed and wrapped with the
        // item's name.
        try {
            Port initvPort = iItem.findPort(_PORT_INITV);

            // If the port INITV is connected, then don't modify it.
            if (initvPort != null && initvPort.isConnected())
                return;

            // A "0x" or "0X" prefix does not count toward the width, and each hex digit is 4 bits.
            // Example: "0x00FF" gives (6 - 2) << 2 = 16 bits, and "00" gives 8.
            int delta = (iHexString.toLowerCase().startsWith("0x")) ? 2 : 0;
            int portWidth = (iHexString.length() - delta) << 2;

            // Just use iNetlist to get the "gnd" or "vdd" net
            // information.
            try {
                // The power nets are fetched before the port is touched, so a failure here leaves
                // initvPort as it was.
                Net[] pwrNets = hexStringToPwrNets(iNetlist,
                                                   iHexString);
                if (initvPort == null) {
                    // The new INITV port is created as an input. The INITV parameter is dropped so
                    // the value lives only on the port's connections.
                    initvPort = new Port(_PORT_INITV, portWidth, false);
                    iItem.addPort(initvPort);
                    iItem.removeParameter(_PARAM_INITV);
                } else if (initvPort.getWidth() != portWidth) {
                    // A port of the wrong width is unconnected at this point. It is removed and
                    // replaced by a port with the same name and the new width.
                    iItem.disconnectAndMarkAsDeleted(initvPort);
                    initvPort = new Port(initvPort.getSimpleName(), portWidth, false);
                    iItem.addPort(initvPort);
                    iItem.removeParameter(_PARAM_INITV);
                }
                // Connect the INITV port of iItem, "portWidth" bits
                // (4 bits per hex digit), to the GND/VDD power nets.
                connectPwrNetsToPort(initvPort, pwrNets, iNetlist);
            } catch (Exception ex) {
                // Every failure while building or wiring the port becomes a
                // CaeDRCInternalException naming the item.
                StackTrace.print(ex);
                throw new CaeDRCInternalException("Error connecting Pwr Nets to "
                                                  + iItem.getName());
            }

        } catch (Exception e) {
            if (e instanceof CaeException) {
                throw (CaeException)e;
            } else {
                StackTrace.print(e);
                throw new CaeException("Could not map " + iItem.getName() + " because of " +
                                        System.getProperty("line.separator") +
                                        e.getMessage());
            }
        } // catch
    } // stringToPwrNets
} // hexedExp
