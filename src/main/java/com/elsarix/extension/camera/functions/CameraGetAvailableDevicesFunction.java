/*
 * Describes each camera on the device as a plain ActionScript object holding id, position, sensor
 * orientation and torch and flash support. The array is built from Camera.getNumberOfCameras with
 * one entry per index.
 */
package com.elsarix.extension.camera.functions;

import android.hardware.Camera;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.Locale;

public class CameraGetAvailableDevicesFunction implements FREFunction
{
	
	public static String TAG = CameraGetAvailableDevicesFunction.class.getSimpleName();
	
	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREArray result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			int count = Camera.getNumberOfCameras();
			result = FREArray.newArray( count );
			
			for (int i = 0; i < count; ++i)
			{		
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo( i, info );
				FREUtils.log( TAG, "%d::%d::%d", i, info.facing, info.orientation );
				
				FREObject camera = FREObject.newObject("Object", null);
				// Locale.UK keeps the index in plain ASCII digits whatever the device locale is.
				// The index is later parsed back by CameraInitialiseFunction.
				camera.setProperty( "id",    		FREObject.newObject( String.format(Locale.UK, "%d", i) ) );
				camera.setProperty( "name",  		FREObject.newObject( "unknown" ) );									// TODO Implement this?
				// Any camera that does not face the front is reported as "back".
				camera.setProperty( "position",  	FREObject.newObject( (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) ? "front" : "back" ) );
				camera.setProperty( "orientation",  FREObject.newObject( info.orientation ) );
				// Torch and flash support are looked up by camera index through the device's
				// parameters helper.
				camera.setProperty( "hasTorch", 	FREObject.newObject( ctx.getCameraDevice().parameters.isTorchSupported(i) ) );
				camera.setProperty( "hasFlash", 	FREObject.newObject( ctx.getCameraDevice().parameters.isFlashSupported(i) ) );
				
				result.setObjectAt(i, camera);
			}		
		}
		catch (Exception e)
		{
			// An exception partway through can return an array that is only partly filled, or null
			// if it happened before the array was made.
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
