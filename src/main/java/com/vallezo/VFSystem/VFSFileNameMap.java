package com.vallezo.VFSystem;

import com.vallezo.Util.Filename;

import java.util.Map;
import java.util.TreeMap;

/**
 * A class to map filenames to property provider types
 */
public class VFSFileNameMap
{

    //-----------------------------------------

    private static String _DEFAULT_TYPE = "vfs/local";

    /**
     * Created on the first lookup; its constructor fills the static extension map.
     */
    private static VFSFileNameMap _master = null;
    /** Maps file extensions to handler types. */
    private static Map    _extensionMap = null;

    //-----------------------------------------

    /**Constructor. Fills the extension map.
         */
    public VFSFileNameMap()
    {
        // Lookups ignore case, so ".JAR" maps like ".jar".
        _extensionMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        _extensionMap.put(".tjr", "vfs/tjr");
        _extensionMap.put(".jar", "vfs/jar");
        _extensionMap.put(".zip", "vfs/zip");
    }

    //-----------------------------------------
    /**
     * Retrieves the type of the handler for filename
     * @param filename String name of the file for which the handler type is needed
     * @return deduced type of the handler (tjr, jar, local or zip)
     */
    public static String getHandlerTypeFor(String filename)
    {
        if (_master == null) _master = new VFSFileNameMap();
        String ext_     = Filename.getSuffix(filename);
        String extType_ = (String)_extensionMap.get(ext_);
        // Any extension not listed here gets the default "vfs/local" type.
        if (extType_ != null) return extType_;
        return _DEFAULT_TYPE;
    }

    //-----------------------------------------
}
