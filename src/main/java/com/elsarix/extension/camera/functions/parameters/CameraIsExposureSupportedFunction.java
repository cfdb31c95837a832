/*
 * Tells whether an exposure mode is supported by a camera: the mode string is mapped through
 * CameraHelper.GetExposureModeFromMode and checked by the device parameters for the camera index
 * parsed from the second argument.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraHelper;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsExposureSupportedFunction implements FREFunction
{
	public static String TAG = CameraIsExposureSupportedFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;

		try
		{
			String mode = args[0].getAsString();
			
			String cameraPosition = args[1].getAsString();
			// An empty position string selects index -1; text such as "0" selects 0, and
			// unparsable text ends in the catch with a null result.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}

			CameraContext _context = (CameraContext) context;
			result = FREObject.newObject(_context.getCameraDevice().parameters.isExposureSupported(CameraHelper.GetExposureModeFromMode(mode), cameraIndex).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}

}
