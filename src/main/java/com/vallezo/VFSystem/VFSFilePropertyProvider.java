package com.vallezo.VFSystem;

import com.vallezo.Util.PropertyTable;

import java.io.IOException;
import java.io.Reader;

/**
 * Property provider that points to a file within a virtual file system
 * 
 * @see com.vallezo.Util.FilePropertyProvider
 */
public class VFSFilePropertyProvider extends PropertyTable
{
    /**Constructor. Reads the contents of a VFSFile viewed in an Input stream
      * @param vfsFile the physical file that contains the data for this provider.
     */
    public VFSFilePropertyProvider(VFSFile vfsFile)
        throws IOException, PropertyTable.BadSyntaxException
    {
        // The provider is of kind "file" and is named by the file's full name.
        super("file", vfsFile.getFullName());

        Reader reader = vfsFile.getReader();

        // The file is parsed into this table at construction; the reader is closed even when
        // parsing throws.
        try {
            read(reader, vfsFile.getFullName(), this);
        } finally {
            reader.close();
        }
    }
}
