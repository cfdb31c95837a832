/*
 * Copies the last captured picture into an ActionScript BitmapData supplied by the caller and
 * answers whether there was a picture to copy.
 */
package com.elsarix.extension.camera.functions;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.device.CameraDevice;
import com.elsarix.extension.camera.util.FREImageUtils;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraGetCapturedImageFunction implements FREFunction
{
	public static String TAG = CameraGetCapturedImageFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			Boolean success = false;
			if (ctx.initialised)
			{
				final CameraDevice cameraDevice = ctx.getCameraDevice();
				// A null bitmap means no picture is waiting, and the call answers false.
				Bitmap bitmap = cameraDevice.getPicture();
				if (bitmap != null)
				{
					// args[0] has to be the BitmapData that receives the pixels.
					FREImageUtils.drawBitmapToBitmapData( bitmap, (FREBitmapData)args[0] );
					// The picture is released only after it has been drawn, so a failed draw
					// leaves it in place for another try.
					cameraDevice.releasePicture();
					success = true;
				}
			}	
			
			result = FREObject.newObject( success );		
		}
		catch (Exception e)
		{			
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
	
}
