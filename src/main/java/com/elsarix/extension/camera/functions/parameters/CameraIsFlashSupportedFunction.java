/*
 * Reports whether flash is supported on the camera whose position string is the only argument,
 * converting it to an index and returning the device parameters' answer as a runtime boolean.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsFlashSupportedFunction implements FREFunction
{
	public static String TAG = CameraIsFlashSupportedFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;

		try
		{
			String cameraPosition = args[0].getAsString();
			// Kept at -1 when the string is empty; a non-integer string throws and the call
			// returns null.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}

			CameraContext _context = (CameraContext) context;
			result = FREObject.newObject(_context.getCameraDevice().parameters.isFlashSupported(cameraIndex).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}

}
