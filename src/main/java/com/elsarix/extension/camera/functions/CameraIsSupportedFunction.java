/*
 * Answers whether the device reports a camera.
 */
package com.elsarix.extension.camera.functions;

import android.content.pm.PackageManager;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraIsSupportedFunction implements FREFunction
{
	
	public static String TAG = CameraIsSupportedFunction.class.getSimpleName();
	
	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREObject result = null;
		
		try
		{
			boolean resp = false;
			// API 17 and later check FEATURE_CAMERA_ANY, which counts any camera. Earlier versions
			// can only check FEATURE_CAMERA, which means a back-facing camera, so a device with
			// only a front camera answers false there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	// 17
			{
				resp = context.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
			}
			else 
			{
				resp = context.getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
			}
			result = FREObject.newObject( resp );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
