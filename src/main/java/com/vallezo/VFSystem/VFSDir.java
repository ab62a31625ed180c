package com.vallezo.VFSystem;

import com.vallezo.Util.Filename;
import com.vallezo.Util.StackTrace;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An in memory directory structure.
 */
public class VFSDir implements VFSSrcObject
{
    /*---------------------------------------*/
    /*             Constructor(s)            */
    /*---------------------------------------*/

    /**
     * Constructor
     *
     * @param iHandler
     * @param iParent
     * @param iRealName
     */
    public VFSDir(VFSSrcHandler iHandler, VFSSrcObject iParent, String iRealName) {
        // The name is normalized first and the simple name is taken from it, so both agree at
        // construction.
        _parent   = iParent;
        _handler  = iHandler;
        _fullName = VFSystem.normalizeName(iRealName);
        _name     = Filename.getSimpleFilename(_fullName);
    }

    /*----------------------------------------------------------------*/


    /**
     * Constructor
     *
     * @param iHandler
     * @param iParent
     * @param iRealName
     */
    public VFSDir(VFSSrcHandler iHandler, VFSSrcObject iParent, String iRealName, Map iFiles, Map iDirs) {
        // The given maps are used as they are; their ordering and key rules replace the
        // case-insensitive maps the fields start with.
        _parent   = iParent;
        _handler  = iHandler;
        _fullName = VFSystem.normalizeName(iRealName);
        _name     = Filename.getSimpleFilename(_fullName);
        _files    = iFiles;
        _subDirs  = iDirs;
    }

    /*----------------------------------------------------------------*/

    /*---------------------------------------*/
    /*                Getters                */
    /*---------------------------------------*/

    /**
     * Returns the string that was used to identify this object
     * in the source archive/directory.
     * @return real name of the dir
     */
    public String getRealName() {
        return _fullName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Returns the simple name of the file object.
     *
     * @return a string of name of the file.
     */
    public String getName() {
        return _name;
    }

    /*----------------------------------------------------------------*/

    /**
     * Returns the full name of the object. Use the filename handling routines to separate the
     * simple filename from its path.
     *
     * @return a string of name of the file.
     */
    public String getFullName() {
        return _fullName;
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
     * Sets the full name of the object. Use the filename handling routines to separate the
     * simple filename from its path.
     *
     * @param newName the full name to be set.
     */
    public void setFullName(String newName) {
        _fullName = newName;
    }

    /*----------------------------------------------------------------*/

    /**
     * Retrieves the Folder that this file is stored in
     * Such a folder can be a zip file, jar file, a tjar, a local directory.
     * @return VFSSrcHandler Folder which contains this file
     *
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
     * Returns the parent of this file.
     *
     * @return parent Folder which contains this file
     *
     */
    public VFSSrcObject getParent() {
        return _parent;
    }

    public String[] listFiles()
    {
        return listFiles(null);
    }

    /**
     * Returns an array of strings of values of this VFSystem
     * files which are accepted by filter iFilter
     * @param iFilter filename filter, checks if a file extension or name is ok for the filter
     * @return String[] array of strings of files
     *
     */
    public String[] listFiles(FilenameFilter iFilter)
    {
        // The filter gets a null directory, so it must decide by name alone. Keys are simple
        // names, returned in the map's key order.
        ArrayList vfsFilesV_ = new ArrayList();
        String fileName_ = "";
        Iterator vfsFilesE_ = _files.keySet().iterator();

        while (vfsFilesE_.hasNext()) {
            fileName_  = (String)vfsFilesE_.next();
            if (iFilter != null) {
                if (iFilter.accept(null, fileName_)) {
                    vfsFilesV_.add(fileName_);
                }
            } else {
                vfsFilesV_.add(fileName_);
            }
        }

        String[] vfsFiles_ = new String[vfsFilesV_.size()];

        // An empty directory or full rejection yields a zero-length array, never null.
        if (vfsFiles_.length > 0) {
            vfsFilesV_.toArray(vfsFiles_);
        }

        return vfsFiles_;
    }

    /*----------------------------------------------------------------*/

    public VFSFile[] listVFSFiles() {
        return listVFSFiles(null);
    }

    /**
     * Returns an array of VFSfiles which are accepted by filter iFilter
     * @param iFilter filename filter, checks if a file extension or name is ok for the filter
     * @return VFSFile[] array of VFS
     *
     */
    public VFSFile[] listVFSFiles(FilenameFilter iFilter) {
        ArrayList vfsFilesV_ = new ArrayList();
        VFSFile   file_      = null;
        Iterator  vfsFilesE_ = _files.values().iterator();

        while (vfsFilesE_.hasNext()) {
            file_ = (VFSFile)vfsFilesE_.next();

            if (iFilter != null) {
                // Unlike listFiles, the filter sees the full name here, not the simple name.
                if (iFilter.accept(null, file_.getFullName())) {
                    vfsFilesV_.add(file_);
                }
            } else {
                vfsFilesV_.add(file_);
            }
        }

        VFSFile[] vfsFiles_ = new VFSFile[vfsFilesV_.size()];
        if (vfsFiles_.length > 0) vfsFilesV_.toArray(vfsFiles_);

        return vfsFiles_;
    }

    /*----------------------------------------------------------------*/

    public VFSFile[] traverse() {
        return traverse(null);
    }

    /**
     * Returns all files accepted by iFilter in this directory and,
     * recursively, in all its sub directories.
     */
    public VFSFile[] traverse(FilenameFilter iFilter) {
        // This directory's files come first, then each subdirectory, depth first, in map order.
        List fileList_ = _traverse(this, new ArrayList(), iFilter);
        return (VFSFile[])fileList_.toArray(new VFSFile[fileList_.size()]);
    }

    /*----------------------------------------------------------------*/


    private List _traverse(VFSDir dir, List fileList, FilenameFilter iFilter) {
        // Only files are filtered; every subdirectory is entered whatever the filter says.
        VFSFile[] acceptedFiles = dir.listVFSFiles(iFilter);
        for (int ii = 0; ii < acceptedFiles.length; ii++) {
            fileList.add(acceptedFiles[ii]);
        }
        VFSDir acceptedDirs[] = dir.listVFSDirs();
        for (int ii = 0; ii < acceptedDirs.length; ii++) {
            _traverse(acceptedDirs[ii], fileList, iFilter);
        }
        return fileList;
    }

    /*----------------------------------------------------------------*/

    /**
     * Returns an array of all Vitrual directories in the directory
     * @return VFSDir[] array of sub folders
     *
     */
    public VFSDir[] listVFSDirs() {
        return listVFSDirs(null);
    }

    /**
     * Returns an array of Vitrual directories in the directory narrowed by filter iFilter
     * @param iFilter filename filter, checks if a file extension or name is ok for the filter
     * @return VFSDir[] array of sub folders
     *
     */
    public VFSDir[] listVFSDirs(FilenameFilter iFilter) {
        ArrayList vfsDirsV     = new ArrayList();
        VFSDir    dir_         = null;
        Iterator  vfsDirsE_    = _subDirs.values().iterator();

        while (vfsDirsE_.hasNext()) {
            dir_ = (VFSDir)vfsDirsE_.next();

            if (iFilter != null) {
                if (iFilter.accept(null, dir_.getFullName())) {
                    vfsDirsV.add(dir_);
                }
            } else {
                vfsDirsV.add(dir_);
            }
        }

        VFSDir[] vfsDirs = new VFSDir[vfsDirsV.size()];
        if (vfsDirs.length > 0) {vfsDirsV.toArray(vfsDirs);}

        return vfsDirs;
    }

    /*----------------------------------------------------------------*/

    public VFSFile findFile(String fileName) {
        // A name with a slash matches only if its directory part equals this directory's full
        // name, ignoring case. In "a/b", "a/b/x.txt" finds x.txt but "c/x.txt" gives null; a bare
        // name is looked up directly.
        String fileName_ = VFSystem.normalizeName(fileName);

        int index_ = fileName_.lastIndexOf('/');

        if (index_ != -1) {
            String fName_   = fileName_.substring(index_ + 1, fileName_.length());
            String dirName_ = fileName_.substring(0, index_);

            if (dirName_.equalsIgnoreCase(getFullName())) {
                return (VFSFile)_files.get(fName_);
            } else {
                return null;
            }
        } else {
            return (VFSFile)_files.get(fileName_);
        }
    }

    /*----------------------------------------------------------------*/

    public VFSDir findSubDir(String dirName) {
        // Only direct children, by simple name; the name is not split into a path.
        return (VFSDir)_subDirs.get(dirName);
    }

    /*----------------------------------------------------------------*/

    public String toString() {
        return "Directory : " + getFullName();
    }

    /*----------------------------------------------------------------*/

    public void put(VFSSrcObject objToAdd) {
        _add(objToAdd.getFullName(), objToAdd);
    }

    public void _add(VFSSrcObject objToAdd) {
        _add(objToAdd.getFullName(), objToAdd);
    }

    /*----------------------------------------------------------------*/

    /**
     * Helper to add a file into this directory
     * @param fullName String directory name
     * @param objToAdd VFSSrcObject object to be added
     *
     */
    private void _add(String fullName, VFSSrcObject objToAdd) {
        // An object whose name equals this directory's simple name, ignoring case, is refused with
        // a console message.
        if (fullName.equalsIgnoreCase(this.getName())) {
            System.out.println("Same name " + fullName);
            return;
        }
        try {
            // One path segment is used per level: "a/b/c.txt" creates or reuses a, then b, and
            // c.txt goes into b's files.
            int index_ = fullName.indexOf('/');
            if (index_ == -1) {
                if (objToAdd instanceof VFSDir)  {
                    // An existing subdirectory of the same name wins; the new one is dropped and
                    // keeps its old parent.
                    if (_subDirs.get(objToAdd.getName()) != null) {
                        return;
                    }
                    objToAdd.setParent(this);
                    _subDirs.put(objToAdd.getName(), objToAdd);
                } else {
                    objToAdd.setParent(this);
                    // A file with the same name replaces the earlier entry.
                    _files.put(objToAdd.getName(), objToAdd);
                }
            } else {
                String nextDirName_ = fullName.substring(0, index_);
                VFSDir subDir_     = (VFSDir)_subDirs.get(nextDirName_);

                if (subDir_ == null) {
                    String subDirName_;

                    // A root named "." is left out of the prefix, so its children are named "x"
                    // rather than "./x".
                    if (!_name.equals(".")) {
                        subDirName_ = _fullName + '/' + nextDirName_;
                    } else {
                        subDirName_ = nextDirName_;
                    }
                    // Directories created on the way take this directory's handler, not that of
                    // the object being added.
                    subDir_ = new VFSDir(_handler, this, subDirName_);

                    _subDirs.put(subDir_.getName(), subDir_);

                    VFSSrcHandler handler_ = objToAdd.getSrcHandler();

                    // Each directory created on the way is also registered with the handler's
                    // VFSystem.
                    handler_.getSystem().addToSources(subDir_);
                }
                subDir_._add(fullName.substring(index_ + 1, fullName.length()), objToAdd);
            }
        } catch (Exception excp_) {
            StackTrace.print(excp_);
        }
    }

    /*----------------------------------------------------------------*/


    /*----------------------------------------------------------------*/

    public void _delete(VFSSrcObject objToDelete) {
        _delete(objToDelete.getFullName(), objToDelete);
    }

    /*----------------------------------------------------------------*/

    private void _delete(String fullName, VFSSrcObject objToDelete) {
        try {
            // Follows the same path as _add; a missing directory on the way makes the delete do
            // nothing. Only map entries are removed; parent links are left as they were.
            int index_ = fullName.indexOf('/');

            if (index_ == -1) {
                if (objToDelete instanceof VFSDir)  {
                    if (_subDirs.get(objToDelete.getName()) == null) {
                        return;
                    }
                    _subDirs.remove(objToDelete.getName());
                } else {
                    _files.remove(objToDelete.getName());
                }
            } else {
                String nextDirName_ = fullName.substring(0, index_);
                VFSDir subDir_     = (VFSDir)_subDirs.get(nextDirName_);

                if (subDir_ != null) {
                    subDir_._delete(fullName.substring(index_ + 1, fullName.length()), objToDelete);
                }
            }
        } catch (Exception excp_) {
            StackTrace.print(excp_);
        }
    }

    /**
     * Keyed by simple name and compared ignoring case, so "A.class" and "a.class" are one entry.
     */
    public Map _files   = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    public Map _subDirs = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private VFSSrcObject   _parent  = null;
    private VFSSrcHandler  _handler = null;
    private String         _name;
    private String         _fullName;
}
