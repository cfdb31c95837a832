/*
 * Reports whether the torch is supported on the camera selected by the single position argument,
 * returning the device parameters' Boolean as a runtime boolean.
 */
package com.elsarix.extension.camera.functions.parameters;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsTorchSupportedFunction implements FREFunction
{
	public static String TAG = CameraIsTorchSupportedFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;

		try
		{
			String cameraPosition = args[0].getAsString();
			// An empty string gives -1 and "1" gives 1; if the conversion throws, the exception is
			// handled and null is returned.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}
			
			CameraContext _context = (CameraContext) context;
			result = FREObject.newObject(_context.getCameraDevice().parameters.isTorchSupported(cameraIndex).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}

}
