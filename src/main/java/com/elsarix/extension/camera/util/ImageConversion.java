package com.elsarix.extension.camera.util;

public class ImageConversion
{
	/**
	 * Converts an NV21 frame (a full plane of Y, then interleaved V and U for each 2x2 block) to four
	 * bytes per pixel with the BT.601 coefficients. Each pixel is written as the ARGB int lowest byte
	 * first: B, G, R, then an opaque A.
	 *
	 * @param out	Receives width * height * 4 bytes
	 */
	public static void YUV_NV21_TO_RGB( byte[] out, byte[] nv21, int width, int height )
	{
		int frameSize = width * height;
		int i = 0;
		for (int y = 0; y < height; y++)
		{
			// Each chroma row serves two Y rows: rows 0 and 1 both read the row at frameSize.
			int uvRow = frameSize + (y >> 1) * width;
			for (int x = 0; x < width; x++)
			{
				// & 0xff reads each byte as unsigned, 0..255.
				int c = (nv21[ y * width + x ] & 0xff) - 16;
				// x & ~1 picks the V and U pair shared by pixels x and x + 1.
				int v = (nv21[ uvRow + (x & ~1) ] & 0xff) - 128;
				int u = (nv21[ uvRow + (x & ~1) + 1 ] & 0xff) - 128;

				// Coefficients are scaled by 256; adding 128 before >> 8 rounds to nearest.
				out[ i++ ] = clamp( (298 * c + 516 * u + 128) >> 8 );
				out[ i++ ] = clamp( (298 * c - 100 * u - 208 * v + 128) >> 8 );
				out[ i++ ] = clamp( (298 * c + 409 * v + 128) >> 8 );
				out[ i++ ] = (byte) 0xff;
			}
		}
	}

	private static byte clamp( int value )
	{
		return (byte) Math.max( 0, Math.min( 255, value ) );
	}
}
