package com.vallezo.Util;

/**
 * PropertyProvider
 * <p>
 * An interface that provides properties (with a key type string,
 * and a value type string).  The properties may be stored in any
 * way: simple array, linked list, binary tree, hash table, etc.
 * <p>
 * A property provider may also contain references to other property
 * providers (i.e., will act as a tree of property providers).
 */
public interface PropertyProvider
{
	/**
	 * Returns the type of this property provider.
	 *
	 * @return The type of this property provider (such as "DesignProps".
	 * 		Returns null if the provider has no type.
	 */
	public abstract String getType();

	/**
	 * Returns the key associated with this property provider.  The key
	 * is unique amongst other sub-providers within this provider.
	 *
	 * @return The key (unique within container provider of this provider) of
	 * 		this property provider.  Returns null if this provider has no key.
	 */
	public abstract String getKey();

	/**
	 * Returns the property provider (if any) that is directly contained
	 * within this provider, associated with a specified key.
	 *
	 * @param key The key associated with the sub-provider.
	 * @return The sub-provider associated with the specified key, or null if no such
	 * 		sub-provider is associated with the specified key.
	 */
	public abstract PropertyProvider findSubProvider(String key);

	/**
	 * Looks up the specified property (by its key) and returns its
	 * value.  If no such property exists, returns null.
	 *
	 * @param key The property key.
	 * @return The property's value, or null if no such property exists.
	 */
	public abstract String findProperty(String key);

	/**
	 * Returns the number of properties this property provider has.
	 *
	 * @return The number of properties this property provider has.
	 */
	public abstract int getPropertyCount();

	/**
	 * Returns the key of the Nth property.  This, combined with
	 * findProperty(key), allows sequential (but random-access-based
	 * algorithms to be able to iterate through all the properties in
	 * this provider.  Note that the doesn't necessarily
	 * mean that properties are returned in an ordered (or
	 * reproducible manner).
	 *
	 * @param n The index of the property whose key to return.
	 * @return The key of the N'th property (by index).
	 */
	public abstract String getNthPropertyKey(int n);

	/**
	 * Returns the number of sub-providers this property provider contains.
	 *
	 * @return The number of sub-providers this property provider contains.
	 */
	public abstract int getSubProviderCount();

	/**
	 * Returns the Nth sub-provider.  This, combined with findSubProvider(key),
	 * allows sequential (but random-access-based) algorithms to be able
	 * to iterate through all the sub-providers in this provider.
	 * Not that this doesn't necessarily mean that sub-providers are
	 * returned in an ordered (or reproducible manner).
	 *
	 * @return The N'th sub-provider (by index), or null if n is out of bounds.
	 */
	public abstract PropertyProvider getNthSubProvider(int n);

}
