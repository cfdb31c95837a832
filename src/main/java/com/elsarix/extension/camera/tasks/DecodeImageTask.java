/*
 * Decodes a compressed image in the background and unpacks it into the caller's byte array, four
 * bytes per pixel. It then reports success or failure as a status event and, if a handler was
 * given, as a message whose obj is the Boolean result.
 */
package com.elsarix.extension.camera.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.CameraEvent;

public class DecodeImageTask 
	extends AsyncTask<byte[], String, Boolean>
{
	
	/**
	 * Destination buffer, filled row by row from index 0. It must hold width*height*4 bytes, for
	 * example 48,000,000 for a 4000x3000 image, or the index overflow is caught and reported as a
	 * capture error.
	 */
	private byte[]				_pictureData;
	private Handler				_handler;
	
	private String				_message;
	
	
	
	public DecodeImageTask( byte[] pictureData, Handler handler )
	{
		_pictureData = pictureData;
		_handler = handler;
	}
	
	
	
	
	@Override
	protected Boolean doInBackground( byte[]... params )
	{
		Boolean success = false;
		try 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();		
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Decoding reads from params[0], the array passed to execute(), and not from
			// _pictureData.
			BitmapRegionDecoder region = BitmapRegionDecoder.newInstance(params[0], 0, params[0].length, true);
			
			final int height	= region.getHeight();
			final int width		= region.getWidth();
			final int barHeight		= 10000;
			int i = 0;
			
			// Decode in horizontal bars to limit the memory used per bitmap
			for (int y = 0; y < height; y += barHeight) 
			{
				// Bars are 10000 rows high, so a 25000-row image decodes as bars of 10000, 10000
				// and 5000 rows, and an image of 10000 rows or fewer decodes in one bar.
				final int h = Math.min(barHeight, height - y);
				Bitmap bitmap = region.decodeRegion( new Rect(0, y, width, y+h), options );
				if (bitmap != null)
				{
					for (int row = 0; row < h; row++) 
					{
						for (int col = 0; col < width; col++) 
						{
							int pixel = bitmap.getPixel(col, row);

							// getPixel returns a packed ARGB int, so each pixel is stored as blue,
							// green, red, alpha.
							_pictureData[i++] = (byte) ((pixel >> 0) & 0xff);
							_pictureData[i++] = (byte) ((pixel >> 8) & 0xff);
							_pictureData[i++] = (byte) ((pixel >> 16) & 0xff);
							_pictureData[i++] = (byte) ((pixel >> 24) & 0xff);
						}
					}
					bitmap.recycle();
				}
			}
			region.recycle();
				
			success = true;
		} 
		catch (Exception e) 
		{
			// A null message becomes empty, so the error event always carries a string.
			_message = e.getMessage() == null ? "" : e.getMessage();
			e.printStackTrace();
		}
		return success;
	}
	
	
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		if (success)
		{
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( CameraEvent.IMAGE_CAPTURE_COMPLETE, "" );
			}
		}
		else
		{
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( CameraEvent.IMAGE_CAPTURE_ERROR, _message );
			}
			
		}
		
		// The handler is notified after the status event has been queued, with the same Boolean
		// that chose the event.
		if (_handler != null)
		{
			Message msg = new Message();
			msg.obj = success;
			_handler.sendMessage(msg);
		}
	}
    
}
