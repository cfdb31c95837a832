/*
 * Reports the image formats available for capture, which is always a one-element String array
 * holding "jpeg".
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraGetAvailableImageFormatsFunction implements FREFunction
{
	
	public static String TAG = CameraGetAvailableImageFormatsFunction.class.getSimpleName();
	
	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREArray result = null;
		
		try
		{
			FREObject format = FREObject.newObject( "jpeg" );
			
			// Typed String array of length 1. The false means its length is not fixed.
			result = FREArray.newArray("String", 1, false );
			result.setObjectAt( 0, format );		
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

}
