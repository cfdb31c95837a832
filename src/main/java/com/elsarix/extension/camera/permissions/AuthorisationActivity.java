/*
 * Runs a runtime permission request and reports the outcome as an event. onCreate reads the
 * permission names from the launching intent and takes CameraExtension.context as the dispatcher.
 * onStart asks for the permissions under request code 11. onRequestPermissionsResult folds the
 * answers into one status, dispatches it and finishes the activity.
 */
package com.elsarix.extension.camera.permissions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.permissions.events.AuthorisationEvent;
import com.elsarix.extension.camera.util.FREUtils;
import com.elsarix.extension.camera.util.IEventDispatcher;

public class AuthorisationActivity 
	extends Activity
{
	
	public static final String EXTRA_PERMISSIONS		= "extra_permissions";

	
	private static final int	PERMISSIONS_REQUEST		= 11;
	
	private static final String TAG = AuthorisationActivity.class.getSimpleName();
	
	private String[]			_permissions;
	private IEventDispatcher	_dispatcher;
    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The intent must carry EXTRA_PERMISSIONS; when it has no extras bundle, getExtras()
		// returns null and this line throws.
		_permissions = getIntent().getExtras().getStringArray( EXTRA_PERMISSIONS );
		_dispatcher = CameraExtension.context;
	}
	

	/**
	 * Combines the results of the permission request into a single status,
	 * dispatches it and closes this activity.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) 
	{
		FREUtils.log(TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "");
		String status = "authorised";
		
		for (int i = 0; i < permissions.length; i++) 
		{
			FREUtils.log(TAG, "%s=%d", permissions[i], grantResults[i]);
			if (grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED)
			{
				// Once any permission is denied without a rationale, the status stays denied. For
				// example, denied-with-rationale followed by denied-without gives denied, and the
				// reverse order also gives denied because the first denial blocks should_explain.
				if ( !status.equals("denied") && ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i] ) )
				{
					status = "should_explain";
				}
				else
				{
					status = "denied";
				}
			}
		}    
		
		// Results for any other request code, or with no dispatcher, are not dispatched, but the
		// activity still finishes.
		if ( PERMISSIONS_REQUEST == requestCode && _dispatcher != null )
		{
			_dispatcher.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent( status ) );
		}

		finish();
	}
	
	
	
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityCompat.requestPermissions( this, _permissions, PERMISSIONS_REQUEST );
	}
    
}
