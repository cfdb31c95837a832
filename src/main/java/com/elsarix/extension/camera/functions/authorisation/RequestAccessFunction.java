/*
 * Asks the context's controller to request camera access when the context's v flag is set and
 * hands back its boolean answer, or false when the flag is clear; on an exception the error goes
 * to FREUtils.handleException and the call returns null.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class RequestAccessFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			Boolean status = false;
			CameraContext _context = (CameraContext) context;
			
			if (_context.v)
			{
				status = _context.controller().requestAccess();
			}
						
			result = FREObject.newObject( status );
		}
		catch (Exception e) { FREUtils.handleException( e ); }

		return result;
	}
	
}
