package com.elsarix.extension.camera.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;

public class Exif
{
	/**
	 * @return The EXIF orientation of the JPEG in degrees (0, 90, 180 or 270), 0 where it has none
	 */
	public static int getOrientation( byte[] jpeg )
	{
		try
		{
			ExifInterface exif = new ExifInterface( new ByteArrayInputStream( jpeg ) );
			// A missing tag defaults to normal and gives 0. Flipped and transposed orientations
			// also give 0.
			switch (exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL ))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:	return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:	return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:	return 270;
			}
		}
		catch (Exception e)
		{
			// Unreadable data is logged and read as orientation 0.
			FREUtils.handleException( e );
		}
		return 0;
	}
}
