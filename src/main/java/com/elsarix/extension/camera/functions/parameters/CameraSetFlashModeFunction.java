/*
 * Sets the flash mode by passing the string argument unchanged to the device parameters and
 * returns their Boolean answer as a runtime boolean.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraSetFlashModeFunction implements FREFunction
{

	public static String TAG = CameraSetFlashModeFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		String modeString = "";
		try
		{
			modeString = args[0].getAsString();
			
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		// Remains false if setFlashMode throws; that exception is caught without being passed to
		// FREUtils.handleException, unlike the other steps here.
		Boolean b = false;
		try
		{
			b = ((CameraContext)context).getCameraDevice().parameters.setFlashMode(modeString);
		}
		catch (Exception e) { }
		
		try
		{
			result = FREObject.newObject( b );
		}
		catch (Exception e) { FREUtils.handleException(context, e); }

		return result;
	}
	
}
