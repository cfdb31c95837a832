/*
 * Answers a device-selection call without reading its arguments or touching the camera, returning
 * an FREObject holding false, or null after FREUtils.handleException if creating that object
 * fails.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraSetDeviceFunction implements FREFunction
{
    public static String TAG = CameraSetDeviceFunction.class.getSimpleName();



    @Override
    public FREObject call( FREContext context, FREObject[] freObjects )
	{
        FREUtils.log(TAG, "call");

        FREObject returnValue = null;
		try
		{
			returnValue = FREObject.newObject(false);
		}
        catch (Exception e)
        {
            FREUtils.handleException( context, e );
        }
		return returnValue;
	}

}
