/*
 * Answers whether camera access is granted as a runtime boolean, querying the context's controller
 * only when its v flag is set and returning false otherwise; any exception goes to
 * FREUtils.handleException and null is returned.
 */
package com.elsarix.extension.camera.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

public class HasAccessFunction implements FREFunction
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
				status = _context.controller().hasAccess();
			}
						
			result = FREObject.newObject( status );
		}
		catch (Exception e) { FREUtils.handleException( e ); }

		return result;
	}
	
}
