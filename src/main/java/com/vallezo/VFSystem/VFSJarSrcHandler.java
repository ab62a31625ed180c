/*
 * Mounts the files of one zip-format archive into a VFSystem under a mount point and serves their
 * bytes on demand. The constructor opens the archive, turns its entries into VFSFile objects
 * registered with the system, then closes it, while getSrcFileData reopens the archive for each
 * read. Directory entries are skipped, an optional regular expression filters by simple name, and
 * names the system already reports as existing are not registered again. Caching is reported as
 * always on and cannot be switched off.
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

public class VFSJarSrcHandler
implements VFSSrcHandler {

	// Constructors ----

	public VFSJarSrcHandler(VFSystem iSystem, String iSourceName, String iMountPoint )
	throws VFSSrcNotFoundException {
		this(iSystem,iSourceName,iMountPoint,null);
	}

	public VFSJarSrcHandler(VFSystem iSystem, String iSourceName, String iMountPoint, String iRegExpFilter )
	throws VFSSrcNotFoundException {
		// Sets up srcFile, and open the file as a zipFile
		String srcName = iSourceName.replace('/',File.separatorChar).replace('\\',File.separatorChar);
		_srcFile = new File(srcName);

		if (!_srcFile.exists())
			throw new VFSSrcNotFoundException(srcName);

		// Any failure opening or scanning the archive is rethrown as VFSSrcNotFoundException
		// carrying the unconverted name.
		try {
			ZipFile srcZipFile_ = new ZipFile(_srcFile);
			_system     = iSystem;
			_sourceName = iSourceName;
			_mountPoint = iMountPoint;
			createObjects(srcZipFile_,iRegExpFilter);
			srcZipFile_.close();
		} catch (Exception e) {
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
			// The buffer is sized from the entry's declared uncompressed size; a missing entry or
			// an unknown size (-1) makes this fail, and that surfaces as
			// VFSSrcDataNotLoadedException below.
			byte[] fileData_ = new byte[(int)zipEntry_.getSize()];
			InputStream zipStream_ = srcZipFile_.getInputStream(zipEntry_);
			int read_ = 0;
			int offset_ = 0;
			// The loop ends at end of stream (-1) or once the buffer is full, because a read of
			// zero remaining bytes returns 0; a 10-byte entry read as 6 then 4 bytes stops on the
			// third call.
			while ((read_=zipStream_.read(fileData_,offset_,fileData_.length-offset_))>0) { offset_+=read_; }
			return fileData_;
		} catch (Exception e) {
			StackTrace.print(e);
			throw new VFSSrcDataNotLoadedException(sourceFile.toString());
		}
	}

	private void createObjects(ZipFile iSource,String iRegExpFilter) {
		ArrayList objectsV_ = new ArrayList();
		REFilenameFilter filter_ = null;
		// An exception partway through still keeps the files collected so far as the source's
		// object list.
		try {
			if (iRegExpFilter!=null)
				filter_ = new REFilenameFilter(iRegExpFilter);
			createObjects(iSource,null, objectsV_,filter_);
		} catch (Exception e) {
			StackTrace.print(e);
		}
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
			// Dots in META-INF names are replaced, so META-INF/MANIFEST.MF is keyed as
			// META-INF/MANIFEST_MF, while the real name set below keeps the original entry path
			// for lookups in getSrcFileData.
			boolean isMETA = fileName_.startsWith("META-INF");
			if (isMETA) fileName_ = fileName_.replace('.','_');
			// test to ensure things won't be overwritten
			fileName_ = _system.alignPathToRoot(fileName_);
			String fullName_ = _prefixName(_mountPoint, fileName_);
			// An entry whose mounted name the system already reports as existing is skipped rather
			// than registered over it.
			if (_system.exists(fullName_)) continue;

			if (iFilter==null || iFilter.accept(null,Filename.getSimpleFilename(fullName_))) {
				// META-INF entries are keyed by their full name and keep the entry name as real name
				VFSFile newFile_ = new VFSFile(this, iParent, !isMETA ? entry_.getName() : fullName_);
				newFile_.setFullName(fullName_);
				if (isMETA) newFile_.setRealName(VFSystem.normalizeName(entry_.getName()));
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
		return "Source Location : jar://"+_sourceName;
	}

	private String _prefixName(String prefix, String name) {
		// An empty mount point adds no leading slash: mount data with a/b.txt gives data/a/b.txt,
		// an empty mount gives a/b.txt.
		if (prefix.length()==0) return name;
		return prefix + '/' + name;
	}

	private VFSystem			_system			= null;
	private String				_sourceName	= null;
	private String				_mountPoint	= null;
	private VFSSrcObject[]		_srcObjects		= new VFSSrcObject[0];
	private File				_srcFile		= null;
}
