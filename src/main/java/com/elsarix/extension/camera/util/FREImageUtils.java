/*
 * Scales an Android Bitmap to an AIR BitmapData's size and writes its pixels into the BitmapData's
 * bits at its line stride, keeping it acquired meanwhile.
 */
package com.elsarix.extension.camera.util;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FREImageUtils
{
	/**
	 * Draws the bitmap into the BitmapData, scaled to the BitmapData's size, one line per line stride.
	 */
	public static void drawBitmapToBitmapData( Bitmap bitmap, FREBitmapData bitmapData ) throws Exception
	{
		bitmapData.acquire();
		try
		{
			int width = bitmapData.getWidth();
			int height = bitmapData.getHeight();
			int stride = bitmapData.getLineStride32();

			Bitmap scaled = Bitmap.createScaledBitmap( bitmap, width, height, true );
			// Rows sit stride ints apart to match the layout of the bits, so any padding past the
			// width stays zero.
			int[] pixels = new int[ stride * height ];
			scaled.getPixels( pixels, 0, stride, 0, 0, width, height );
			if (scaled != bitmap) scaled.recycle();

			IntBuffer bits = bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN ).asIntBuffer();
			bits.put( pixels );
		}
		finally
		{
			bitmapData.release();
		}
	}
}
