/*
 * Tests video recording in two ways. With the frame buffer on, preview frames fed in by hand are
 * encoded to the output file, which is read back with FFmpegFrameGrabber. With it off, recording
 * goes through a MediaRecorder. setUp registers a high-quality camcorder profile for camera 0,
 * sets the context's licence flag and picks a fresh temporary output path. The tests cover the
 * output size and cropping, the camera-roll copy, cleanup after a failed start or stop, and when
 * start and stop are refused.
 */
package com.elsarix.extension.camera.functions.record;

import static com.elsarix.extension.camera.example.CameraExample.awaitEvent;
import static com.elsarix.extension.camera.example.CameraExample.call;
import static com.elsarix.extension.camera.example.CameraExample.initialiseOptions;
import static com.elsarix.extension.camera.example.CameraExample.newContext;
import static com.elsarix.extension.camera.example.CameraExample.nv21;
import static com.elsarix.extension.camera.example.CameraExample.setUpDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;

import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class VideoRecordingTest
{
	private CameraContext context;
	/**
	 * Lies in a new temporary directory for each test, and can be repointed before calling start.
	 */
	private File output;
	/**
	 * The default 240x320 request; a test may change it before recordFrames.
	 */
	private int width = 240;
	private int height = 320;

	@Before
	public void setUp() throws Exception
	{
		setUpDevice();
		// Camera 0 gets a QUALITY_HIGH profile: MPEG-4 with H.264 at 640x480, 30 fps and 2 Mbit/s,
		// plus AAC audio at 128 kbit/s and 44.1 kHz mono.
		ShadowCamcorderProfile.addProfile( 0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
				MediaRecorder.AudioEncoder.AAC, 128000, 44100, 1 ) );
		context = newContext();
		// The licence check is passed here by the test itself.
		context.v = true;
		output = new File( Files.createTempDirectory( "recording" ).toFile(), "video.mp4" );
	}

	private boolean start( boolean saveToCameraRoll ) throws Exception
	{
		FREObject options = FREObject.newObject( "Object", null );
		options.setProperty( "width", FREObject.newObject( width ) );
		options.setProperty( "height", FREObject.newObject( height ) );
		options.setProperty( "format", FREObject.newObject( "mp4" ) );
		options.setProperty( "saveToCameraRoll", FREObject.newObject( saveToCameraRoll ) );
		// The output path goes first, then the options object with the size, format and
		// camera-roll flag.
		return call( context, "startRecordingVideo", FREObject.newObject( output.getPath() ), options ).getAsBool();
	}

	private boolean ask( String key ) throws Exception
	{
		return call( context, key ).getAsBool();
	}

	/** Records 15 preview frames through the frame buffer, then stops. */
	private void recordFrames() throws Exception
	{
		call( context, "initialise", initialiseOptions( true ) );
		assertTrue( start( false ) );
		// The started event carries an empty payload.
		assertEquals( "", awaitEvent( context, "video:record:started" ) );
		assertTrue( ask( "isRecordingVideo" ) );
		for (int i = 0; i < 15; i++)
		{
			// The luma rises by 10 each frame, from 41 to 181, so no two frames are the same.
			shadowOf( context.getCameraDevice().getCamera() ).invokePreviewCallback( nv21( 41 + 10 * i, 240, 110 ) );
			// The 33 ms pause paces the frames at about 30 per second.
			Thread.sleep( 33 );
		}
		assertTrue( ask( "stopRecordingVideo" ) );
		assertFalse( ask( "isRecordingVideo" ) );
	}

	private static List<String> temporaryVideos()
	{
		// Lists the names in java.io.tmpdir that look like a temporary recording, "video*.mp4".
		return Arrays.asList( new File( System.getProperty( "java.io.tmpdir" ) ).list( ( dir, name ) -> name.startsWith( "video" ) && name.endsWith( ".mp4" ) ) );
	}

	@Test
	public void framesAreRecordedAtTheRequestedSize() throws Exception
	{
		List<String> before = temporaryVideos();
		recordFrames();
		assertEquals( "", awaitEvent( context, "video:record:complete" ) );
		// The list is unchanged, so recording leaves no temporary video behind in java.io.tmpdir.
		assertEquals( before, temporaryVideos() );

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber( output );
		grabber.start();
		assertEquals( 240, grabber.getImageWidth() );
		// The file has the requested portrait size, not the camera profile's 640x480.
		assertEquals( 320, grabber.getImageHeight() );
		assertTrue( grabber.getLengthInVideoFrames() > 0 );
		grabber.release();
	}

	@Test
	public void aSizeThatScalesUnevenlyIsCropped() throws Exception
	{
		// An odd size is requested; only the width and that some frames were written are checked.
		width = 246;
		height = 328;
		recordFrames();
		assertEquals( "", awaitEvent( context, "video:record:complete" ) );

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber( output );
		grabber.start();
		assertEquals( 246, grabber.getImageWidth() );
		assertTrue( grabber.getLengthInVideoFrames() > 0 );
		grabber.release();
	}

	@Test
	public void savingToTheCameraRollCopiesTheVideoUnderMovies() throws Exception
	{
		call( context, "initialise", initialiseOptions( true ) );
		start( true );
		// One frame is enough to give the file some content before stopping.
		shadowOf( context.getCameraDevice().getCamera() ).invokePreviewCallback( nv21( 120, 128, 128 ) );
		ask( "stopRecordingVideo" );
		assertEquals( "", awaitEvent( context, "video:savetocameraroll" ) );

		File[] movies = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES ).listFiles();
		// Exactly one file appears under Movies, and it is byte for byte equal to the output.
		assertEquals( 1, movies.length );
		assertArrayEquals( Files.readAllBytes( output.toPath() ), Files.readAllBytes( movies[0].toPath() ) );
	}

	@Test
	public void theMediaRecorderRecordsWithoutTheFrameBuffer() throws Exception
	{
		// Without the frame buffer, start and stop go through the media recorder and both answer
		// true.
		call( context, "initialise", initialiseOptions( false ) );
		assertTrue( start( false ) );
		assertTrue( ask( "isRecordingVideo" ) );
		assertTrue( ask( "stopRecordingVideo" ) );
		assertFalse( ask( "isRecordingVideo" ) );
	}

	/**
	 * A media recorder as on a device: prepare opens the output file, and stop fails when no data was
	 * captured, which under Robolectric is always.
	 */
	@Implements( MediaRecorder.class )
	public static class ShadowDeviceMediaRecorder extends ShadowMediaRecorder
	{
		@Implementation
		protected void prepare()
		{
			try
			{
				// Creating the file fails when its folder does not exist; the IOException is
				// rethrown unchecked so that prepare fails.
				new FileOutputStream( getOutputPath() ).close();
			}
			catch (IOException e)
			{
				throw new RuntimeException( e );
			}
			super.prepare();
		}

		@Implementation
		protected void stop()
		{
			// Every stop throws.
			throw new RuntimeException( "stop failed" );
		}
	}

	@Test
	@Config( shadows = ShadowDeviceMediaRecorder.class )
	public void aFailedStartOrStopLeavesNothingRecording() throws Exception
	{
		call( context, "initialise", initialiseOptions( false ) );
		File folder = output.getParentFile();
		// This path is in a folder that does not exist, so prepare fails.
		output = new File( new File( folder, "missing" ), "video.mp4" );
		assertFalse( start( false ) );
		assertFalse( ask( "isRecordingVideo" ) );
		// After the failed start the camera is locked again.
		assertTrue( shadowOf( context.getCameraDevice().getCamera() ).isLocked() );

		output = new File( folder, "video.mp4" );
		assertTrue( start( false ) );
		// The failed stop answers false and reports video:error as the last event, and afterwards
		// recording is off.
		assertFalse( ask( "stopRecordingVideo" ) );
		assertEquals( "video:error", context.getStatusEvents().get( context.getStatusEvents().size() - 1 )[0] );
		assertFalse( ask( "isRecordingVideo" ) );
		assertTrue( shadowOf( context.getCameraDevice().getCamera() ).isLocked() );
		// Recording can start again after the failed stop.
		assertTrue( start( false ) );
	}

	@Test
	public void startIsRefusedBeforeInitialiseAndWhileRecording() throws Exception
	{
		// Before initialise, both start and stop are refused.
		assertFalse( start( false ) );
		assertFalse( ask( "stopRecordingVideo" ) );

		call( context, "initialise", initialiseOptions( true ) );
		assertTrue( start( false ) );
		// A second start while recording is refused, and a second stop after the first is refused
		// too.
		assertFalse( start( false ) );
		assertTrue( ask( "stopRecordingVideo" ) );
		assertFalse( ask( "stopRecordingVideo" ) );
	}
}
