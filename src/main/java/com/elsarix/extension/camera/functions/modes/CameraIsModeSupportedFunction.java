/*
 * Checks whether a given capture mode is supported by a camera. The first argument is an object
 * whose mode, type, width and height properties are copied into a new CameraMode, and the second
 * is a camera position string turned into an index before both go to the device's
 * modes.isModeSupported.
 */
package com.elsarix.extension.camera.functions.modes;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.device.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsModeSupportedFunction implements FREFunction
{
	public static String TAG = CameraIsModeSupportedFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		try	
		{
			CameraMode mode = new CameraMode();
			
			mode.mode = args[0].getProperty("mode").getAsString();
			mode.type = args[0].getProperty("type").getAsString();
			mode.width = args[0].getProperty("width").getAsInt();
			mode.height = args[0].getProperty("height").getAsInt();

			String cameraPosition = args[1].getAsString();
			// An empty string keeps -1; any other text must parse as an integer or the call
			// returns null.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}
						
			result = FREObject.newObject(((CameraContext)context).getCameraDevice().modes.isModeSupported(mode, cameraIndex).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}
	
}
