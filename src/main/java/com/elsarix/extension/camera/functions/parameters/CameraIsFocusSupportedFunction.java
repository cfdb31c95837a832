/*
 * Tells whether a focus mode is supported by a camera, mapping the first argument through
 * CameraHelper.GetFocusModeFromMode and passing it with the index parsed from the second argument
 * to the device parameters.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraHelper;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsFocusSupportedFunction implements FREFunction
{
	public static String TAG = CameraIsFocusSupportedFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;

		try
		{
			String mode = args[0].getAsString();

			String cameraPosition = args[1].getAsString();
			// Empty means -1, as in the other camera functions; any other string must be an
			// integer or parseInt throws and null comes back.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}
			
			CameraContext _context = (CameraContext) context;
			result = FREObject.newObject(_context.getCameraDevice().parameters.isFocusSupported(CameraHelper.GetFocusModeFromMode(mode), cameraIndex).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}

}
