/*
 * Mounts a local directory tree, or a single file, into a VFSystem by walking it once at
 * construction and registering each non-directory entry as a VFSFile. Full names are built from
 * the mount point plus the path below the source root. Files the system already knows, or that the
 * optional regular expression rejects, are skipped. Bytes are read from disk on each
 * getSrcFileData call, and caching is a flag callers can toggle.
 */
package com.vallezo.VFSystem;

import com.vallezo.Util.Filename;
import com.vallezo.Util.REFilenameFilter;
import com.vallezo.Util.StackTrace;
import com.vallezo.VFSystem.Exceptions.VFSSrcDataNotLoadedException;
import com.vallezo.VFSystem.Exceptions.VFSSrcNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class VFSLocalSrcHandler
implements VFSSrcHandler {

	static private int	_called = 0;

	// Constructors ----

	public VFSLocalSrcHandler(VFSystem iSystem, String iSourceName, String iMountPoint )
                throws VFSSrcNotFoundException {
           this(iSystem,iSourceName,iMountPoint,null);
        }
	public VFSLocalSrcHandler(VFSystem iSystem, String iSourceName, String iMountPoint, String iRegExpFilter )
		throws VFSSrcNotFoundException {
		_called++;
		_srcDir = new File(iSourceName);
		if (!_srcDir.exists())
			throw new VFSSrcNotFoundException(iSourceName);

		_system     = iSystem;
		_sourceName = iSourceName;
		_mountPoint = iMountPoint;
		REFilenameFilter filter_ = null;
		// A failure during the walk is printed and swallowed, leaving the files registered before
		// it in place.
		try {
			if (iRegExpFilter!=null)
				filter_ = new REFilenameFilter(iRegExpFilter);
			_createObjects(_srcDir,_mountPoint,filter_);
		} catch (Exception e) {
			StackTrace.print(e);
		}
	}
        public VFSSrcObject[] getSrcObjects() {
		// A fresh array is built on every call, so callers cannot alter the handler's own list.
		VFSSrcObject[] srcObjects_ = new VFSSrcObject[_srcObjects.size()];
		_srcObjects.toArray(srcObjects_);
		return srcObjects_;
	}

	public VFSystem getSystem() {
		return _system;
	}

	public byte[] getSrcFileData(VFSFile sourceFile)
		throws VFSSrcDataNotLoadedException {
		if (sourceFile==null)
			throw new VFSSrcDataNotLoadedException("Null name");
		try {
			File file_ = new File(sourceFile.getRealName());
			try (FileInputStream fileStream_ = new FileInputStream(file_)) {
				// A missing or unreadable file surfaces as VFSSrcDataNotLoadedException.
				byte[] fileData_ = new byte[(int)file_.length()];
				fileStream_.read(fileData_,0,fileData_.length);
				return fileData_;
			}
		} catch (Exception e) {
			StackTrace.print(e);
			throw new VFSSrcDataNotLoadedException(sourceFile.toString());
		}
	}

	public String toString() {
		return "Source Location : file://"+_sourceName;
	}

	private void _createObjects(File iSource,String iFullName) {
		_createObjects(iSource,iFullName,null);
	}

	private void _createObjects(File iSource,String iFullName, FilenameFilter iFilter) {
		if (!iSource.exists())
			throw new VFSSrcNotFoundException(iSource.getAbsolutePath());
		String fileName_ = VFSystem.normalizeName(iSource.getAbsolutePath());

		// test to ensure things won't be overwritten
		fileName_ = _system.alignPathToRoot(fileName_);
		// Recursion carries the full name down: a source holding img/a.png mounted at data yields
		// data/img/a.png, and with an empty mount point the root's name is empty and the file
		// becomes img/a.png.
		if (iSource.isDirectory()) {
			String[] contents_ = iSource.list();
			for (int ii=0; ii<contents_.length; ii++) {
				File srcFile_  	 = new File(iSource,contents_[ii]);
				_createObjects(srcFile_,_prefixName(iFullName,contents_[ii]),iFilter);
			}
		} else {
			// A file counts as present if the system knows either its aligned absolute path or its
			// mounted full name.
			boolean alreadyExists_ = _system.exists(fileName_) || _system.exists(iFullName);
			if (iFilter!=null && !iFilter.accept(null,Filename.getSimpleFilename(iFullName))) return;
			if (alreadyExists_) return;

			VFSFile newFile_ = new VFSFile(this, null, iSource.getAbsolutePath());
			newFile_.setFullName(iFullName);
			_srcObjects.add(newFile_);
			_system.addToSources(newFile_);
		}
	}



	public boolean isCaching() {
		return _caching;
	}

	public boolean canTurnCachingOff() {
		return true;
	}

	public void turnCachingOff(boolean iOff) {
		// Passing true turns caching off and false turns it back on.
		_caching = !iOff;
	}


	private String _prefixName(String prefix, String name) {
		if (prefix.length()==0) return name;
		return prefix + '/' + name;
	}


	// private member data ----
	private boolean				_caching		= true;
	private File				_srcDir			= null;
	private VFSystem			_system			= null;
	private String				_sourceName	    = null;
	private String				_mountPoint     = null;
	private ArrayList			_srcObjects		= new ArrayList();


}
