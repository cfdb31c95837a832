package com.elsarix.extension.camera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.shadows.ShadowPictureCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The start: does the AIR runtime's part under Robolectric. It sets up the device (one back camera),
 * loads the extension, hands its context an Activity and calls the functions by key, printing each
 * answer and then every status event. Run it with: mvn -q test -Dtest=CameraExample
 */
@RunWith( RobolectricTestRunner.class )
public class CameraExample
{
	public static final int		PREVIEW_WIDTH	= 640;
	public static final int		PREVIEW_HEIGHT	= 480;

	/**
	 * The device: one back camera mounted at 90 degrees, with its picture and preview sizes and its
	 * modes; a red JPEG in front of the lens; external storage mounted.
	 */
	public static void setUpDevice()
	{
		// Cleared first so that repeated runs in one process leave index 0 as the only camera.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo( 0, info );

		// The supported values are written through an opened camera. It is then released so that
		// the extension can open the camera itself.
		Camera camera = Camera.open( 0 );
		Camera.Parameters params = camera.getParameters();
		// Sorted by area these are 320x240, 640x480 and 1280x960. So preset:low gives 320x240,
		// preset:medium (index 3 / 2 = 1) gives 640x480, and preset:high gives 1280x960.
		params.set( "picture-size-values", "640x480,1280x960,320x240" );
		params.set( "preview-size-values", "320x240,640x480" );
		params.set( "focus-mode-values", "auto,continuous-picture,fixed" );
		params.set( "flash-mode-values", "off,auto,on,torch" );
		params.set( "whitebalance-values", "auto,daylight" );
		params.set( "auto-whitebalance-lock-supported", "true" );
		params.set( "auto-exposure-lock-supported", "true" );
		camera.setParameters( params );
		camera.release();

		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setSystemFeature( PackageManager.FEATURE_CAMERA_ANY, true );
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		// 64x48, the same size as the BitmapData that run() passes to getCapturedImage.
		ShadowPictureCamera.setPicture( jpeg( 64, 48, Color.RED ) );
	}

	public static byte[] jpeg( int width, int height, int color )
	{
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		bitmap.eraseColor( color );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG is lossy, so the decoded pixels are near the colour but may not equal it exactly.
		bitmap.compress( Bitmap.CompressFormat.JPEG, 95, out );
		return out.toByteArray();
	}

	/** Loads the extension as the runtime does and hands the context the application's Activity. */
	public static CameraContext newContext()
	{
		CameraExtension extension = new CameraExtension();
		extension.initialize();
		CameraContext context = (CameraContext) extension.createContext( "" );
		// setup() takes the activity through create, start and resume, so it has a window for
		// FREUtils.getScreenRotation.
		context.setActivity( Robolectric.buildActivity( Activity.class ).setup().get() );
		return context;
	}

	public static FREObject call( FREContext context, String key, FREObject... args )
	{
		// A key with no function gives null from the map, and the call then throws
		// NullPointerException.
		return context.getFunctions().get( key ).call( context, args );
	}

	/** The options object of initialise: the default camera, a frame buffer of the preview size. */
	public static FREObject initialiseOptions( boolean enableFrameBuffer ) throws Exception
	{
		FREObject cameraMode = FREObject.newObject( "Object", null );
		cameraMode.setProperty( "mode", FREObject.newObject( "preset:high" ) );
		cameraMode.setProperty( "type", FREObject.newObject( "picture" ) );
		cameraMode.setProperty( "width", FREObject.newObject( 0 ) );
		cameraMode.setProperty( "height", FREObject.newObject( 0 ) );

		FREObject options = FREObject.newObject( "Object", null );
		options.setProperty( "deviceId", FREObject.newObject( "" ) );
		options.setProperty( "presetMode", FREObject.newObject( "" ) );
		options.setProperty( "enableFrameBuffer", FREObject.newObject( enableFrameBuffer ) );
		options.setProperty( "prepareForCapture", FREObject.newObject( true ) );
		options.setProperty( "frameBufferWidth", FREObject.newObject( PREVIEW_WIDTH ) );
		options.setProperty( "frameBufferHeight", FREObject.newObject( PREVIEW_HEIGHT ) );
		options.setProperty( "cameraMode", cameraMode );
		return options;
	}

	/** An NV21 frame at the preview size, every pixel of the one Y, U and V. */
	public static byte[] nv21( int y, int u, int v )
	{
		// Y plane plus half as much interleaved chroma: 640 * 480 = 307200 bytes, plus 153600,
		// giving 460800.
		byte[] frame = new byte[ PREVIEW_WIDTH * PREVIEW_HEIGHT * 3 / 2 ];
		Arrays.fill( frame, 0, PREVIEW_WIDTH * PREVIEW_HEIGHT, (byte) y );
		for (int i = PREVIEW_WIDTH * PREVIEW_HEIGHT; i < frame.length; i += 2)
		{
			// V before U, the NV21 order that ImageConversion reads.
			frame[ i ] = (byte) v;
			frame[ i + 1 ] = (byte) u;
		}
		return frame;
	}

	/** The lens delivers the frame until the extension has converted one (at most 2 s). */
	public static void deliverPreviewFrames( CameraContext context, byte[] nv21 ) throws InterruptedException
	{
		// Up to 100 tries 20 ms apart, about 2 s. It stops at the first camera:video:frame event.
		for (int i = 0; i < 100 && context.getStatusEvents().stream().noneMatch( e -> e[0].equals( "camera:video:frame" ) ); i++)
		{
			shadowOf( context.getCameraDevice().getCamera() ).invokePreviewCallback( nv21 );
			Thread.sleep( 20 );
		}
	}

	/**
	 * Runs the application's main looper, where background work reports back, until the context has
	 * dispatched an event with the code (at most 20 s).
	 *
	 * @return The event's level, or null
	 */
	public static String awaitEvent( FREContext context, String code ) throws InterruptedException
	{
		// 400 rounds of 50 ms is about 20 s. idle() runs whatever has been posted to the main
		// looper so far.
		for (int i = 0; i < 400; i++)
		{
			shadowOf( Looper.getMainLooper() ).idle();
			for (String[] event : context.getStatusEvents())
			{
				if (event[0].equals( code )) return event[1];
			}
			Thread.sleep( 50 );
		}
		return null;
	}

	private static FREObject print( String key, FREObject answer )
	{
		System.out.println( key + " -> " + answer );
		return answer;
	}

	@Test
	public void run() throws Exception
	{
		setUpDevice();
		CameraContext context = newContext();

		print( "version", call( context, "version" ) );
		print( "implementation", call( context, "implementation" ) );
		print( "isSupported", call( context, "isSupported" ) );
		print( "getAvailableDevices", call( context, "getAvailableDevices" ) );
		print( "initialise", call( context, "initialise", initialiseOptions( true ) ) );

		// By ImageConversion, Y 81, U 90, V 240 give R 255, G 0 and B 0.
		deliverPreviewFrames( context, nv21( 81, 90, 240 ) );	// red
		FREByteArray frame = FREByteArray.newByteArray();
		print( "getFrameBuffer", call( context, "getFrameBuffer", frame ) );
		frame.acquire();
		// The bytes are B, G, R, A, so a little-endian read yields the ARGB int.
		System.out.println( String.format( "  frame buffer: %d bytes, first pixel: 0x%08x", frame.getLength(), frame.getBytes().order( ByteOrder.LITTLE_ENDIAN ).getInt( 0 ) ) );
		frame.release();

		print( "captureImage", call( context, "captureImage", FREObject.newObject( false ), FREObject.newObject( "" ), FREObject.newObject( false ) ) );
		// The result is not checked; on a timeout the run carries on regardless.
		awaitEvent( context, "image:capture:complete" );
		FREBitmapData picture = FREBitmapData.newBitmapData( 64, 48 );
		print( "getCapturedImage", call( context, "getCapturedImage", picture ) );
		picture.acquire();
		System.out.println( String.format( "  first pixel: 0x%08x", picture.getBits().getInt( 0 ) ) );
		picture.release();

		print( "release", call( context, "release" ) );

		for (String[] event : context.getStatusEvents())
		{
			System.out.println( "event " + event[0] + " " + event[1] );
		}
	}
}
