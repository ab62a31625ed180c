package com.vallezo.VFSystem;

import com.vallezo.Util.FileExtensionFilter;
import com.vallezo.Util.PropertyTable;

import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Property provider that points to a directory within a virtual file system
 * 
 * @see com.vallezo.Util.FilePropertyProvider
 */
public class VFSDirPropertyProvider extends PropertyTable
{
    /**Constructor. Creates a property provider from all the property files in a VFSDir.
      * @param vfs the VFSystem that these files are found in.
      * @param directoryName the name of the directory inside the VFS.
      * @param extension the file extension that the property provider filter checks for.
     */
    public VFSDirPropertyProvider(VFSystem vfs, String directoryName, String extension)
        throws IOException, PropertyTable.BadSyntaxException
    {
        this(vfs, directoryName, _getExtensionFilter(extension));
    }

    //------------------------------------------------------------------------

    /**Constructor. Creates a property provider from all the property files in a VFSDir.
      * @param vfs the VFSystem that these files are found in.
      * @param directoryName the name of the directory inside the VFS.
      * @param iFilter the FilenameFilter to filter with.
     */
    public VFSDirPropertyProvider(VFSystem vfs, String directoryName, FilenameFilter iFilter)
        throws IOException, PropertyTable.BadSyntaxException
    {
        // An object at that name that is not a directory fails the cast.
        this((VFSDir)vfs.getSrcObject(directoryName), iFilter);
    }

    //------------------------------------------------------------------------

    /**Constructor. Creates a property provider from all the property files in a VFSDir.
      * @param vfsDir the VFSDir that these files are found in.
      * @param extension the file extension that the property provider filter checks for.
     */
    public VFSDirPropertyProvider(VFSDir vfsDir, String extension)
        throws IOException, PropertyTable.BadSyntaxException
    {
        this(vfsDir, _getExtensionFilter(extension));
    }

    //------------------------------------------------------------------------

    /**Constructor. Creates a property provider from all the property files in a VFSDir.
      * @param vfsDir the VFSDir that these files are found in.
      * @param iFilter the FilenameFilter to filter with.
     */
    public VFSDirPropertyProvider(VFSDir vfsDir, FilenameFilter iFilter)
        throws IOException, PropertyTable.BadSyntaxException
    {
        // The provider is of kind "directory" and is named by the directory's full name.
        super("directory", vfsDir.getFullName());

        // The filter applies only to files; every subdirectory becomes a nested provider filtered
        // the same way, even if it holds no matching file.
        VFSFile[] files   = vfsDir.listVFSFiles(iFilter);
        VFSDir[]  subDirs = vfsDir.listVFSDirs();

        for (int i = 0; i<files.length; i++) {
            // Files are added before subdirectories. Each is parsed now, so a syntax error in any
            // file stops the whole construction.
            putSubProvider(new VFSFilePropertyProvider(files[i]));
        }
        for (int i = 0; i<subDirs.length; i++) {
            putSubProvider(new VFSDirPropertyProvider(subDirs[i], iFilter));
        }
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------

    /**Creates a FilenameFilter for use by the constructors.
     */
    private static FilenameFilter _getExtensionFilter(String extension)
    {
        return new FileExtensionFilter(extension);
    }
}
