/*
 * Base for hand-written enumeration constants. Each instance carries a name and an ordinal, and
 * equality and hashing go by object identity. Ordering compares ordinals, but only between
 * constants of the same declaring class. Subclasses can record their value arrays per class in one
 * shared map, and writes to that map are synchronized.
 */
package core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnumBase implements Comparable, Serializable
{
	protected EnumBase(String name, int ordinal)
	{
		this.name = name;
		this.ordinal = ordinal;
	}

	protected static final void registerValues(Object values[], Class enumClass)
	{
		synchronized(valuesByClass)
		{
			valuesByClass.put(enumClass, values);
		}
	}

	public final boolean equals(Object obj)
	{
		return obj == this;
	}

	public final int hashCode()
	{
		return System.identityHashCode(this);
	}

	public String toString()
	{
		return name;
	}

	/**
	 * Returns the raw ordinal difference, so ordinals 5 and 2 give 3. Constants of different
	 * declaring classes throw ClassCastException.
	 */
	public final int compareOrdinal(EnumBase other)
	{
		if(getDeclaringClass() == other.getDeclaringClass())
			return ordinal - other.ordinal;
		else
			throw new ClassCastException();
	}

	/**
	 * Always refuses to copy, so each constant stays a single instance and identity-based equals
	 * keeps working.
	 */
	protected final Object clone()
		throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	public final int getOrdinal()
	{
		return ordinal;
	}

	// Constants with their own body are subclasses of the enum class, so report the parent for them
	public final Class getDeclaringClass()
	{
		Class type = getClass();
		Class superclass = type.getSuperclass();
		if(superclass != EnumBase.class)
			return superclass;
		else
			return type;
	}

	/**
	 * Any argument that is not an EnumBase fails on the cast with ClassCastException.
	 */
	public int compareTo(Object obj)
	{
		return compareOrdinal((EnumBase)obj);
	}

	private final transient int ordinal;
	private final String name;
	private static final Map valuesByClass = new HashMap();
}
