/*
 * Applies a capture mode to the camera device: the argument object's mode, type, width and height
 * properties are copied into a new CameraMode, passed to setMode, and its Boolean result is
 * unboxed into a runtime boolean.
 */
package com.elsarix.extension.camera.functions.modes;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.device.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraSetModeFunction implements FREFunction
{
	public static String TAG = CameraSetModeFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;

		try	
		{
			CameraMode mode = new CameraMode();
			
			// If reading any property throws, setMode is not reached and the call returns null.
			mode.mode = args[0].getProperty("mode").getAsString();
			mode.type = args[0].getProperty("type").getAsString();
			mode.width = args[0].getProperty("width").getAsInt();
			mode.height = args[0].getProperty("height").getAsInt();
			
			CameraContext _context = (CameraContext) context;
			result = FREObject.newObject(_context.getCameraDevice().setMode(mode).booleanValue());
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return result;
	}
	
}
