/*
 * Asks the context to release the camera and returns whether it did.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraReleaseFunction implements FREFunction
{
	
	public static String TAG = CameraReleaseFunction.class.getSimpleName();
	
	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			Boolean released = ctx.release();

			//
			//	RETURN RESULT
			//
			if (released)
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
			// After a handled exception the result is null rather than false.
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
