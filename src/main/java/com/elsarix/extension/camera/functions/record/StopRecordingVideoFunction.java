/*
 * Stops a recording through the camera device and returns the device's boolean result. When the
 * CameraContext's v is false, nothing is stopped and false is returned.
 */
package com.elsarix.extension.camera.functions.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

/**
 * Stops recording the video previously started via startRecordingVideo.
 */
public class StopRecordingVideoFunction
	implements FREFunction
{
	public static String TAG = StopRecordingVideoFunction.class.getSimpleName();
	

	public StopRecordingVideoFunction ( )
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
			// An exception from the cast, stopRecordingVideo() or newObject is handed to
			// FREUtils.handleException, which leaves result null.
			result = FREObject.newObject( c.v ? c.getCameraDevice().stopRecordingVideo() : false );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}	
		
		
		return result;
	}
	
	
	
}
