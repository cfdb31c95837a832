/*
 * Tests still capture: captureImage returns at once, the result arrives as status events that
 * awaitEvent waits for, and getCapturedImage then copies the picture into bitmap data a single
 * time. Other tests cover the orientation read from the picture's EXIF, saving into the public
 * Pictures directory, the error when storage is unmounted, and waiting for focus until the
 * autofocus callback fires or 5 s pass on the main looper.
 */
package com.elsarix.extension.camera.device;

import static com.elsarix.extension.camera.example.CameraExample.awaitEvent;
import static com.elsarix.extension.camera.example.CameraExample.call;
import static com.elsarix.extension.camera.example.CameraExample.initialiseOptions;
import static com.elsarix.extension.camera.example.CameraExample.jpeg;
import static com.elsarix.extension.camera.example.CameraExample.newContext;
import static com.elsarix.extension.camera.example.CameraExample.setUpDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.shadows.ShadowPictureCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith( RobolectricTestRunner.class )
public class ImageCaptureTest
{
	private CameraContext context;

	@Before
	public void setUp()
	{
		setUpDevice();
		context = newContext();
	}

	/** captureImage's arguments, in the order the runtime passes them. */
	private boolean capture( boolean saveToCameraRoll, boolean waitForFocus ) throws Exception
	{
		// The album name is always "album" here.
		return call( context, "captureImage", FREObject.newObject( saveToCameraRoll ), FREObject.newObject( "album" ), FREObject.newObject( waitForFocus ) ).getAsBool();
	}

	private boolean hasEvent( String code )
	{
		// Scans only the events recorded so far and does not wait, unlike awaitEvent.
		return context.getStatusEvents().stream().anyMatch( e -> e[0].equals( code ) );
	}

	@Test
	public void captureImageFillsTheBitmapData() throws Exception
	{
		// captureImage is refused until a camera is open.
		assertFalse( capture( false, false ) );
		call( context, "initialise", initialiseOptions( false ) );
		FREBitmapData bitmapData = FREBitmapData.newBitmapData( 32, 24 );
		// Nothing has been captured yet, so there is no picture to hand over.
		assertFalse( call( context, "getCapturedImage", bitmapData ).getAsBool() );

		assertTrue( capture( false, false ) );
		// The completion event carries an empty payload.
		assertEquals( "", awaitEvent( context, "image:capture:complete" ) );
		assertEquals( 1280, call( context, "getCapturedImageWidth" ).getAsInt() );
		assertEquals( 960, call( context, "getCapturedImageHeight" ).getAsInt() );
		// This picture has no EXIF rotation, so the orientation is 0.
		assertEquals( 0, call( context, "getCapturedImageOrientation" ).getAsInt() );

		assertTrue( call( context, "getCapturedImage", bitmapData ).getAsBool() );
		bitmapData.acquire();
		// (12 × 32 + 16) × 4 = 1600 is the byte offset of the pixel at row 12, column 16, the
		// centre of the 32 × 24 bitmap. The colour is checked within a tolerance because JPEG is
		// lossy.
		int argb = bitmapData.getBits().getInt( (12 * 32 + 16) * 4 );
		assertTrue( Color.red( argb ) > 240 && Color.green( argb ) < 16 && Color.blue( argb ) < 16 && Color.alpha( argb ) == 255 );
		bitmapData.release();
		// The picture is handed over once.
		assertFalse( call( context, "getCapturedImage", bitmapData ).getAsBool() );
	}

	@Test
	public void orientationComesFromThePicturesExif() throws Exception
	{
		File file = File.createTempFile( "picture", ".jpg" );
		Files.write( file.toPath(), jpeg( 64, 48, Color.BLUE ) );
		ExifInterface exif = new ExifInterface( file.getPath() );
		// Writes a 270 degree rotation into the JPEG's EXIF.
		exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( ExifInterface.ORIENTATION_ROTATE_270 ) );
		exif.saveAttributes();
		// The shadow camera's next capture returns these bytes.
		ShadowPictureCamera.setPicture( Files.readAllBytes( file.toPath() ) );

		call( context, "initialise", initialiseOptions( false ) );
		capture( false, false );
		awaitEvent( context, "image:capture:complete" );
		assertEquals( 270, call( context, "getCapturedImageOrientation" ).getAsInt() );
	}

	@Test
	public void savingToTheCameraRollWritesThePictureUnderPictures() throws Exception
	{
		call( context, "initialise", initialiseOptions( false ) );
		capture( true, false );
		// The save event's payload is the path of the written file.
		String path = awaitEvent( context, "image:save:complete" );
		File pictures = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
		assertEquals( pictures, new File( path ).getParentFile() );
		// The file bytes equal jpeg(64, 48, Color.RED) exactly.
		assertArrayEquals( jpeg( 64, 48, Color.RED ), Files.readAllBytes( new File( path ).toPath() ) );
	}

	@Test
	public void savingWithoutStorageSendsAnError() throws Exception
	{
		// Marks external storage as unmounted before the capture.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_UNMOUNTED );
		call( context, "initialise", initialiseOptions( false ) );
		capture( true, false );
		assertEquals( "Cannot write to storage", awaitEvent( context, "image:save:error" ) );
	}

	@Test
	public void waitingForFocusCapturesOnTheFocusCallbackOrAfterFiveSeconds() throws Exception
	{
		call( context, "initialise", initialiseOptions( false ) );
		// Focus mode auto is set so the capture waits for focus.
		call( context, "setFocusMode", FREObject.newObject( "focus:mode:auto" ) );

		assertTrue( capture( false, true ) );
		// The capture is accepted and focusing starts, but no picture is taken until the callback
		// fires.
		assertTrue( hasEvent( "camera:focus:start" ) );
		assertFalse( hasEvent( "image:capture:complete" ) );
		// A successful autofocus callback completes the focus and the capture together.
		shadowOf( context.getCameraDevice().getCamera() ).invokeAutoFocusCallback( true, context.getCameraDevice().getCamera() );
		assertTrue( hasEvent( "camera:focus:complete" ) );
		assertTrue( hasEvent( "image:capture:complete" ) );

		call( context, "setFocusMode", FREObject.newObject( "focus:mode:auto" ) );
		// Collecting the first picture makes getPicture null again before the timed capture.
		call( context, "getCapturedImage", FREBitmapData.newBitmapData( 1, 1 ) );
		capture( false, true );
		// At 4900 ms on the main looper nothing has been captured; 100 ms later, at the 5 s mark,
		// the picture exists even though focus never reported.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 4900 ) );
		assertNull( context.getCameraDevice().getPicture() );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
		assertTrue( context.getCameraDevice().getPicture() != null );
	}
}
