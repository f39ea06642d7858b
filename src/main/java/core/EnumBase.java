package core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnumBase implements Comparable, Serializable
{
	protected EnumBase(String s, int i)
	{
		name = s;
		ordinal = i;
	}

	protected static final void registerValues(Object aobj[], Class class1)
	{
		synchronized(valuesByClass)
		{
			valuesByClass.put(class1, aobj);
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

	public final int compareOrdinal(EnumBase enum1)
	{
		if(getDeclaringClass() == enum1.getDeclaringClass())
			return ordinal - enum1.ordinal;
		else
			throw new ClassCastException();
	}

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
		Class class1 = getClass();
		Class class2 = class1.getSuperclass();
		if(class2 != (enumClass != null ? enumClass : (enumClass = classForName("core.EnumBase"))))
			return class2;
		else
			return class1;
	}

	public int compareTo(Object obj)
	{
		return compareOrdinal((EnumBase)obj);
	}

	static Class classForName(String s)
		throws NoClassDefFoundError
	{
		Class class1;
		try
		{
			class1 = Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			NoClassDefFoundError noclassdeffounderror = new NoClassDefFoundError(classnotfoundexception.getMessage());
			try
			{
				((Throwable) (noclassdeffounderror)).initCause(classnotfoundexception);
			}
			catch(NoSuchMethodError _ex) { }			throw noclassdeffounderror;
		}
		return class1;
	}

	private final transient int ordinal;
	private final String name;
	private static final Map valuesByClass = new HashMap();
	private static Class enumClass;
}
