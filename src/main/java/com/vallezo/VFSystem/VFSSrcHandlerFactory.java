package com.vallezo.VFSystem;

import com.vallezo.Tricrypt.External.VFSTjrSrcHandler;
import com.vallezo.VFSystem.Exceptions.VFSSrcHandlerNotFoundException;

/**
 * Chooses a source handler, either from an explicit type name or from a source name mapped to a
 * type.
 */
public class VFSSrcHandlerFactory {

    public static VFSSrcHandler getHandler(VFSystem ownerSystem, String sourceNameOrType, String mountPoint)
	throws VFSSrcHandlerNotFoundException {
	return getHandler(ownerSystem,sourceNameOrType,mountPoint,null);
    }

    public static VFSSrcHandler getHandler(VFSystem ownerSystem, String sourceNameOrType, String mountPoint,String iRegExpFilter)
	throws VFSSrcHandlerNotFoundException {

	    // The argument is first tried as a type such as "vfs/zip". Only when no type matches is it
	    // treated as a path and mapped to a type.
	    try {
		// first try the source name itself as a handler type
		VFSSrcHandler result = _getHandlerForType(ownerSystem, sourceNameOrType, sourceNameOrType,
							  mountPoint,iRegExpFilter);
		if (result!=null)
		    return result;

		// else it is just a simple source name, ie "build/myZip.zip"

			// map the source name to a handler type (eg "vfs/zip")
			String srcType = VFSFileNameMap.getHandlerTypeFor(sourceNameOrType);

			// create the Src Handler for that type, if it is a known one
			return _getHandlerForType(ownerSystem, srcType, sourceNameOrType, mountPoint,iRegExpFilter);
	    } catch (Exception e) {
		e.printStackTrace();
		// Any failure, including an error from a handler's constructor, is printed and rethrown as
		// handler not found.
		throw new VFSSrcHandlerNotFoundException(sourceNameOrType);
	    }
	}

    private static VFSSrcHandler _getHandlerForType(VFSystem ownerSystem,
						    String srcType, String srcName,
						    String mountPoint) {
	    return _getHandlerForType(ownerSystem,srcType,srcName,mountPoint,null);
    }

    private static VFSSrcHandler _getHandlerForType(VFSystem ownerSystem,
						    String srcType, String srcName,
						    String mountPoint,String iRegExpFilter) {
	// Type names are compared without regard to case.
	if (srcType.equalsIgnoreCase("vfs/local"))
	    return new VFSLocalSrcHandler(ownerSystem,srcName,mountPoint,iRegExpFilter);

	else if (srcType.equalsIgnoreCase("vfs/zip"))
	    return new VFSZipSrcHandler(ownerSystem,srcName,mountPoint,iRegExpFilter);

	else if (srcType.equalsIgnoreCase("vfs/jar"))
	    return  new VFSJarSrcHandler(ownerSystem,srcName,mountPoint,iRegExpFilter);

	else if (srcType.equalsIgnoreCase("vfs/tjr"))
	    return  new VFSTjrSrcHandler(ownerSystem,srcName,mountPoint,iRegExpFilter);

	// No known type matched. getHandler passes this null back to its caller rather than throwing.
	return null;
    }

    }
