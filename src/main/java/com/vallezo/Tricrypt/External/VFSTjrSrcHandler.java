/*
 * Mounts an encrypted archive file as a source of read-only files in a VFSystem. The constructor
 * reads the whole archive into memory and asks SourceHandler for its spec text, which holds an
 * "Alias:<name>;" header followed by ';'-terminated entries. _createObjects turns each accepted
 * entry into a VFSFile under the mount point, registers it with the system and remembers its
 * EntrySpec. After parsing, the alias selects the key that getSrcFileData later passes with the
 * in-memory bytes and the entry's spec to SourceHandler.decryptEntry. Parsing must finish before
 * the key lookup, because _storeAlias is only set while parsing.
 */
package com.vallezo.Tricrypt.External;

import com.vallezo.Util.REFilenameFilter;
import com.vallezo.Util.StackTrace;
import com.vallezo.VFSystem.Exceptions.VFSSrcDataNotLoadedException;
import com.vallezo.VFSystem.Exceptions.VFSSrcNotFoundException;
import com.vallezo.VFSystem.VFSFile;
import com.vallezo.VFSystem.VFSSrcHandler;
import com.vallezo.VFSystem.VFSSrcObject;
import com.vallezo.VFSystem.VFSystem;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SourceHandler;
import unnamed.EntrySpec;

public class VFSTjrSrcHandler implements VFSSrcHandler
{
	public VFSTjrSrcHandler(VFSystem iSystem,
				    String iSourceName,
				    String iMountPoint)
		throws VFSSrcNotFoundException
	{
	    // A null filter means every entry is accepted unless it is skipped for another reason.
	    this(iSystem, iSourceName, iMountPoint, null);
	}

    public VFSTjrSrcHandler(VFSystem iSystem,
			    String iSourceName,
			    String iMountPoint,
			    String iRegExpFilter)
	throws VFSSrcNotFoundException
    {
        _srcFile = new File(iSourceName);
        // The missing-file check runs before any field is set, so a bad path fails without
        // touching the system.
        if (!_srcFile.exists()) {
            throw new VFSSrcNotFoundException(iSourceName);
        }
        try {
            _system = iSystem;
            _sourceName = iSourceName;
            _mountPoint = iMountPoint;
            // This must come before the key lookup below, since parsing is what fills _storeAlias.
            _init(_srcFile, iRegExpFilter);

            // An empty alias means no key is loaded and _storeKey stays null.
            if (_storeAlias.length() > 0) {
                _storeKey = _tjrHandler.loadKey(_storeAlias);
            }
        } catch (Exception e) {
            // Any failure while reading, parsing or loading the key is printed and reported as the
            // source not being found.
            StackTrace.print(e);
            throw new VFSSrcNotFoundException(iSourceName);
        }
    }

	public VFSSrcObject[] getSrcObjects()
	{
		// This is the array built during construction; it is empty if parsing failed before any
		// entry was added.
		return _srcObjects;
	}

	public VFSystem getSystem()
	{
		return _system;
	}

	/**
	 * Nothing is written back: the archive is only read, and its data stays in memory.
	 */
	public void sync()
	{
	}

	public byte[] getSrcFileData(VFSFile iSourceFile)
	{
	    try {
	        // The lookup is by the VFSFile instance stored in _createObjects; a file this handler
	        // did not create gives a null spec.
	        EntrySpec entrySpec = (EntrySpec)_entrySpecsMap.get(iSourceFile);
	        return _tjrHandler.decryptEntry(_srcData, _storeKey, entrySpec, iSourceFile.getName());
	    } catch (Exception e) {
			// Every failure becomes VFSSrcDataNotLoadedException, which is thrown without being
			// declared and so must be unchecked.
			System.out.println("class VFSTjrSrcHandler getSrcFileData Exception");
			throw new VFSSrcDataNotLoadedException("Null name");
	    }
	}

    private void _createObjects(String iEntrySpecs)
    {
        _createObjects(iEntrySpecs, null);
    }

    private void _createObjects(String iEntrySpecs, String iRegExpFilter)
    {
        List objectsV = new ArrayList();
        // Parse errors are printed and swallowed, so any files added before the error are still
        // published; a missing alias leaves the list empty and _storeAlias at "", so no key is
        // loaded.
        try {
            _createObjects(iEntrySpecs, null, objectsV, iRegExpFilter);
        } catch (Exception e) {
            StackTrace.print(e);
        }
        _srcObjects = new VFSSrcObject[objectsV.size()];
        objectsV.toArray(_srcObjects);
    }

    private void _createObjects(String iEntrySpecs, VFSSrcObject iParent,
                                List iObjectsV)
        throws Exception
    {
        _createObjects(iEntrySpecs, iParent, iObjectsV, null);
    }

    private void _createObjects(String iEntrySpecs, VFSSrcObject iParent,
			    List iObjectsV, String iRegExpFilter)
		throws Exception
	{

		// For the spec "Alias:abc;X;Y;", the alias is "abc" and parsing of entries starts just
		// after the first ';', giving entries "X" and "Y".
		int aliasIndex = iEntrySpecs.indexOf("Alias:");
		if (aliasIndex == -1) {
            throw new Exception("Could not find alias for tjr file.");
        }

		int nextIndex = iEntrySpecs.indexOf(';', aliasIndex);
		if (nextIndex == -1) {
            throw new Exception("Could not find alias for tjr file.");
    }
    _storeAlias = iEntrySpecs.substring(aliasIndex + "Alias:".length(), nextIndex);

    REFilenameFilter filter_ = null;
		if (iRegExpFilter != null) {
		    filter_ = new REFilenameFilter(iRegExpFilter);
        }

		int startIndex = nextIndex + 1;
		while (startIndex < iEntrySpecs.length()) {
            nextIndex = iEntrySpecs.indexOf(';', startIndex);
            // Text after the last ';' has no terminator and is ignored.
            if (nextIndex == -1) {
                break;
            }
            String nextEntry = iEntrySpecs.substring(startIndex, nextIndex);
            startIndex = nextIndex + 1;

            EntrySpec entrySpec = new EntrySpec(nextEntry);
            String fileName = VFSystem.normalizeName(entrySpec.name);
	    // Names ending in "/" after normalization are skipped, so no VFSFile is made for them.
	    if (fileName.endsWith("/")) continue;
            fileName = _system.alignPathToRoot(fileName);
			// The full name joins the mount point and the root-aligned name; an empty mount point
			// leaves the name unchanged.
			String fullName = _prefixName(_mountPoint, fileName);

			// A name already present in the system is kept, and this archive's entry for it is
			// dropped.
			if (_system.exists(fullName)) {
                continue;
            }
            // The filter is matched against the full name, mount point included.
            if (filter_ != null && !filter_.accept(fullName)) {
                continue;
            }

            // The VFSFile keeps the raw entry name, while its full name is the normalized,
            // prefixed one.
            VFSFile newFile = new VFSFile(this, iParent, entrySpec.name);
			newFile.setFullName(fullName);
			_entrySpecsMap.put(newFile, entrySpec);
			_system.addToSources(newFile);
			iObjectsV.add(newFile);
		}
	}

    private void _init(File iTjrFileInfo)
	throws Exception
    {
        _init(iTjrFileInfo, null);
    }

    private void _init(File iTjrFileInfo, String iRegExpFilter)
	    throws Exception
	{
        FileInputStream fileInput = new FileInputStream(iTjrFileInfo);
        // The whole archive is held in one array, and its length is cast to int.
        _srcData = new byte[(int)iTjrFileInfo.length()];
        fileInput.read(_srcData, 0, _srcData.length);
        fileInput.close();
	    // The spec bytes are decoded with the platform default charset.
	    _entrySpecsString = new String(_tjrHandler.extractSpecData(_srcData));
	    _createObjects(_entrySpecsString, iRegExpFilter);
	}

	public boolean isCaching()
	{
		// Caching is always on, because every entry is decrypted from the bytes already held in
		// memory.
		return true;
	}

	public boolean canTurnCachingOff()
	{
		return false;
	}

	public void turnCachingOff(boolean iOff) {
		// Turning caching off is refused with only a printed warning.
		System.out.println("WARNING:  cannot turn Caching off on " +
				   this);
	}

	public String toString()
	{
		return "Source Location : tjr://" + _sourceName;
	}

	private String _prefixName(String prefix, String name)
	{
		// For example, prefix "mnt" with name "a/b" gives "mnt/a/b", and prefix "" gives "a/b".
		if (prefix.length() == 0) {
			return name;
		}
		return prefix + '/' + name;
	}


	private VFSystem _system = null;
        /**
         * Maps each VFSFile to its EntrySpec and is filled only by _createObjects.
         */
        private Map _entrySpecsMap = new HashMap();
    private String _entrySpecsString = null;
	private String _sourceName = null;
	private String _mountPoint = null;
	/**
	 * This starts as an empty array, so getSrcObjects never returns null.
	 */
	private VFSSrcObject[] _srcObjects = new VFSSrcObject[0];
        private SourceHandler _tjrHandler = new SourceHandler();
        private File _srcFile = null;
        private byte [] _srcData = null;
    /**
     * Each archive keeps its own alias and the key loaded for it.
     */
    private Key _storeKey = null;
    private String _storeAlias = "";
}
