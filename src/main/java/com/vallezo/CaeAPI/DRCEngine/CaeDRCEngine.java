package com.vallezo.CaeAPI.DRCEngine;

import com.vallezo.CaeAPI.ExternalItemDefTable;
import com.vallezo.CaeAPI.Exceptions.CaeException;
import com.vallezo.ItemDef.ItemDef;
import com.vallezo.ItemDef.StdItemDefTable;
import com.vallezo.Netlist.Item;
import com.vallezo.Netlist.Netlist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one set of DRC scripts, such as "exportDRC", over a netlist and gives the new netlist.
 * Each item goes through the script that its definition names for the set, or through
 * Scripts.Default.unknown; then each script used runs postMap, and the scripts' registrations
 * postDRC.
 */
public class CaeDRCEngine
{
    public CaeDRCEngine(String iScriptSet) {
        _scriptSet = iScriptSet;
    }

    /**
     * The engine that is running, or null.
     */
    public static CaeDRCEngine currentEngine() {
        return _currentEngine;
    }

    /**
     * Maps every item of iOldNetlist into a new netlist of the same name, and returns it. The old
     * netlist stays unchanged.
     */
    public Netlist run(Netlist iOldNetlist) throws CaeException {
        Netlist newNetlist_ = new Netlist(iOldNetlist.getName(), new ExternalItemDefTable());
        CaeDRCEngine previous_ = _currentEngine;

        _currentEngine = this;
        try {
            for (int ii = 0; ii < iOldNetlist.getItemCount(); ii++) {
                Item oldItem_ = iOldNetlist.getNthItem(ii);
                String defName_ = oldItem_.getItemDef().getName();
                Item newItem_ = new Item(StdItemDefTable.get().findItemDef(defName_), oldItem_.getName());

                _runningScript = _script(oldItem_.getItemDef());
                _runningScript.drc(newNetlist_, oldItem_, newItem_, _opcode);
            }
            for (Object script_ : _scripts.values()) {
                _runningScript = (CaeDRCJavaExtension)script_;
                _runningScript.postMap(newNetlist_, null);
            }
            // Registrations made while postDRC runs are run too, each key once.
            for (int ii = 0; ii < _postDRCKeys.size(); ii++) {
                Object[] entry_ = (Object[])_postDRC.get(_postDRCKeys.get(ii));
                _runningScript = (CaeDRCJavaExtension)entry_[0];
                _runningScript.postDRC(newNetlist_, (Item)entry_[1]);
            }
        } finally {
            for (Object script_ : _scripts.values()) {
                ((CaeDRCJavaExtension)script_).postMapClear();
                ((CaeDRCJavaExtension)script_).postDRCClear();
            }
            _postDRC.clear();
            _postDRCKeys.clear();
            _runningScript = null;
            _currentEngine = previous_;
        }
        return newNetlist_;
    }

    /**
     * Records that the item now named iNewItemName replaces the items in iSources, which maps each
     * old definition name to the old item's name.
     */
    public void addTransform(String iNewItemName, Map iSources) {
        _transforms.put(iNewItemName, new LinkedHashMap(iSources));
    }

    /**
     * The transforms recorded, by new item name.
     */
    public Map getTransforms() {
        return _transforms;
    }

    /**
     * Has postDRC(netlist, null) of iExtension called once after the drc pass.
     */
    public void registerForPostDRC(Class iKey, CaeDRCJavaExtension iExtension) {
        _register(iKey, iExtension, null);
    }

    /**
     * Has postDRC(netlist, iItem) of the script now running called once after the drc pass.
     */
    public void registerForPostDRC(String iItemName, Item iItem) {
        _register(iItemName, _runningScript, iItem);
    }

    private void _register(Object iKey, CaeDRCJavaExtension iExtension, Item iItem) {
        if (!_postDRC.containsKey(iKey)) {
            _postDRCKeys.add(iKey);
            _postDRC.put(iKey, new Object[] {iExtension, iItem});
        }
    }

    /**
     * Returns the one instance of the script that the definition names for this set.
     */
    private CaeDRCJavaExtension _script(ItemDef iItemDef) throws CaeException {
        String name_ = (iItemDef == null) ? null : iItemDef.getDRCScript(_scriptSet);
        String className_ = (name_ == null) ? _DEFAULT_SCRIPT : _SCRIPTS_PACKAGE + _scriptSet + "." + name_;
        CaeDRCJavaExtension script_ = (CaeDRCJavaExtension)_scripts.get(className_);

        if (script_ == null) {
            try {
                script_ = (CaeDRCJavaExtension)Class.forName(className_).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new CaeException("Could not load DRC script " + className_ + " because of " + e);
            }
            _scripts.put(className_, script_);
        }
        return script_;
    }

    private static final String _SCRIPTS_PACKAGE = "com.vallezo.CaeAPI.DRCEngine.Scripts.";
    private static final String _DEFAULT_SCRIPT  = _SCRIPTS_PACKAGE + "Default.unknown";
    private static CaeDRCEngine _currentEngine   = null;

    private String              _scriptSet;
    private CaeDRCOpcode        _opcode          = new CaeDRCOpcode("drc");
    private CaeDRCJavaExtension _runningScript   = null;
    private Map                 _scripts         = new LinkedHashMap();
    private Map                 _postDRC         = new LinkedHashMap();
    private List                _postDRCKeys     = new ArrayList();
    private Map                 _transforms      = new LinkedHashMap();
}
