/*
 * Reports whether the camera device can record video. When the CameraContext's v is true it wraps
 * the device's isRecordingVideoSupported() result as a boolean; when v is false it answers false
 * without asking the device.
 */
package com.elsarix.extension.camera.functions.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

/**
 * Determines whether the camera device has the capabilities to record video.
 */
public class IsRecordingVideoSupportedFunction
	implements FREFunction
{
	public static String TAG = IsRecordingVideoSupportedFunction.class.getSimpleName();
	

	public IsRecordingVideoSupportedFunction ( )
	{
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject 	result = null;

		
		try
		{
			CameraContext c = (CameraContext) context;
			// If the cast, the device call or newObject throws, the exception goes to
			// FREUtils.handleException and the caller receives null instead of a boolean.
			result = FREObject.newObject( c.v ? c.getCameraDevice().isRecordingVideoSupported() : false );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}	
		
		
		return result;
	}
	
	
	
}
