package util;

public final class ByteSizes
{
	private static final String units[] = { "B", "KB", "MB", "GB", "TB" };

	// A byte count as a short readable size, such as "28.5 MB"
	public static String format(long bytes)
	{
		double size = bytes;
		int unit = 0;
		while(size >= 1024 && unit < units.length - 1)
		{
			size /= 1024;
			unit++;
		}
		// Bytes print whole; larger units round to one decimal, e.g. 29884416 gives 28.5 MB.
		return (unit == 0 ? bytes + "" : (Math.round(size * 10) / 10.0) + "") + " " + units[unit];
	}
}
