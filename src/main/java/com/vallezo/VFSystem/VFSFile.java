package com.vallezo.VFSystem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 *
 * Class stores a file information
 *
 *
 */
public class VFSFile implements VFSSrcObject {
    /**
     * Constructor to build a VFSystem File.
     * @param iHandler
     *            The source handler corresponding to this object (VFS, VFSJar, LOCAL)
     * @param objParent
     *            The directory containing this object, may be null
     * @param iRealName
     *            Location of this object
     */
    public VFSFile(VFSSrcHandler iHandler, VFSSrcObject objParent, String iRealName) {
        // Only a directory or null may be the parent; anything else fails at construction.
        if ((objParent != null) && (!(objParent instanceof VFSDir))) {
            throw new RuntimeException("Illegal link " + objParent.getFullName() + " to " +
                                       iRealName);
        }

        _realName     = iRealName;

        // The full name is aligned to the VFS root before normalizing, so it can differ from the
        // real name, which is kept as given.
        String fullName_ = iHandler.getSystem().alignPathToRoot(iRealName);
        _fullName = VFSystem.normalizeName(fullName_);

        // The simple name is the part after the last slash, e.g. "a/b/C.class" gives "C.class";
        // with no slash it is the whole name.
        int    index_    = _fullName.lastIndexOf('/');

        if (index_ != -1) {
            _name = _fullName.substring(index_ + 1, _fullName.length());
        } else {
            _name = _fullName;
        }
        _handler = iHandler;
        _parent  = objParent;
    }

    /*---------------------------------------*/
    /*                Getters                */
    /*---------------------------------------*/

    /**
     * Returns the simple name of the file object.
     *
     * @return a string of name of the file.
     */
    public String getName() {
        return _name;
    }

    /*----------------------------------------------------------------*/

    /*---------------------------------------*/
    /*                Setters                */
    /*---------------------------------------*/
    /**
     * Sets the simple name of the file object.
     *
     * @param newName name to be set as this file names.
     */
    public void setName(String newName) {
        _name = newName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Returns the full name of the object. Use the filename handling routines to separate the
     * simple filename from its path.
     * @return string of name of the file.
     */
    public String getFullName() {
        return _fullName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Sets the full name of the object. Use the filename handling routines to separate the
     * simple filename from its path.
     * @param fullName the full name to be set.
     */
    public void setFullName(String fullName) {
        _fullName = fullName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Retrieves the Folder that this file is stored in
     * Such a folder can be a zip file, jar file, a tjar, a local directory.
     * @return VFSSrcHandler Folder which contains this file
     */
    public VFSSrcHandler getSrcHandler() {
        return _handler;
    }

    /*----------------------------------------------------------------*/

    /**
     * Sets the parent of this file.
     *
     * @param objParent Folder which contains this file
     *
     */
    public void setParent(VFSSrcObject objParent) {
        _parent = objParent;
    }

    /*----------------------------------------------------------------*/

    /**
     * Sets the real name. REAL NAME is defined as the pathname which contains this object
     * in the VFS. For example "home/lib/b.jar/a.class" for a class that is inside b.jar
     * in directory lib in the home directory of the VFS.
     * @param iName Real name that the VFS can locate it by
     *
     */
    public void setRealName(String iName) {
        _realName = iName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Gets the real name of this file. REAL NAME is defined as the pathname which contains this object
     * in the VFS. For example "home/lib/b.jar/a.class" for a class that is inside b.jar
     * in directory lib in the home directory of the VFS.
     * @return Real name that the VFS can locate it by
     *
     */
    public String getRealName() {
        return _realName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Gets the package name to which this class belongs to
     *
     * @return package name
     *
     */
    public String getPackageName() {
        String pkgName_ = null;

        // A file with no parent has no package.
        if (_parent == null) return null;

        if (_parent instanceof VFSDir) {
            VFSDir pDir = (VFSDir)_parent;
            // The parent's full name with slashes turned into dots, e.g. "com/x" gives "com.x".
            pkgName_    = pDir.getFullName().replace('/', '.');
        } else {
            throw new RuntimeException(this.getFullName() + " has an illegal Parent");
        }

        return pkgName_;
    }

    /*----------------------------------------------------------------*/

    /**
     * Sets the data for this object.
     */
    public void setData(byte[] iData) {
        _data = iData;
    }

    /*----------------------------------------------------------------*/

    /**
     * Gets the data of this file.
     *
     * @return byte array of data from the file
     *
     */
    public byte[] getData() {
        // The first call always loads from the handler. Later calls return the held bytes only
        // when the handler caches; otherwise the data is read again each time.
        if (_data == null) {
            _data = _handler.getSrcFileData(this);
            return _data;
        }
        if (_handler.isCaching()) return _data;
        _data = _handler.getSrcFileData(this);
        return _data;
    }

    public Reader getReader() {
        // Bytes are decoded with the platform default charset.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(getData())));
    }

    /*----------------------------------------------------------------*/

    /**
     * prints some info for the file
     */
    public String toString() {
        return "File : " + getFullName() + "\n" + "   from : " + _handler;
    }

    /*----------------------------------------------------------------*/

    /**
     * returns the directory containing this file
     */
    public VFSDir getDirContainer() {
        // Null when the file has no parent.
        return (_parent != null && _parent instanceof VFSDir) ?
            (VFSDir)_parent : null;
    }
    /*----------------------------------------------------------------*/

    private byte[]           _data    = null;
    private long             _size    = -1L;
    private String           _realName;
    private String           _fullName;
    private String           _name;
    private VFSSrcHandler    _handler;
    private VFSSrcObject     _parent;
}
