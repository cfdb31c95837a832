/*
 * Sets the camera's exposure mode from a string argument, mapped through
 * CameraHelper.GetExposureModeFromMode, and returns whether the device parameters accepted it.
 * Reading, applying and converting run in separate try blocks so a failure in one still lets later
 * steps run.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraHelper;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraSetExposureModeFunction implements FREFunction
{
	public static String TAG = CameraSetExposureModeFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		String mode = "";
		try
		{
			mode = args[0].getAsString();					
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		// Stays false when setExposureMode throws, so the caller still receives a boolean.
		Boolean b = false;
		try
		{					
			b = ((CameraContext)context).getCameraDevice().parameters.setExposureMode(CameraHelper.GetExposureModeFromMode(mode));
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		try
		{
			result = FREObject.newObject( b );
		}
		catch (Exception e) { FREUtils.handleException(context, e); }

		return result;
	}
	
}
