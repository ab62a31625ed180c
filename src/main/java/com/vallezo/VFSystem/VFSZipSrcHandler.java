/*
 * Mounts the entries of a zip archive into a VFSystem under a mount point and reads each file's
 * bytes from the archive on request. The constructor opens the archive once to build VFSFile
 * objects registered with the system, then closes it. Every getSrcFileData call reopens it and
 * looks the entry up by the file's real name. Directory entries are skipped, an optional regular
 * expression filters by simple name, and names the system already holds are left alone. Caching is
 * always reported on and cannot be disabled.
 */
package com.vallezo.VFSystem;

import com.vallezo.Util.Filename;
import com.vallezo.Util.REFilenameFilter;
import com.vallezo.Util.StackTrace;
import com.vallezo.VFSystem.Exceptions.VFSSrcDataNotLoadedException;
import com.vallezo.VFSystem.Exceptions.VFSSrcNotFoundException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VFSZipSrcHandler
implements VFSSrcHandler {

	// Constructors ----

	public VFSZipSrcHandler(VFSystem iSystem, String iSourceName, String iMountPoint )
	throws VFSSrcNotFoundException {
		this(iSystem,iSourceName,iMountPoint,null);
	}

	public VFSZipSrcHandler(VFSystem iSystem, String iSourceName, String iMountPoint, String iRegExpFilter )
	throws VFSSrcNotFoundException {
		// Sets up srcFile, and open the file as a zipFile
		_srcFile    = new File(iSourceName);
		if (!_srcFile.exists())
			throw new VFSSrcNotFoundException(iSourceName);

		// Failure to open or scan the archive is printed and rethrown as VFSSrcNotFoundException.
		try {
			ZipFile srcZipFile_ = new ZipFile(_srcFile);
			_system     = iSystem;
			_sourceName = iSourceName;
			_mountPoint = iMountPoint;
			createObjects(srcZipFile_,iRegExpFilter);
			srcZipFile_.close();
		} catch (Exception e) {
			StackTrace.print(e);
			throw new VFSSrcNotFoundException(iSourceName);
		}
	}

	public VFSSrcObject[] getSrcObjects() {
		return _srcObjects;
	}

	public VFSystem getSystem() {
		return _system;
	}

	public void sync() {
	}


	public byte[] getSrcFileData(VFSFile sourceFile) {
		if (sourceFile==null)
			throw new VFSSrcDataNotLoadedException("Null name");
		// The archive is closed on every path, a missing entry or a failed read included.
		try (ZipFile srcZipFile_ = new ZipFile(_srcFile)) {
			String realSrcName_ = sourceFile.getRealName();
			ZipEntry zipEntry_ = srcZipFile_.getEntry(realSrcName_);
			// A missing entry or an unknown size (-1) makes this allocation fail, which surfaces
			// as VFSSrcDataNotLoadedException.
			byte[] fileData_ = new byte[(int)zipEntry_.getSize()];
			InputStream zipStream_ = srcZipFile_.getInputStream(zipEntry_);
			int read_ = 0;
			int offset_ = 0;
			// Reads until end of stream or until the buffer is full, when the zero-length read
			// returns 0.
			while ((read_=zipStream_.read(fileData_,offset_,fileData_.length-offset_))>0) { offset_+=read_;}
			return fileData_;
		} catch (Exception e) {
			StackTrace.print(e);
			throw new VFSSrcDataNotLoadedException(sourceFile.toString());
		}
	}

	private void createObjects(ZipFile iSource,String iRegExpFilter) {
		ArrayList objectsV_ = new ArrayList();
		REFilenameFilter filter_ = null;
		try {
			if (iRegExpFilter!=null)
				filter_ = new REFilenameFilter(iRegExpFilter);
			createObjects(iSource,null, objectsV_,filter_);
		} catch (Exception e) {
			StackTrace.print(e);
		}
		// Whatever was collected before an exception still becomes the object list.
		_srcObjects = new VFSSrcObject[objectsV_.size()];
		objectsV_.toArray(_srcObjects);
	}

	private void createObjects(ZipFile iSource, VFSSrcObject iParent, ArrayList iObjectsV) {
		createObjects(iSource,iParent,iObjectsV,null);
	}

	private void createObjects(ZipFile iSource, VFSSrcObject iParent, ArrayList iObjectsV, FilenameFilter iFilter) {
		Enumeration entries_ = iSource.entries();
		while(entries_.hasMoreElements()) {
			ZipEntry entry_ = (ZipEntry)entries_.nextElement();
			String fileName_ = VFSystem.normalizeName(entry_.getName());
			if (fileName_.endsWith("/")) continue;
			// test to ensure things won't be overwritten
			fileName_ = _system.alignPathToRoot(fileName_);
			String fullName_ = _prefixName(_mountPoint, fileName_);

			// The filter is given Filename.getSimpleFilename of the mounted name rather than the
			// whole path, with a null directory argument.
			if (iFilter==null || iFilter.accept(null,Filename.getSimpleFilename(fullName_))) {
				// Duplicates are judged by mounted full name, so an entry already present in the
				// system is not registered again.
				if (_system.exists(fullName_)) continue;
				VFSFile newFile_ = new VFSFile(this, iParent, entry_.getName());
				newFile_.setFullName(fullName_);
				_system.addToSources(newFile_);
				iObjectsV.add(newFile_);
			}
		}
	}

	public boolean isCaching() {
		return true;
	}

	public boolean canTurnCachingOff() {
		return false;
	}

	public void turnCachingOff(boolean iOff) {
		System.out.println("WARNING:  cannot turn Caching off on "+this);
	}

	public String toString() {
		return "Source Location : zip://"+_sourceName;
	}

	private String _prefixName(String prefix, String name) {
		// With an empty mount point a/b.txt stays a/b.txt; with mount data it becomes
		// data/a/b.txt.
		if (prefix.length()==0) return name;
		return prefix + '/' + name;
	}

	private VFSystem			_system			= null;
	private String				_sourceName	= null;
	private String				_mountPoint	= null;
	private VFSSrcObject[]		_srcObjects		= new VFSSrcObject[0];
	private File				_srcFile		= null;
}
