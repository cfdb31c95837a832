/*
 * Sets the focus point of interest from two numeric arguments, x then y, and returns the Boolean
 * from the device parameters' setFocusPoint as a runtime boolean.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraSetFocusPointOfInterestFunction implements FREFunction
{

	public static String TAG = CameraSetFocusPointOfInterestFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
			
		// Both default to 0; a failure reading y after x has been read still calls setFocusPoint
		// with the read x and a y of 0.
		double initialX=0, initialY=0;
		try
		{
			initialX = args[0].getAsDouble();					
			initialY = args[1].getAsDouble();					
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		Boolean b = false;
		try
		{					
			b = ((CameraContext)context).getCameraDevice().parameters.setFocusPoint(initialX, initialY);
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
