/*
 * Entry point the AIR runtime loads: each createContext call builds a new CameraContext whatever
 * the contextType, stores it in the static field and in FREUtils' shared ID and context, and
 * dispose forwards to the most recently created context.
 */
package com.elsarix.extension.camera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.elsarix.extension.camera.util.FREUtils;

public class CameraExtension
    implements FREExtension
{
    
    public static String    ID      = "com.elsarix.Camera";

    public static CameraContext    context    = null;
    
    
    public CameraExtension()
    {
    }

    
    @Override
    public void initialize()
    {     
    }


    @Override
    public FREContext createContext( String contextType )
    {
        context = new CameraContext();
        FREUtils.ID = CameraExtension.ID;
        FREUtils.context = context;
        return context;
    }


    @Override
    public void dispose()
    {
        context.dispose();
    }

}
