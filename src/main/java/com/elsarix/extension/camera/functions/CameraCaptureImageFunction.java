/*
 * Called from ActionScript to take a still picture through the context's camera device, answering
 * true or false.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.device.CameraDevice;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraCaptureImageFunction implements FREFunction
{
	
	public static String TAG = CameraCaptureImageFunction.class.getSimpleName();
	
	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREObject result = null;
		
		try
		{
			//
			//	GET PARAMETERS
			//
			boolean playSound       = args[0].getAsBool();	
			// The arguments come by position: play sound, roll name, then the save-to-camera-roll
			// flag.
			String rollName         = args[1].getAsString();	
			boolean saveToCameraRoll        = args[2].getAsBool();	

			Boolean success         = false;
			
			CameraContext ctx = (CameraContext)context;
			// Without a successful initialise the device is never touched and the call answers
			// false.
			if (ctx.initialised)
			{
				final CameraDevice cameraDevice = ctx.getCameraDevice();
				success = cameraDevice.captureImage( playSound, rollName, saveToCameraRoll );
			}			
			
			//
			//	RETURN RESULT
			//
			if (success)	result = FREObject.newObject( true );
			else			result = FREObject.newObject( false );	
		}
		catch (Exception e)
		{  
			// When an exception is handled here, result stays null instead of being a boolean.
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
