package com.elsarix.extension.camera.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Assets
{
	/**
	 * Copies the source file to the destination path, replacing any file there.
	 *
	 * @return true when the whole file is copied
	 */
	public static boolean copyFile( String source, String destination ) throws IOException
	{
		// FileOutputStream truncates an existing file. Both streams close even when a read or
		// write throws.
		try (InputStream in = new FileInputStream( source ); OutputStream out = new FileOutputStream( destination ))
		{
			byte[] buffer = new byte[ 64 * 1024 ];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = in.read( buffer )) > 0)
			{
				out.write( buffer, 0, count );
			}
		}
		return true;
	}
}
