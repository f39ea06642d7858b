package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
	// Copies every byte of in into out, then closes in
	public static void copy(InputStream in, OutputStream out)
		throws IOException
	{
		try
		{
			byte buffer[] = new byte[8192];
			int n;
			while((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		}
		finally
		{
			// Only in is closed, even when a read or write fails; out stays with the caller.
			in.close();
		}
	}
}
