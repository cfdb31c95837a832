/*
 * Sets the white balance mode from a string argument converted by
 * CameraHelper.GetWhiteBalanceModeFromMode and returns whether the device parameters accepted it
 * as a runtime boolean.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraHelper;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraSetWhiteBalanceModeFunction implements FREFunction
{

	public static String TAG = CameraSetWhiteBalanceModeFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		// If reading the argument throws, this empty string is what gets converted and applied.
		String mode = "";
		try
		{
			mode = args[0].getAsString();					
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		// Stays false if setWhiteBalanceMode throws, so after the exception is handled the caller
		// still receives a false boolean rather than null.
		Boolean b = false;
		try
		{					
			b = ((CameraContext)context).getCameraDevice().parameters.setWhiteBalanceMode(CameraHelper.GetWhiteBalanceModeFromMode(mode));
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
