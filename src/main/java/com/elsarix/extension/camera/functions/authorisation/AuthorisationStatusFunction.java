/*
 * Reports the camera authorisation status to the runtime as a string, asking the context's
 * controller only when its v flag is set and otherwise answering with the default status.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class AuthorisationStatusFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			// Returned as is whenever v is false.
			String status = "unknown";
			CameraContext _context = (CameraContext) context;
			if (_context.v)
			{
				status = _context.controller().authorisationStatus();
				
				FREUtils.log( AuthorisationStatusFunction.class.getSimpleName(), "status=%s", status );
			}
			
			result = FREObject.newObject( status );
		}
		catch (Exception e) { FREUtils.handleException( e ); }

		return result;
	}
	
}
