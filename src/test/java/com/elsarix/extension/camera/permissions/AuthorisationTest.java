/*
 * Tests the permission functions. authorisationStatus and hasAccess follow three permissions on
 * the shadow application. requestAccess starts AuthorisationActivity, which asks for those
 * permissions with request code 11. On the result the activity finishes and posts an
 * authorisation:changed event whose JSON carries the status.
 */
package com.elsarix.extension.camera.permissions;

import static com.elsarix.extension.camera.example.CameraExample.call;
import static com.elsarix.extension.camera.example.CameraExample.newContext;
import static com.elsarix.extension.camera.example.CameraExample.setUpDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.elsarix.extension.camera.CameraContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith( RobolectricTestRunner.class )
public class AuthorisationTest
{
	/**
	 * The order matters: it must equal the requested array, and the grant results below are
	 * matched to it by position.
	 */
	private static final String[] PERMISSIONS = {
		"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.FLASHLIGHT" };
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

	private CameraContext context;

	@Before
	public void setUp()
	{
		setUpDevice();
		context = newContext();
		// The licence check is passed here by the test itself.
		context.v = true;
	}

	private String status() throws Exception
	{
		return call( context, "authorisationStatus" ).getAsString();
	}

	/** The activity requestAccess started, built from its intent, with the request it made on start. */
	private AuthorisationActivity startedActivity() throws Exception
	{
		assertTrue( call( context, "requestAccess" ).getAsBool() );
		// The intent that requestAccess started from the context's activity.
		Intent intent = shadowOf( context.getActivity() ).getNextStartedActivity();
		assertEquals( AuthorisationActivity.class.getName(), intent.getComponent().getClassName() );
		// setup runs the activity's lifecycle so that its permission request is recorded.
		AuthorisationActivity activity = Robolectric.buildActivity( AuthorisationActivity.class, intent ).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
		assertArrayEquals( PERMISSIONS, request.requestedPermissions );
		assertEquals( 11, request.requestCode );
		return activity;
	}

	private String resultStatus( int... grantResults ) throws Exception
	{
		AuthorisationActivity activity = startedActivity();
		// The grant results are handed to the activity directly, in PERMISSIONS order.
		activity.onRequestPermissionsResult( 11, PERMISSIONS, grantResults );
		assertTrue( activity.isFinishing() );
		// The outcome is read from the last status event.
		String[] event = context.getStatusEvents().get( context.getStatusEvents().size() - 1 );
		assertEquals( "authorisation:changed", event[0] );
		return event[1];
	}

	@Test
	public void requestAccessAsksForThePermissionsAndReportsTheOutcome() throws Exception
	{
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( PERMISSIONS );
		// With all three granted the status is "authorised".
		assertEquals( "{\"status\":\"authorised\"}", resultStatus( GRANTED, GRANTED, GRANTED ) );
	}

	@Test
	public void deniedOutranksShouldExplain() throws Exception
	{
		// Only the storage permission reports that a rationale should be shown.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setShouldShowRequestPermissionRationale( PERMISSIONS[1], true );
		// A single refusal that has a rationale gives "should_explain".
		assertEquals( "{\"status\":\"should_explain\"}", resultStatus( GRANTED, DENIED, GRANTED ) );
		// A refusal without a rationale, here the camera permission, gives "denied" even alongside
		// the one that would explain; the same holds with flashlight refused in the next line.
		assertEquals( "{\"status\":\"denied\"}", resultStatus( DENIED, DENIED, GRANTED ) );
		assertEquals( "{\"status\":\"denied\"}", resultStatus( GRANTED, DENIED, DENIED ) );
	}

	@Test
	public void statusAndAccessFollowThePermissions() throws Exception
	{
		// With nothing granted and no rationale the status is "not_determined", and there is no
		// access.
		assertEquals( "not_determined", status() );
		assertFalse( call( context, "hasAccess" ).getAsBool() );

		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setShouldShowRequestPermissionRationale( PERMISSIONS[0], true );
		// A rationale for the camera permission alone changes the status.
		assertEquals( "should_explain", status() );

		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( PERMISSIONS[0], PERMISSIONS[1] );
		// Two of the three permissions are not enough for access; all three are.
		assertFalse( call( context, "hasAccess" ).getAsBool() );
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( PERMISSIONS[2] );
		assertTrue( call( context, "hasAccess" ).getAsBool() );
		assertEquals( "authorised", status() );
	}
}
