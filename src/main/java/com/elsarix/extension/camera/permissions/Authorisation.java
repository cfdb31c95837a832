package com.elsarix.extension.camera.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.elsarix.extension.camera.util.FREUtils;
import com.elsarix.extension.camera.util.IEventDispatcher;

/**
 * Checks runtime permissions and requests them through AuthorisationActivity, which reports the
 * outcome as an authorisation:changed event.
 */
public class Authorisation
{
	private Activity _activity;


	public Authorisation( Activity activity, IEventDispatcher dispatcher )
	{
		_activity = activity;
	}


	/**
	 * @return true when every permission is granted
	 */
	public boolean hasPermissions( String[] permissions )
	{
		// An empty array counts as granted.
		for (String permission : permissions)
		{
			if (ActivityCompat.checkSelfPermission( _activity, permission ) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}


	/**
	 * @return true when the platform asks for a rationale for any of the permissions
	 */
	public boolean shouldExplainPermissions( String[] permissions )
	{
		// An empty array never asks for a rationale.
		for (String permission : permissions)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale( _activity, permission ))
				return true;
		}
		return false;
	}


	/**
	 * Starts AuthorisationActivity to request the permissions.
	 *
	 * @return true when the activity was started
	 */
	public boolean requestPermissions( String[] permissions )
	{
		try
		{
			Intent intent = new Intent( _activity, AuthorisationActivity.class );
			intent.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );
			// true means only that the activity started; the outcome arrives later as
			// authorisation:changed.
			_activity.startActivity( intent );
			return true;
		}
		catch (Exception e)
		{
			// Failing to start the activity is logged and answered with false.
			FREUtils.handleException( e );
		}
		return false;
	}
}
