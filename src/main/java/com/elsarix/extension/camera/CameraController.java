/*
 * Holds the camera permission check: the constructor fixes one list of permission names and wraps
 * the activity and dispatcher in an Authorisation helper, and each public method asks that helper
 * about the whole list.
 */
package com.elsarix.extension.camera;

import android.app.Activity;

import com.elsarix.extension.camera.permissions.Authorisation;
import com.elsarix.extension.camera.util.IEventDispatcher;

public class CameraController 
{

	public CameraController( Activity activity, IEventDispatcher dispatcher )
	{
		_auth = new Authorisation( activity, dispatcher );
		_permissions = new String[] {
			"android.permission.CAMERA",            
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.FLASHLIGHT",			
		};
	}
	
	public void dispose()
	{
		
	}

	
	
	
	//
	//	AUTHORISATION
	//
	

	public String authorisationStatus()
	{
		// Checks the grant first, so a granted list reports authorised whatever the explanation
		// check would say; otherwise it reports should_explain or not_determined.
		return ( (_auth.hasPermissions( _permissions )) ? 
		                                    Authorised : 
		                                    ((_auth.shouldExplainPermissions( _permissions )) ? ShouldExplain : NotDetermined) );
	}
	
	
	public boolean hasAccess()
	{
		return _auth.hasPermissions( _permissions );
	}
	
	public boolean requestAccess()
	{
		return _auth.requestPermissions( _permissions );
	}
	
	
	
	private Authorisation	_auth;
	private String[]		_permissions;
	
 	public static final String NotDetermined 	= "not_determined";
	public static final String ShouldExplain	= "should_explain";
	public static final String Authorised		= "authorised";

}
