package com.elsarix.extension.camera.device;

import android.hardware.Camera;
import android.view.Surface;

import com.elsarix.extension.camera.tasks.ProcessVideoTask;
import com.elsarix.extension.camera.util.FREUtils;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records the preview frames the camera device hands on into a temporary mp4, each frame stamped with
 * its time since the start. Stopping hands that file to ProcessVideoTask, which writes the requested
 * size and orientation to the requested path.
 */
public class CameraFrameRecorder implements ICameraRecorder
{
	public static final String TAG = CameraFrameRecorder.class.getSimpleName();

	private Camera					_camera;
	private Camera.CameraInfo		_cameraInfo;

	private FFmpegFrameRecorder		_recorder = null;
	private Frame					_frame;
	private long					_startTime;
	private File					_tempFile;

	private String					_path;
	private int						_width;
	private int						_height;
	private boolean					_saveToCameraRoll;


	public CameraFrameRecorder( Camera camera, int cameraIndex )
	{
		this._camera = camera;
		this._cameraInfo = CameraDevice.getCameraInfo( cameraIndex );
	}

	@Override
	public boolean isRecordingVideo()
	{
		// _recorder is assigned last in start and cleared in stop, so it alone marks a recording.
		return (_recorder != null);
	}

	@Override
	public boolean isRecordingVideoSupported()
	{
		return true;
	}

	/**
	 * Records one NV21 preview frame at the camera's preview size.
	 */
	@Override
	public synchronized void onPreviewFrame( byte[] frame, Camera camera )
	{
		// Frames outside a recording are dropped. Being synchronized with start and stop, a frame
		// never meets a half-built or released recorder.
		if (_recorder == null) return;
		// The copy stops at the buffer's capacity, so a longer frame is cut rather than
		// overflowing.
		try
		{
			((ByteBuffer) _frame.image[0].position( 0 )).put( frame, 0, Math.min( frame.length, _frame.image[0].capacity() ) );
			// Microseconds since the start; a frame never gets a stamp earlier than the last one.
			long timestamp = 1000 * (System.currentTimeMillis() - _startTime);
			if (timestamp > _recorder.getTimestamp())
			{
				_recorder.setTimestamp( timestamp );
			}
			_recorder.record( _frame );
		}
		catch (Exception e)
		{
			// A failed frame is logged and recording goes on with the next one.
			FREUtils.handleException( e );
		}
	}

	@Override
	public synchronized boolean startRecordingVideo( String path, int width, int height, String format, boolean saveToCameraRoll, Surface preview ) throws Exception
	{
		FREUtils.log( TAG, String.format( "startRecordingVideo( %s, %d, %d, %s, %b )", path, width, height, format, saveToCameraRoll ) );

		// A second start while recording returns false and keeps the first recording.
		if (isRecordingVideo() || _camera == null)
			return false;

		_path = path;
		_width = width;
		_height = height;
		_saveToCameraRoll = saveToCameraRoll;

		// Encoding uses the preview size; the requested width and height apply only when
		// ProcessVideoTask runs.
		Camera.Size size = _camera.getParameters().getPreviewSize();
		_tempFile = File.createTempFile( "video", ".mp4" );

		// NV21 is the Frame of two channels of unsigned bytes, a frame's width per line.
		_frame = new Frame( size.width, size.height, Frame.DEPTH_UBYTE, 2 );
		// Audio channels 0: the file carries video only.
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder( _tempFile, size.width, size.height, 0 );
		recorder.setFormat( "mp4" );
		recorder.setFrameRate( 30 );
		recorder.start();

		// Set after start() so that a start() that throws leaves nothing recording. The first
		// frames are stamped near zero.
		_startTime = System.currentTimeMillis();
		_recorder = recorder;
		return true;
	}

	@Override
	public synchronized boolean stopRecordingVideo() throws Exception
	{
		if (!isRecordingVideo())
			return false;

		_recorder.stop();
		_recorder.release();
		_recorder = null;

		// Sensor orientation minus screen rotation, wrapped into 0..359, as CameraMediaRecorder hints it.
		int rotation = (_cameraInfo != null ? _cameraInfo.orientation : 0) - FREUtils.getScreenRotation();
		while (rotation < 0) rotation += 360;

		new ProcessVideoTask( _tempFile.getPath(), _path, _saveToCameraRoll, _width, _height, rotation ).execute();
		return true;
	}
}
