/*
 * Reads an options object from ActionScript and asks the camera device to open a camera with a
 * given mode and optional frame buffer. The result is stored in the context's initialised flag,
 * which capture and captured-image calls check before touching the device.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.device.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraInitialiseFunction implements FREFunction
{
	
	public static String TAG = CameraInitialiseFunction.class.getSimpleName();
	
	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			String  deviceID            = args[0].getProperty("deviceId").getAsString();
			String  presetMode          = args[0].getProperty("presetMode").getAsString();
			Boolean enableFrameBuffer   = args[0].getProperty("enableFrameBuffer").getAsBool();
			Boolean prepare     		= args[0].getProperty("prepareForCapture").getAsBool();
			int     width               = args[0].getProperty("frameBufferWidth").getAsInt();
			int     height              = args[0].getProperty("frameBufferHeight").getAsInt();

			// Only width and height are set on this mode object, and they describe the frame
			// buffer size.
			CameraMode frameSize = new CameraMode();
			{
				frameSize.width         = width;
				frameSize.height        = height;
			}
			
			FREObject o_cameraMode = args[0].getProperty("cameraMode");
			CameraMode cameraMode = new CameraMode();
			{
				cameraMode.mode         = o_cameraMode.getProperty("mode").getAsString();
				cameraMode.type         = o_cameraMode.getProperty("type").getAsString();
				cameraMode.width        = o_cameraMode.getProperty("width").getAsInt();
				cameraMode.height       = o_cameraMode.getProperty("height").getAsInt();
			}
			
			// An empty deviceId becomes -1, and the choice of camera is left to the device. Text
			// that is not a number makes parseInt throw, which the catch below handles.
			int id = -1;
			if (!deviceID.equals( "" ))
			{
				id = Integer.parseInt( deviceID );
			}
			
			// Logs the parsed id and the raw deviceId text side by side.
			FREUtils.log( TAG, String.format("deviceId=[%d]%s;presetMode=%s;enableFrameBuffer=%b;width=%d;height=%d",	
					id, deviceID, presetMode, enableFrameBuffer, width, height ));
						
			Boolean success = ctx.getCameraDevice().initialise( id, enableFrameBuffer, frameSize, cameraMode, prepare );
			// A failed initialise sets the flag back to false, which shuts off capture calls that
			// had been enabled earlier.
			ctx.initialised = success;
			
			//
			//	RETURN RESULT
			//
			if (success)
			{
				result = FREObject.newObject( true );
			} 
			else
			{
				result = FREObject.newObject( false );
			}
		}
		catch (Exception e)
		{  
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
