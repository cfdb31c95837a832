/*
 * Answers whether the camera device is recording video. When the CameraContext's v is true it
 * wraps the device's isRecordingVideo() in a boolean FREObject; otherwise it returns false without
 * touching the device.
 */
package com.elsarix.extension.camera.functions.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

/**
 * Indicates whether the camera device is currently recording video.
 */
public class IsRecordingVideoFunction
implements FREFunction
{
	public static String TAG = IsRecordingVideoFunction.class.getSimpleName();
	

	public IsRecordingVideoFunction ( )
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
			// A failure from the cast, the device call or newObject goes to
			// FREUtils.handleException, and the caller then receives null instead of a boolean.
			result = FREObject.newObject( c.v ? c.getCameraDevice().isRecordingVideo() : false );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}	
		
		
		return result;
	}
	
	
	
}
