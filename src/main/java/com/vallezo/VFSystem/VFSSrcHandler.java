/*
 * Contract for a mounted source: list its objects, return a file's bytes, report or change
 * caching.
 */
package com.vallezo.VFSystem;

public interface VFSSrcHandler {

	VFSystem		getSystem();
	VFSSrcObject[] 	getSrcObjects();
	byte[] 			getSrcFileData(VFSFile sourceFile_);
	boolean			isCaching();
	boolean			canTurnCachingOff();
	void			turnCachingOff(boolean off);


}
