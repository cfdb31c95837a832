/*
 * Returns the width of the camera device's captured picture to the runtime. It casts the incoming
 * context to CameraContext, reads the picture width from its camera device and wraps that number
 * in an FREObject.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraGetCapturedImageWidthFunction implements FREFunction
{
    public static String TAG = CameraGetCapturedImageWidthFunction.class.getSimpleName();



    @Override
    public FREObject call( FREContext freContext, FREObject[] freObjects )
    {
        FREUtils.log(TAG, "call");

        FREObject returnValue = null;
        try
        {
            CameraContext context = (CameraContext)freContext;

            returnValue = FREObject.newObject( context.getCameraDevice().getPictureWidth() );
        }
        catch (Exception e)
        {
            FREUtils.handleException( freContext, e );
        }
        // If any step throws, FREUtils.handleException receives the error and null is returned in
        // place of a width.
        return returnValue;
    }

}
