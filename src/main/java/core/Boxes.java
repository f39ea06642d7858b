/*
 * Builds tables of boxed byte, char, short and int values for the signed byte range when the class
 * loads, and boxes long values on request.
 */
package core;

public final class Boxes
{
	private static Byte byteCache[] = new Byte[256];
	private static Character charCache[] = new Character[256];
	private static Short shortCache[] = new Short[256];
	private static Integer intCache[] = new Integer[256];

	static 
	{
		for(int i = 0; i < byteCache.length; i++)
		{
			byte value = (byte)(i - 128);
			byteCache[i] = new Byte(value);
			charCache[i] = new Character((char)value);
			shortCache[i] = new Short((short)value);
			intCache[i] = new Integer(value);
		}

	}

	public Boxes()
	{
	}

	/**
	 * Allocates a fresh Long on every call and consults no cache.
	 */
	public static Long boxLong(long l)
	{
		return new Long(l);
	}
}
