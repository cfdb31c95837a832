/*
 * Robolectric tests that drive the camera context through its named functions and check the
 * answers against the shadow cameras' parameters, status events and threads. setUp prepares the
 * default device and then adds a plainer front camera at index 1, so that every test sees two
 * cameras. The helpers turn plain Java values into FREObjects, build mode objects and read
 * parameters back from camera 0. Queries work without an open camera. Setters and captures work
 * only after initialise, and release ends the frame worker thread that preview frames wake.
 */
package com.elsarix.extension.camera.device;

import static com.elsarix.extension.camera.example.CameraExample.PREVIEW_HEIGHT;
import static com.elsarix.extension.camera.example.CameraExample.PREVIEW_WIDTH;
import static com.elsarix.extension.camera.example.CameraExample.call;
import static com.elsarix.extension.camera.example.CameraExample.deliverPreviewFrames;
import static com.elsarix.extension.camera.example.CameraExample.initialiseOptions;
import static com.elsarix.extension.camera.example.CameraExample.newContext;
import static com.elsarix.extension.camera.example.CameraExample.nv21;
import static com.elsarix.extension.camera.example.CameraExample.setUpDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.shadows.ShadowPictureCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith( RobolectricTestRunner.class )
public class CameraDeviceTest
{
	/**
	 * A fresh context from newContext for each test; every call goes through it, and its status
	 * event list is read back by the assertions.
	 */
	private CameraContext context;

	@Before
	public void setUp()
	{
		setUpDevice();
		// A second, plainer camera: front facing, one picture size, no flash, fixed focus, no locks.
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Index 1 is front facing, while camera 0 reports 90 and "back" in
		// availableDevicesDescribeEachCamera.
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = 270;
		ShadowCamera.addCameraInfo( 1, info );
		// The camera is opened only to write its parameters and is released at once.
		Camera camera = Camera.open( 1 );
		Camera.Parameters params = camera.getParameters();
		// With one listed picture size, getModes for this camera returns a single entry (see
		// indexMinusOneAsksTheOpenCameraAnIndexItsOwnCamera).
		params.set( "picture-size-values", "800x600" );
		params.set( "flash-mode-values", "off" );
		params.set( "focus-mode-values", "fixed" );
		camera.setParameters( params );
		camera.release();

		// The context is created after both cameras are registered, so getAvailableDevices reports
		// 2.
		context = newContext();
	}

	/**
	 * Converts each argument by its runtime type: an FREObject passes through, a String or Double
	 * is wrapped, and anything else is cast to Integer, so a Boolean argument would throw
	 * ClassCastException.
	 */
	private FREObject call1( String key, Object... args ) throws Exception
	{
		FREObject[] objects = new FREObject[ args.length ];
		for (int i = 0; i < args.length; i++)
		{
			Object a = args[i];
			objects[i] = a instanceof FREObject ? (FREObject) a
					: a instanceof String ? FREObject.newObject( (String) a )
					: a instanceof Double ? FREObject.newObject( (Double) a )
					: FREObject.newObject( (Integer) a );
		}
		return call( context, key, objects );
	}

	private boolean ask( String key, Object... args ) throws Exception
	{
		return call1( key, args ).getAsBool();
	}

	/**
	 * Builds a mode object in the same shape that getModes returns. The type is always "picture",
	 * and preset modes pass 0 for the width and height.
	 */
	private static FREObject mode( String mode, int width, int height ) throws Exception
	{
		FREObject object = FREObject.newObject( "Object", null );
		object.setProperty( "mode", FREObject.newObject( mode ) );
		object.setProperty( "type", FREObject.newObject( "picture" ) );
		object.setProperty( "width", FREObject.newObject( width ) );
		object.setProperty( "height", FREObject.newObject( height ) );
		return object;
	}

	private String parameter( String key )
	{
		// Reads one key from camera 0's parameters through a new Camera.open(0); the control tests
		// compare this with what the setters wrote.
		return Camera.open( 0 ).getParameters().get( key );
	}

	private String pictureSize() throws Exception
	{
		// Formats the size as "WxH", for example "1280x960", the same form as the picture-size
		// parameter, so the two can be compared directly.
		return call1( "getCapturedImageWidth" ).getAsInt() + "x" + call1( "getCapturedImageHeight" ).getAsInt();
	}

	@Test
	public void availableDevicesDescribeEachCamera() throws Exception
	{
		// Index 0 is the back camera from setUpDevice, with torch and flash; index 1 is the front
		// camera added in setUp.
		FREArray devices = (FREArray) call1( "getAvailableDevices" );
		assertEquals( 2, devices.getLength() );
		FREObject back = devices.getObjectAt( 0 ), front = devices.getObjectAt( 1 );
		assertEquals( "0", back.getProperty( "id" ).getAsString() );
		assertEquals( "unknown", back.getProperty( "name" ).getAsString() );
		assertEquals( "back", back.getProperty( "position" ).getAsString() );
		assertEquals( 90, back.getProperty( "orientation" ).getAsInt() );
		assertTrue( back.getProperty( "hasTorch" ).getAsBool() );
		assertTrue( back.getProperty( "hasFlash" ).getAsBool() );
		assertEquals( "front", front.getProperty( "position" ).getAsString() );
		assertFalse( front.getProperty( "hasTorch" ).getAsBool() );
		assertFalse( front.getProperty( "hasFlash" ).getAsBool() );
	}

	@Test
	public void imageFormatsAreJpeg() throws Exception
	{
		// Only one format is listed, and it is "jpeg".
		FREArray formats = (FREArray) call1( "getAvailableImageFormats" );
		assertEquals( 1, formats.getLength() );
		assertEquals( "jpeg", formats.getObjectAt( 0 ).getAsString() );
	}

	@Test
	public void capabilityQueriesOfTheDefaultCamera() throws Exception
	{
		// No camera is open yet, so an empty device id makes these queries answer for camera 0.
		assertTrue( ask( "isFlashSupported", "" ) );
		assertTrue( ask( "isTorchSupported", "" ) );
		assertTrue( ask( "isFocusSupported", "focus:mode:continuous", "" ) );
		assertTrue( ask( "isExposureSupported", "exposure:mode:locked", "" ) );
		assertTrue( ask( "isExposureSupported", "exposure:mode:auto", "" ) );
		assertTrue( ask( "isWhiteBalanceSupported", "white:balance:mode:locked", "" ) );
		assertTrue( ask( "isWhiteBalanceSupported", "white:balance:mode:auto", "" ) );
	}

	@Test
	public void unsupportedValuesAnswerFalse() throws Exception
	{
		// Id "1" is the front camera from setUp, which has no flash, only fixed focus and no
		// locks, so each of these answers false.
		assertFalse( ask( "isFlashSupported", "1" ) );
		assertFalse( ask( "isTorchSupported", "1" ) );
		assertFalse( ask( "isFocusSupported", "focus:mode:auto", "1" ) );
		assertFalse( ask( "isExposureSupported", "exposure:mode:locked", "1" ) );
		// Manual exposure is refused even on camera 0.
		assertFalse( ask( "isExposureSupported", "exposure:mode:manual", "0" ) );
		assertFalse( ask( "isWhiteBalanceSupported", "white:balance:mode:locked", "1" ) );
		assertFalse( ask( "isWhiteBalanceSupported", "white:balance:mode:unknown", "0" ) );
		// Camera 0 does not list 800x600, and "preset:huge" is not a preset that the code accepts.
		assertFalse( ask( "isModeSupported", mode( "custom", 800, 600 ), "0" ) );
		assertFalse( ask( "isModeSupported", mode( "preset:huge", 0, 0 ), "0" ) );

		// The controls act on the open camera only, and only with values it supports.
		assertFalse( ask( "setFlashMode", "on" ) );
		call1( "initialise", initialiseOptions( false ) );
		// With camera 0 open, red-eye flash, an unknown focus mode and manual exposure are all
		// refused.
		assertFalse( ask( "setFlashMode", "red-eye" ) );
		assertFalse( ask( "setFocusMode", "focus:mode:unknown" ) );	// continuous video
		assertFalse( ask( "setExposureMode", "exposure:mode:manual" ) );
		assertFalse( ask( "setMode", mode( "preset:huge", 0, 0 ) ) );
		// The refused setters leave flash-mode at its starting value, "auto".
		assertEquals( "auto", parameter( "flash-mode" ) );
	}

	@Test
	public void indexMinusOneAsksTheOpenCameraAnIndexItsOwnCamera() throws Exception
	{
		FREObject options = initialiseOptions( false );
		// Opens the front camera instead of the default one.
		options.setProperty( "deviceId", FREObject.newObject( "1" ) );
		assertTrue( call1( "initialise", options ).getAsBool() );

		// The empty id now answers for the open front camera, while "0" still answers for camera
		// 0.
		assertFalse( ask( "isFlashSupported", "" ) );
		assertTrue( ask( "isFlashSupported", "0" ) );
		// One mode for the front camera, three for camera 0.
		assertEquals( 1, ((FREArray) call1( "getModes", "" )).getLength() );
		assertEquals( 3, ((FREArray) call1( "getModes", "0" )).getLength() );
	}

	@Test
	public void modesListTheCamerasPictureSizes() throws Exception
	{
		FREArray modes = (FREArray) call1( "getModes", "" );
		// These are camera 0's three picture sizes; the first is 640x480, so the list keeps the
		// order the camera reports.
		assertEquals( 3, modes.getLength() );
		FREObject first = modes.getObjectAt( 0 );
		assertEquals( "custom", first.getProperty( "mode" ).getAsString() );
		assertEquals( "picture", first.getProperty( "type" ).getAsString() );
		assertEquals( 640, first.getProperty( "width" ).getAsInt() );
		assertEquals( 480, first.getProperty( "height" ).getAsInt() );

		// A custom mode matches only an exact size: 1280x960 is listed, and 800x600 under preset,
		// on camera 0, is not.
		assertTrue( ask( "isModeSupported", mode( "custom", 1280, 960 ), "" ) );
		assertTrue( ask( "isModeSupported", mode( "preset:320x240", 0, 0 ), "" ) );
		assertFalse( ask( "isModeSupported", mode( "preset:800x600", 0, 0 ), "" ) );
		// A named preset is accepted even though it is not a size.
		assertTrue( ask( "isModeSupported", mode( "preset:medium", 0, 0 ), "" ) );
	}

	@Test
	public void setModeChoosesTheNearestOrPresetPictureSize() throws Exception
	{
		// setMode is refused until a camera is open.
		assertFalse( ask( "setMode", mode( "preset:low", 0, 0 ) ) );
		call1( "initialise", initialiseOptions( false ) );
		// Once initialised, the picture size starts at 1280x960.
		assertEquals( "1280x960", pictureSize() );

		assertTrue( ask( "setMode", mode( "preset:low", 0, 0 ) ) );
		// low, medium and photo give 320x240, 640x480 and 1280x960, the smallest, middle and
		// largest of camera 0's sizes.
		assertEquals( "320x240", pictureSize() );
		assertEquals( "320x240", parameter( "picture-size" ) );
		assertTrue( ask( "setMode", mode( "preset:medium", 0, 0 ) ) );
		assertEquals( "640x480", pictureSize() );
		assertTrue( ask( "setMode", mode( "preset:photo", 0, 0 ) ) );
		assertEquals( "1280x960", pictureSize() );
		// An unlisted size picks the nearest by |dw| + |dh|: 280+260 = 540 for 1280x960, 360+220 =
		// 580 for 640x480 and 680+460 = 1140 for 320x240, so 1280x960 wins.
		assertTrue( ask( "setMode", mode( "preset:1000x700", 0, 0 ) ) );
		assertEquals( "1280x960", pictureSize() );
		// |dw| + |dh| is 240 from both 640x480 and 1280x960: the first listed wins.
		assertTrue( ask( "setMode", mode( "custom", 880, 680 ) ) );
		assertEquals( "640x480", pictureSize() );
	}

	@Test
	public void initialiseHonoursACustomModeFromTheRuntime() throws Exception
	{
		FREObject options = initialiseOptions( false );
		// A string that comes from the runtime is never the same object as a constant.
		options.setProperty( "cameraMode", mode( new String( "custom" ), 300, 250 ) );
		assertTrue( call1( "initialise", options ).getAsBool() );
		assertEquals( "320x240", pictureSize() );
	}

	@Test
	public void initialiseAndRelease() throws Exception
	{
		assertTrue( call1( "initialise", initialiseOptions( false ) ).getAsBool() );
		assertTrue( context.initialised );
		// The first release answers true and clears initialised; a second release has nothing to
		// release and answers false.
		assertTrue( ask( "release" ) );
		assertFalse( context.initialised );
		assertFalse( ask( "release" ) );
	}

	/** A camera that stops reporting its parameters once it is broken. */
	@Implements( Camera.class )
	public static class ShadowBrokenCamera extends ShadowPictureCamera
	{
		/**
		 * A static flag, so it reaches whichever shadow instance Robolectric creates. It is reset
		 * in a finally block so it does not carry into later tests.
		 */
		static boolean broken;

		@Implementation
		protected Camera.Parameters getParameters()
		{
			if (broken) throw new RuntimeException( "getParameters failed" );
			return super.getParameters();
		}
	}

	@Test
	@Config( shadows = ShadowBrokenCamera.class )
	public void aCameraThatCantReportItsParametersFailsToInitialise() throws Exception
	{
		// Set before initialise, so initialise's first getParameters call throws.
		ShadowBrokenCamera.broken = true;
		try
		{
			assertFalse( call1( "initialise", initialiseOptions( false ) ).getAsBool() );
			assertFalse( context.initialised );
			// After the failure the device holds no camera.
			assertNull( context.getCameraDevice().getCamera() );
		}
		finally
		{
			ShadowBrokenCamera.broken = false;
		}
	}

	@Test
	public void aCameraThatWontOpenAnswersFalseWithAnError() throws Exception
	{
		FREObject options = initialiseOptions( false );
		// There is no camera 5, so opening it fails.
		options.setProperty( "deviceId", FREObject.newObject( "5" ) );
		assertFalse( call1( "initialise", options ).getAsBool() );
		assertFalse( context.initialised );
		// The failure is reported as the first status event.
		assertEquals( "camera:device:error", context.getStatusEvents().get( 0 )[0] );
		// Capability queries on the unknown id also answer false.
		assertFalse( ask( "isFlashSupported", "5" ) );

		// The default camera of a device with only a front camera.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo( 0, front );
		// With only a front camera registered at index 0, initialise without a deviceId fails.
		assertFalse( call1( "initialise", initialiseOptions( false ) ).getAsBool() );
	}

	@Test
	public void frameBufferHoldsTheConvertedPreviewFrame() throws Exception
	{
		// These options enable the preview frames that fill the frame buffer.
		call1( "initialise", initialiseOptions( true ) );
		// BT.601 red: Y 81, U 90, V 240
		deliverPreviewFrames( context, nv21( 81, 90, 240 ) );
		// The event payload is JSON with the preview size and a frame count of 1 after one
		// delivered frame.
		assertEquals( "{\"width\":640,\"height\":480,\"frame\":1}", context.getStatusEvents().get( 0 )[1] );

		FREByteArray buffer = FREByteArray.newByteArray();
		// A return of 0 means the ByteArray was filled, 4 bytes per pixel for the whole preview.
		assertEquals( 0, call1( "getFrameBuffer", buffer ).getAsInt() );
		assertEquals( PREVIEW_WIDTH * PREVIEW_HEIGHT * 4, buffer.getLength() );
		buffer.acquire();
		ByteBuffer bytes = buffer.getBytes();
		byte[] last = new byte[ 4 ];
		bytes.position( bytes.limit() - 4 );
		bytes.get( last );
		// The red input converts to 0, 0, 255, 255 in the last four bytes, which shows the buffer
		// is filled right to its end.
		assertArrayEquals( new byte[] { 0, 0, (byte) 255, (byte) 255 }, last );
	}

	/** The threads that run the frame worker loop of a camera device. */
	private static Set<Thread> frameWorkers()
	{
		Set<Thread> workers = new HashSet<Thread>();
		// A thread counts as a worker if any frame on its stack is CameraDevice.run; the set keeps
		// each thread once.
		Thread.getAllStackTraces().forEach( ( thread, stack ) -> {
			for (StackTraceElement element : stack)
				if (element.getClassName().equals( CameraDevice.class.getName() ) && element.getMethodName().equals( "run" ))
					workers.add( thread );
		} );
		return workers;
	}

	/** The frame workers started since before, once their number has come down to expected (at most 2 s). */
	private static Set<Thread> frameWorkersSince( Set<Thread> before, int expected ) throws InterruptedException
	{
		Set<Thread> workers = frameWorkers();
		// Workers that existed before the test are removed, so those left over from other tests
		// are not counted.
		workers.removeAll( before );
		// Polls for at most 100 × 20 ms = 2 s and returns whatever remains, so the caller's size
		// assertion reports a timeout as a wrong count.
		for (int i = 0; i < 100 && workers.size() > expected; i++)
		{
			Thread.sleep( 20 );
			workers = frameWorkers();
			workers.removeAll( before );
		}
		return workers;
	}

	@Test
	public void oneFrameWorkerRunsUntilRelease() throws Exception
	{
		Set<Thread> before = frameWorkers();
		call1( "initialise", initialiseOptions( true ) );
		deliverPreviewFrames( context, nv21( 81, 90, 240 ) );
		// Taking a picture restarts the preview.
		call( context, "captureImage", FREObject.newObject( false ), FREObject.newObject( "" ), FREObject.newObject( false ) );
		// The restarted preview must not leave a second worker running.
		assertEquals( 1, frameWorkersSince( before, 1 ).size() );

		assertTrue( ask( "release" ) );
		// Release must end the worker within the 2 s poll.
		assertEquals( 0, frameWorkersSince( before, 0 ).size() );
	}

	@Test
	public void releaseWhileTheFrameWorkerWakesLeavesItUnharmed() throws Exception
	{
		Set<Thread> before = frameWorkers();
		call1( "initialise", initialiseOptions( true ) );
		deliverPreviewFrames( context, nv21( 81, 90, 240 ) );
		// The one worker that this initialise started.
		Thread worker = frameWorkersSince( before, 1 ).iterator().next();
		List<Throwable> failures = new ArrayList<Throwable>();
		// The handler collects anything the worker throws, so the assertion below can see it.
		worker.setUncaughtExceptionHandler( ( thread, e ) -> failures.add( e ) );
		while (worker.getState() != Thread.State.WAITING) Thread.sleep( 5 );

		// The worker is woken by a frame but can't go on until the camera is released.
		CameraDevice device = context.getCameraDevice();
		synchronized (device)
		{
			// The frame is delivered and the camera released while this thread holds the device's
			// monitor.
			shadowOf( device.getCamera() ).invokePreviewCallback( nv21( 81, 90, 240 ) );
			assertTrue( ask( "release" ) );
		}
		// The wait is bounded by 2 s so that a stuck worker cannot hang the test.
		worker.join( 2000 );
		// An empty list means the worker threw nothing after the camera went away.
		assertEquals( new ArrayList<Throwable>(), failures );
	}

	@Test
	public void controlsSetTheOpenCamera() throws Exception
	{
		call1( "initialise", initialiseOptions( false ) );
		assertTrue( ask( "setFlashMode", "torch" ) );
		assertTrue( ask( "setFocusMode", "focus:mode:locked" ) );
		assertTrue( ask( "setWhiteBalanceMode", "white:balance:mode:locked" ) );
		assertTrue( ask( "setExposureMode", "exposure:mode:locked" ) );
		// Points are in 0..1 and are mapped to the camera's -1000..1000 area range with weight
		// 1000.
		assertTrue( ask( "setFocusPointOfInterest", 0.5, 0.5 ) );
		assertTrue( ask( "setExposurePointOfInterest", 0.0, 1.0 ) );

		assertEquals( "torch", parameter( "flash-mode" ) );
		// focus:mode:locked sets the focus-mode parameter to "fixed".
		assertEquals( "fixed", parameter( "focus-mode" ) );
		assertEquals( "true", parameter( "auto-whitebalance-lock" ) );
		assertEquals( "true", parameter( "auto-exposure-lock" ) );
		// 0.5 maps to 0, and the area reaches 50 on each side of it.
		assertEquals( "(-50,-50,50,50,1000)", parameter( "focus-areas" ) );
		// The point (0, 1) maps to the corner (-1000, 1000). The area is clipped to the range
		// rather than moved, so it is only 50 wide here instead of 100.
		assertEquals( "(-1000,950,-950,1000,1000)", parameter( "metering-areas" ) );

		// The continuous white balance and auto exposure modes clear the locks that the locked
		// modes set.
		assertTrue( ask( "setWhiteBalanceMode", "white:balance:mode:continuous" ) );
		assertTrue( ask( "setExposureMode", "exposure:mode:auto" ) );
		assertEquals( "false", parameter( "auto-whitebalance-lock" ) );
		assertEquals( "false", parameter( "auto-exposure-lock" ) );
	}

	@Test
	public void setDeviceAnswersFalse() throws Exception
	{
		// setDevice answers false even for an id that exists.
		assertFalse( ask( "setDevice", "1" ) );
	}
}
