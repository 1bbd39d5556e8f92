/*
 * Keeps a free list of reusable objects. newObject takes the most recently freed object, or asks
 * the factory for a new one when the list is empty. free keeps at most maxSize objects and drops
 * any beyond that.
 */
package com.seltanix.androidgames.framework;

import java.util.ArrayList;
import java.util.List;

public class ObjectsMem<T>
{
	public interface MemObjects<T>
	{
		public T createObject();
	}

	private final List<T> freeObjects;
	private final MemObjects<T> factory;
	private final int maxSize;

	public ObjectsMem(MemObjects<T> factory, int maxSize)
	{
		this.factory = factory;
		this.maxSize = maxSize;
		freeObjects = new ArrayList<T>(maxSize);
	}

	public T newObject()
	{
		if (freeObjects.size() == 0)
			return factory.createObject();
		return freeObjects.remove(freeObjects.size() - 1);
	}

	public void free(T object)
	{
		if (freeObjects.size() < maxSize)
			freeObjects.add(object);
	}
}
