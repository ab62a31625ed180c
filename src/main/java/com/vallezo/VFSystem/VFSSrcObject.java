/*
 * Accessors a source handler's entries expose: short, full and real names, owning handler, parent.
 */
package com.vallezo.VFSystem;

public interface VFSSrcObject {
	String			getName();
	void			setName(String name_);
	String			getFullName();
	void			setFullName(String name_);
	String			getRealName();
	VFSSrcHandler	getSrcHandler();
	void			setParent(VFSSrcObject system);
}
