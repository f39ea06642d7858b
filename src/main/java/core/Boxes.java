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
			byte byte0 = (byte)(i - 128);
			byteCache[i] = new Byte(byte0);
			charCache[i] = new Character((char)byte0);
			shortCache[i] = new Short((short)byte0);
			intCache[i] = new Integer(byte0);
		}

	}

	public Boxes()
	{
	}

	public static Long boxLong(long l)
	{
		return new Long(l);
	}
}
