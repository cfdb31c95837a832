/*
 * Lists the capture modes available for one camera, turning each CameraMode into a plain runtime
 * Object with mode, type, width and height properties inside a runtime array of the same length.
 * The camera is chosen by a position string parsed to an index, with an empty string meaning -1.
 */
package com.elsarix.extension.camera.functions.modes;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.device.CameraMode;
import com.elsarix.extension.camera.util.FREUtils;

import java.util.ArrayList;

public class CameraGetModesFunction implements FREFunction
{
	public static String TAG = CameraGetModesFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREArray array = null;
		
		try	
		{
			String cameraPosition = args[0].getAsString();
			// For example "" leaves -1 and "1" gives 1; a non-numeric string makes parseInt throw,
			// which is handled below and leaves the array null.
			int cameraIndex = -1;
			if (!cameraPosition.equals(""))
			{
				cameraIndex = Integer.parseInt(cameraPosition);
			}
			
			ArrayList<CameraMode> modes = ((CameraContext)context).getCameraDevice().modes.getModes(cameraIndex);
		
			array = FREArray.newArray(modes.size());
			for (int i = 0; i < modes.size(); i++)
			{
				FREObject result = FREObject.newObject("Object", null);
				result.setProperty("mode", FREObject.newObject(modes.get(i).mode));
				result.setProperty("type", FREObject.newObject(modes.get(i).type));
				result.setProperty("width", FREObject.newObject(modes.get(i).width));
				result.setProperty("height", FREObject.newObject(modes.get(i).height));
				array.setObjectAt(i, result);
			}
		}
		catch (Exception e) { FREUtils.handleException(context, e); }
		
		return array;
	}
	
}
