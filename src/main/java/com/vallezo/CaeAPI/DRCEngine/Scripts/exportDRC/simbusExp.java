/*
 * Copies each old item's ports and nets onto its new item, adds the new item to the new netlist
 * and gives it a SIM port, then after the DRC pass joins the collected simulation ports onto
 * shared buses. drc and addSimPort record ALLOCATE items and simulation ports in static
 * collections and register this class for postDRC. postDRC deletes the ALLOCATE items, connects
 * each port type's ports to one multinet, and empties the tables. Because the collections are
 * static, every instance shares them. postDRCClear drops pending ports without connecting them.
 */
package com.vallezo.CaeAPI.DRCEngine.Scripts.exportDRC;

import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngine;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCEngineUtils;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCJavaExtension;
import com.vallezo.CaeAPI.DRCEngine.CaeDRCOpcode;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCExternalException;
import com.vallezo.CaeAPI.DRCEngine.Exceptions.CaeDRCInternalException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.PortDef;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Multinet;
import com.vallezo.Netlist.Netlist;
import com.vallezo.Netlist.Port;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class simbusExp extends CaeDRCEngineUtils	implements CaeDRCJavaExtension
	{
	private static Multinet _csiSimBus = null;
	private static final String _DEF_CSIBUS_NAME = "CSIBUS";
	private static final String _DEF_SIDESIMBUS_NAME = "SIDESIM";
	/**
	 * Used only when the port definition's width is 1.
	 */
	private static final int    _DEF_SIMPORTWIDTH = 128;

	protected static final String _PORT_SIM    = "SIM";
	protected static final String _PORT_SIDESIM    = "SIDESIM";
	private static final String _PROP_SIMPROPS = "SIMULATIONPROPS";
	private static final String _PROP_DEFSIMBUSNAME = "DEF_SIMBUSNAME";
	private static final String _SYM_E5_CSI    = "E5_CSI";
	private static final String _SYM_ALLOCATE = "ALLOCATE";
	private static final String _INOUTPORTS = "INOUTPORTS";

	/**
	 * Maps a port name to a Vector of Ports waiting for postDRC to connect them to a bus.
	 */
	private static Map _simPorts = new HashMap();

	// ALLOCATE items collected for removal in postDRC
	private static Vector _allocates = new Vector();

	// this table maps a port name to the name of the simulation Bus
	// that connects its values
	private static Map _simBusNames = new HashMap();


	private final static String _hierSimBusWarning  =
			"Hierarchical CSI simulation Bus Name found : ";
	private final static String _multSimBusWarning  =
			"Multiple CSI simulation Bus Names found : ";
	private final static String _defSimBusWarning  =
			"Generating default CSI simulation Bus : ";


	static
	{
	// postDRC looks names up by the port's upper-cased simple name, so these keys are upper-case.
	_simBusNames.put(_PORT_SIM, _DEF_CSIBUS_NAME);
	_simBusNames.put(_PORT_SIDESIM, _DEF_SIDESIMBUS_NAME);
	}

	/**
	 * Every item handled here gets a SIM port, so its ItemDef must define one or addSimPort
	 * throws.
	 */
	public Item drc(Netlist        iNewNetlist,
					Item           iOldItem,
					Item           iNewItem,
					CaeDRCOpcode iOpcode)
					throws CaeDRCExternalException, CaeDRCInternalException
		{
		// if there's a mapped element, port and instance, transfer all the
		// instance specific information to the mapped element.
		transferItemPorts(iOldItem, iNewItem, iNewItem.getItemDef());

		iNewNetlist.addItem(iNewItem);
		transferItemNets (iOldItem, iNewItem);


		// ALLOCATE items are removed again after the DRC pass
		if(iNewItem.getItemDef().getName().equalsIgnoreCase(_SYM_ALLOCATE))
			{
			System.out.println(iNewItem.getConnections());
			CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();
			_allocates.addElement(iNewItem);
			// postDRC later disconnects and deletes the item, so it only lives for the duration of
			// the pass.
			engine_.registerForPostDRC(simbusExp.class, this);
			}
		addSimPort(iNewItem, _PORT_SIM);
		return(iNewItem);
		}

	/**
	 * Ensures the item has a port of the given name that is at least the required width, and
	 * queues it for bus connection in postDRC.
	 */
	protected void addSimPort(Item iItem, String iPortName)
					throws CaeDRCInternalException
		{
		ItemDef itemDef_ = iItem.getItemDef();

		PortDef portDef_ = itemDef_.findPortDef(iPortName);
		Port simPort_;
		Netlist netlist_ = iItem.getNetlist();

		if(netlist_ != null)
			{
			ItemDef nitemDef_ =
					StdItemDefTable.get().findItemDef(netlist_.getName());
			if(nitemDef_ != null)
				{
				// If the enclosing netlist's own definition has a SIM port, SIM ports join a bus
				// named SIM rather than CSIBUS. The map is static, so this holds for every later
				// item too.
				if(nitemDef_.findPortDef(_PORT_SIM) != null)
					{
					_simBusNames.put(_PORT_SIM, _PORT_SIM);
					}
				}
			}

		if(portDef_ == null)
			{
			throw new CaeDRCInternalException("[" + iPortName +
											  "] missing from ItemDef [" +
											  itemDef_.getName() +
											  "]. Attempt to add port failed");
			}

		// either default the port width on the SIM port to 128 or take it
		// from the item.
		int portWidth_ = portDef_.getWidth();

		// A definition width of 1 becomes 128, while a width of 32 stays 32.
		if(portWidth_ == 1)
			{
			portWidth_ = _DEF_SIMPORTWIDTH;
			}

		simPort_ = iItem.findPort(iPortName);

		if(simPort_ == null)
			{
			// add the simulation port to the Item
			simPort_ = new Port(iPortName, portWidth_, false);
			iItem.addPort(simPort_);
			}

		else if (simPort_.getWidth() < portWidth_)
			{
			// Grows a narrower existing port up to bit portWidth_-1. For example, an 8-bit port
			// with a target of 128 gets bits up to 127.
			iItem.ensurePortBitExists(simPort_, portWidth_-1);
			}

		Vector simPortVector_ = (Vector)_simPorts.get(iPortName);

		if(simPortVector_ == null)
			{
			// add a Vector to hold the SIM ports
			_simPorts.put(iPortName, simPortVector_ = new Vector());
			}

		simPortVector_.addElement(simPort_);

		CaeDRCEngine engine_ = CaeDRCEngine.currentEngine();

		engine_.registerForPostDRC(this.getClass(), this);
		}

	public void postDRC(Netlist iNetlist, Item iItem)
		throws CaeDRCExternalException
		{
		// convert the Vector to an array for efficiency
		Item[] allocates_ = (Item[])_allocates.toArray(new Item[_allocates.size()]);

		if(allocates_.length > 0)
			{
			for(int ii=0; ii<allocates_.length; ii++)
				{
				iNetlist.disconnectAndMarkAsDeleted(allocates_[ii]);
				}
			_allocates.clear();
			}

		// The keys are copied first because entries are removed from _simPorts inside the loop.
		Object [] keys_ = _simPorts.keySet().toArray();

		try
			{
			for(int ii = 0; ii < keys_.length; ii++) // for each simport type
				{
				String simPortName_ = (String)keys_[ii];
				Vector simPortsVector_ = (Vector)_simPorts.get(simPortName_);
				Multinet simBus_ = null;

				while(!simPortsVector_.isEmpty())
					{
					Port simPort_ = (Port)simPortsVector_.firstElement();

					simPortsVector_.remove(simPort_);

					Item item_ = simPort_.getItem();
					Netlist netlist_ = item_.getNetlist();

					// an item deleted since it got its SIM port stays off the bus
					if(netlist_ == null)
						{
						continue;
						}

					// The first live port of a type picks or creates the bus, and every later port
					// of that type joins that same multinet.
					if(simBus_ == null)
						{
						// For example, a port named "sim" looks up SIM and gets CSIBUS.
						String simBusName_ =
								(String)_simBusNames.get(simPort_.getSimpleName().toUpperCase());

						if(simBusName_ == null)
							{
							throw new CaeDRCInternalException("Simulation port ["
															   + simPort_.getSimpleName() + "]. is missing a name " +
															   "for its simulation bus");
							}


						if(simPort_.getSimpleName().equals(_PORT_SIDESIM))
							{
							String itemDefName_ = item_.getItemDef().getName();
							// Prefixes the first two letters of the item's definition name, so a
							// definition named "ABCPU" gives ABSIDESIM. A name shorter than two
							// characters throws, and the catch below rethrows it as an internal
							// exception.
							simBusName_ =
									(itemDefName_.substring(0, 2) + simBusName_).toUpperCase();
							}

						// connect to the existing simulation bus, or create it
						simBus_ = netlist_.findMultinet(simBusName_);

						if(simBus_ == null)
							{
							netlist_.addMultinet(simBus_ =
												 new Multinet(simBusName_,
															  simPort_.getWidth()));
							}
						// The bus is marked as both an input and an output of the netlist.
						simBus_.setIsNetlistInput(true);
						simBus_.setIsNetlistOutput(true);
						}
					netlist_.connect(simBus_, simPort_);
					}
				_simPorts.remove(simPortName_);
				}
			}
		catch (Exception e)
			{
			// On any failure, pending ports are discarded so the next pass starts empty. Internal
			// exceptions are rethrown unchanged, and all others are wrapped using their message.
			for(int kk = 0; kk < keys_.length; kk++)
				{
				Vector simPortsVector_ = (Vector)_simPorts.get(keys_[kk]);
				if(simPortsVector_ != null)
					{
					simPortsVector_.clear();
					}
				}
			_simPorts.clear();
			if(e instanceof CaeDRCInternalException)
				{
				throw (CaeDRCInternalException)e;
				}
			throw new CaeDRCInternalException(e.getMessage());
			}
		}

	/**
	 * Empties every pending port list and the map without connecting anything, while queued
	 * ALLOCATE items stay queued.
	 */
	public void postDRCClear()
		{
		Object [] keys_ = _simPorts.keySet().toArray();

		for(int kk = 0; kk < keys_.length; kk++)
			{
			Vector simPortsVector_ = (Vector)_simPorts.get(keys_[kk]);
			if(simPortsVector_ != null)
				{
				simPortsVector_.clear();
				}
			}
		_simPorts.clear();
		}
	}
