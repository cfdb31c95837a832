/*
 * Drives the extension by function key under Robolectric on the one back camera that CameraExample
 * sets up, checking the version strings, that isSupported follows the camera feature, and that a
 * rejected licence keeps the gated functions answering false or unknown.
 */
package com.elsarix.extension.camera;

import static com.elsarix.extension.camera.example.CameraExample.call;
import static com.elsarix.extension.camera.example.CameraExample.initialiseOptions;
import static com.elsarix.extension.camera.example.CameraExample.newContext;
import static com.elsarix.extension.camera.example.CameraExample.setUpDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class CameraExtensionTest
{
	private CameraContext context;

	/**
	 * Runs before each test, so every test starts from a freshly configured device and a new
	 * context.
	 */
	@Before
	public void setUp()
	{
		setUpDevice();
		context = newContext();
	}

	@Test
	public void versionAndImplementation() throws Exception
	{
		assertEquals( "3.9", call( context, "version" ).getAsString() );
		assertEquals( "Android", call( context, "implementation" ).getAsString() );
	}

	@Test
	public void isSupportedFollowsTheCameraFeature() throws Exception
	{
		assertEquals( true, call( context, "isSupported" ).getAsBool() );

		// Clearing the feature on the same context flips the answer, so the test expects
		// isSupported to read the feature on each call.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, false );
		assertEquals( false, call( context, "isSupported" ).getAsBool() );
	}

	@Test
	public void anInvalidLicenceLeavesTheGatedFunctionsClosed() throws Exception
	{
		// Forty digits and a fixed suffix; vV2 must reject it and leave the context's v flag
		// false.
		String licence = "0123456789012345678901234567890123456789" + "c3xjb20uZXhhbXBsZXwx";
		assertEquals( false, call( context, "vV2", FREObject.newObject( licence ), FREObject.newObject( 1 ) ).getAsBool() );
		assertFalse( context.v );

		// Initialise still runs, here without a frame buffer, and each function after it must
		// answer unknown or false.
		call( context, "initialise", initialiseOptions( false ) );
		assertEquals( "unknown", call( context, "authorisationStatus" ).getAsString() );
		assertEquals( false, call( context, "hasAccess" ).getAsBool() );
		assertEquals( false, call( context, "requestAccess" ).getAsBool() );
		assertEquals( false, call( context, "isRecordingVideoSupported" ).getAsBool() );
		assertEquals( false, call( context, "isRecordingVideo" ).getAsBool() );
		assertEquals( false, call( context, "stopRecordingVideo" ).getAsBool() );
		FREObject options = FREObject.newObject( "Object", null );
		assertEquals( false, call( context, "startRecordingVideo", FREObject.newObject( "/tmp/never.mp4" ), options ).getAsBool() );
	}
}
