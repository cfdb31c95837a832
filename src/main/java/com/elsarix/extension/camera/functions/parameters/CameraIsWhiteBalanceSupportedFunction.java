/*
 * Tells whether a white balance mode is supported by a camera: the first argument is converted
 * with CameraHelper.GetWhiteBalanceModeFromMode and checked by the device parameters against the
 * index parsed from the second argument.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraHelper;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsWhiteBalanceSupportedFunction implements FREFunction
{
	public static String TAG = CameraIsWhiteBalanceSupportedFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;

		try
		{
			String mode = args[0].getAsString();
			
			String cameraPosition = args[1].getAsString();
			// Left at -1 for an empty position string; otherwise parseInt must succeed, since a
			// failure skips the check and returns null.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}

			CameraContext _context = (CameraContext) context;
			result = FREObject.newObject(_context.getCameraDevice().parameters.isWhiteBalanceSupported(CameraHelper.GetWhiteBalanceModeFromMode(mode), cameraIndex).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}

}
