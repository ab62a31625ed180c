package com.vallezo.VFSystem;

import com.vallezo.Util.PropertyProvider;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The virtual file system: one tree, rooted at ".", of the folders and archives mounted into it.
 * Names are compared ignoring case; the first source that adds a name keeps it.
 */
public class VFSystem
{
    /*---------------------------------------*/
    /*             Constructor(s)            */
    /*---------------------------------------*/

    /**
     * Constructor
     *
     * @param iSources   the source list: each property's key names a folder, a zip, jar or tjr
     *                   file, its value the mount point ("" is the root). May be null.
     */
    public VFSystem(PropertyProvider iSources) {
        if (iSources != null) {
            addSources(iSources);
        }
    }

    /*----------------------------------------------------------------*/

    /**
     * Mounts each source of the list through the handler that its name maps to.
     *
     * @param iSources   the source list, in the form of VFSClassLoader.addToClassSources.
     */
    public void addSources(PropertyProvider iSources) {
        for (int ii = 0; ii < iSources.getPropertyCount(); ii++) {
            String source_ = iSources.getNthPropertyKey(ii);
            VFSSrcHandlerFactory.getHandler(this, source_, iSources.findProperty(source_));
        }
    }

    /*----------------------------------------------------------------*/

    /**
     * Registers a file or directory under its full name, aligned to the root, and places it in
     * the tree: a source mounted at "." is named as if mounted at "", one at "./x" as at "x".
     */
    public void addToSources(VFSSrcObject iObject) {
        String name_ = alignPathToRoot(iObject.getFullName());

        iObject.setFullName(name_);
        _objects.put(name_, iObject);
        if (iObject instanceof VFSFile && !_simpleNames.containsKey(iObject.getName())) {
            _simpleNames.put(iObject.getName(), iObject);
        }
        _root.put(iObject);
    }

    /*----------------------------------------------------------------*/

    public boolean exists(String iName) {
        return getSrcObject(iName) != null;
    }

    /*----------------------------------------------------------------*/

    /**
     * Returns the file or directory of that full name; "" and "." give the root directory.
     */
    public VFSSrcObject getSrcObject(String iName) {
        String name_ = alignPathToRoot(normalizeName(iName));

        if (name_.length() == 0 || name_.equals(".")) {
            return _root;
        }
        return (VFSSrcObject)_objects.get(name_);
    }

    /*----------------------------------------------------------------*/

    /**
     * Finds a file by its full name, such as "a/b/C.class"; a simple name such as "MANIFEST_MF"
     * finds the first file mounted under that name in any directory.
     */
    public VFSFile find(String iName) {
        String name_ = alignPathToRoot(normalizeName(iName));
        Object found_ = _objects.get(name_);

        if (found_ == null && name_.indexOf('/') == -1) {
            found_ = _simpleNames.get(name_);
        }
        return (found_ instanceof VFSFile) ? (VFSFile)found_ : null;
    }

    /*----------------------------------------------------------------*/

    /**
     * Makes a path relative to the root: "./a/b" and "/a/b" both give "a/b".
     */
    public String alignPathToRoot(String iPath) {
        String path_ = normalizeName(iPath);

        while (path_.startsWith("./") || path_.startsWith("/")) {
            path_ = path_.substring(path_.startsWith("/") ? 1 : 2);
        }
        return path_;
    }

    /*----------------------------------------------------------------*/

    /**
     * Gives a name with '/' as its only separator.
     */
    public static String normalizeName(String iName) {
        return iName.replace('\\', '/').replace(File.separatorChar, '/');
    }

    /*----------------------------------------------------------------*/

    private VFSDir _root        = new VFSDir(null, null, ".");
    private Map    _objects     = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private Map    _simpleNames = new TreeMap(String.CASE_INSENSITIVE_ORDER);
}
