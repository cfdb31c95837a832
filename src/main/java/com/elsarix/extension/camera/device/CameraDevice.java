package com.elsarix.extension.camera.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.OrientationEventListener;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.tasks.SavePhotoTask;
import com.elsarix.extension.camera.util.Exif;
import com.elsarix.extension.camera.util.FREUtils;
import com.elsarix.extension.camera.util.ImageConversion;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraDevice
extends OrientationEventListener
implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, Runnable, Camera.AutoFocusCallback
{
	public static final String TAG = CameraDevice.class.getSimpleName();

	private int _deviceId = -1;
	public Integer previewFormat;
	public Integer pictureFormat;

	public CameraDeviceParameters parameters;
	public CameraDeviceModes modes;

	private Camera _camera = null;
	private int _cameraInfoOrientation = 90;
	private int _cameraInfoFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	private Boolean _enableFrameBuffer = false;
	private int _frameCount = 0;
	private int _frameWidth;
	private int _frameHeight;
	private int _rawFrameDataSize;
	private int _frameDataSize;
	private byte[] _callbackBuffer;
	private byte[] _frameData;
	private byte[] _RGBA = null;

	private int _pictureOrientation = 0;

	private Bitmap _picture;

	private boolean _processFrameThreadRun = false;
	private Thread _processFramesThread = null;
	private SurfaceTexture _previewTexture = null;
	private boolean _initialising = false;


	private CameraMode _previewMode;
	private CameraMode _cameraMode;
	private Boolean _prepareForCapture;
	private Boolean _saveToCameraRoll = false;
	private Boolean _captureOnAdjustComplete = false;

	private Handler _waitForAdjustmentsHandler = new Handler();


	public CameraDevice( Context context )
	{
		super( context );

		parameters = new CameraDeviceParameters( context );
		modes = new CameraDeviceModes( context );
	}



	/**
	 * Process the device ID
	 *
	 * If the requested ID is -1 steps through the devices to find the first back facing camera,
	 * otherwise the requested ID is returned unchanged
	 *
	 * @param id The requested device id
	 * @return The device id to use
	 */
	public static int processDeviceId( int id )
	{
		int selectedId = id;
		if (id == -1)
		{
			// Search for the CameraInfo.CAMERA_FACING_BACK camera and get its ID
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++)
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo( i, info );

				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					selectedId = i;
					break;
				}
			}
		}
		return selectedId;
	}


	/**
	 * Open the default camera
	 *
	 * @return The open Camera or null on error
	 */
	public static Camera openCamera()
	{
		return openCamera( -1 );
	}

	public static Camera openCamera( int deviceId )
	{
		Camera c = null;
		try
		{
			if (deviceId == -1)
			{
				c = Camera.open();
			}
			else
			{
				c = Camera.open( deviceId );
			}
		}
		catch (Exception e)
		{
			FREUtils.handleException( null, e );
            CameraExtension.context.dispatchStatusEventAsync( CameraEvent.DEVICE_ERROR, CameraEvent.formatErrorForEvent( e.getMessage() ) );
		}

		return c;
	}


	public static Camera.CameraInfo getCameraInfo( int deviceId )
	{
		final Camera.CameraInfo info = new Camera.CameraInfo();
		try
		{
			Camera.getCameraInfo( deviceId, info );
		}
		catch (Exception e)
		{
			FREUtils.handleException( null, e );
            CameraExtension.context.dispatchStatusEventAsync( CameraEvent.DEVICE_ERROR, CameraEvent.formatErrorForEvent( e.getMessage() ) );
		}
		return info;
	}



	public Camera getCamera()
	{
		return _camera;
	}


	public Boolean enableFrameBuffer()
	{
		return _enableFrameBuffer;
	}



	private Camera.Parameters getParameters()
	{
		Camera.Parameters params = null;

		try
		{
			// we use a try/catch in case the camera has gone into a bad state...
			if (_camera != null)
			{
				params = _camera.getParameters();
			}
		}
		catch (Exception e)
		{
		}

		// A null here means the camera could not report its parameters, so the device is released
		// and opened again with the stored settings. Callers that go on to use the result will
		// still get null this time. Within initialise the null is only handed back, and initialise
		// fails.
		if (params == null && !_initialising)
		{
			CameraExtension.context.dispatchStatusEventAsync( CameraEvent.DEVICE_ERROR, CameraEvent.formatErrorForEvent( "Device is in an invalid state" ) );
			release();
			// This relies on the modes stored by the last initialise call, so it must not run
			// before the first initialise has stored them.
			initialise( _deviceId, _enableFrameBuffer, _previewMode, _cameraMode, _prepareForCapture );
		}

		return params;

	}


	public int getPictureHeight()
	{
		return modes.pictureHeight;
	}

	public int getPictureWidth()
	{
		return modes.pictureWidth;
	}

	public int getPictureOrientation()
	{
		return _pictureOrientation;
	}


	/**
	 * Initialise the camera device for capture
	 *
	 * @param deviceId
	 * @param enableFrameBuffer
	 * @param previewMode
	 * @param cameraMode
	 * @param prepareForCapture
	 *
	 */
	public Boolean initialise( int deviceId, Boolean enableFrameBuffer, CameraMode previewMode, CameraMode cameraMode, Boolean prepareForCapture )
	{
		// Only one camera can be open at a time, so any earlier camera is freed before a new one
		// is opened.
		if (_camera != null)
		{
			release();
		}

		//
		//	Store the camera modes etc and initialise the camera parameters
		//
		_enableFrameBuffer = enableFrameBuffer;
		_previewMode = previewMode;
		_cameraMode = cameraMode;
		_prepareForCapture = prepareForCapture;
		FREUtils.log( TAG, "initialise( %d, %b, %d, %d )", deviceId, enableFrameBuffer, previewMode.width, previewMode.height );
		_initialising = true;

		_frameCount = 0;
		_processFrameThreadRun = false;

		//
		//	Open the camera and set orientation and facing values
		//
		synchronized (this)
		{
			_deviceId = processDeviceId( deviceId );
			_camera = openCamera( _deviceId );

			Camera.CameraInfo info = getCameraInfo( _deviceId );
			_cameraInfoOrientation = info.orientation;
			_cameraInfoFacing = info.facing;

			parameters.setCamera( _camera );
			modes.setCamera( _camera );
		}

		//
		//	Initialise the camera
		//
		if (_camera != null)
		{
			try
			{
				_frameWidth = previewMode.width;
				_frameHeight = previewMode.height;

				Camera.Parameters 	params = getParameters();

				//	Set the autofocus
				List<String> focusModes = params.getSupportedFocusModes();
				if (focusModes.contains( android.hardware.Camera.Parameters.FOCUS_MODE_AUTO ))
					params.setFocusMode( android.hardware.Camera.Parameters.FOCUS_MODE_AUTO );

				//	Find best preview size (e.g. the size closest to the mode)
				int minDelta = Integer.MAX_VALUE;
				List<Camera.Size> sizes = params.getSupportedPreviewSizes();

				FREUtils.log( TAG, "============== PREVIEW MODES BEGIN ================" );
				for (Camera.Size size : sizes)
				{
					FREUtils.log( TAG, "Mode: %dx%d", size.width, size.height );

					// The distance is the sum of the width and height differences; the first size
					// with the smallest distance wins, and ties keep the earlier size.
					int delta = Math.abs( size.height - previewMode.height ) + Math.abs( size.width - previewMode.width );
					if (delta < minDelta)
					{
						minDelta = delta;
						_frameWidth = size.width;
						_frameHeight = size.height;
					}
				}
				FREUtils.log( TAG, "============== PREVIEW MODES END ================" );

				//	Find the appropriate picture size for the camera mode
				CameraMode pm;
				if (CameraMode.CUSTOM.equals( cameraMode.mode ))
				{
					pm = modes.getNearestMode( cameraMode, _camera );
				}
				else
				{
					pm = modes.getPresetMode( cameraMode.mode, _camera );
				}
				modes.pictureWidth = pm.width;
				modes.pictureHeight = pm.height;

				FREUtils.log( TAG, String.format( "preview size: %dx%d", _frameWidth, _frameHeight ) );
				FREUtils.log( TAG, String.format( "picture size: %dx%d", modes.pictureWidth, modes.pictureHeight ) );


				params.setPreviewSize( _frameWidth, _frameHeight );
				params.setPictureSize( modes.pictureWidth, modes.pictureHeight );

				previewFormat = params.getPreviewFormat();
				pictureFormat = params.getPictureFormat();

				_camera.setParameters( params );

				// Bytes of one raw preview frame from the format's bits per pixel; for example
				// 640x480 at 12 bits per pixel is 640*480*12/8 = 460800 bytes. The callback buffer
				// and the frame copy must both hold a whole frame or the camera drops it.
				_rawFrameDataSize = (_frameWidth * _frameHeight) * ImageFormat.getBitsPerPixel( previewFormat ) / 8;
				// The converted frame is four bytes per pixel, so 640x480 gives 1228800 bytes;
				// this is the length getFrameBufferLength reports.
				_frameDataSize    = (_frameWidth * _frameHeight) * 4;		// RGBA

				_callbackBuffer = new byte[ _rawFrameDataSize ];
				_frameData 		= new byte[ _rawFrameDataSize ];
				_RGBA 			= new byte[ _frameDataSize ];

				// Preview starts only after the sizes and buffers are set, because the frame
				// callback copies into these buffers.
				start();

				params = getParameters();
				FREUtils.log( TAG, "DEBUG::params: picture: [%d] %dx%d", params.getPictureFormat(), params.getPictureSize().width, params.getPictureSize().height );
				FREUtils.log( TAG, "DEBUG::params: preview: [%d] %dx%d", params.getPreviewFormat(), params.getPreviewSize().width, params.getPreviewSize().height );
			}
			catch (Exception e)
			{
				FREUtils.handleException( null, e );
				release();
				_initialising = false;
				return false;
			}


		}
		_initialising = false;
		return _camera != null;
	}




	private void start()
	{
		try
		{
			if (_enableFrameBuffer)
			{
				FREUtils.log( TAG, "starting preview" );

				//	Set the callback buffer
				if (_previewTexture == null) _previewTexture = new SurfaceTexture( 10 );
				_previewTexture.setOnFrameAvailableListener( this );
				// The buffer must be queued before the buffered callback is set, or no frames
				// arrive.
				_camera.addCallbackBuffer( _callbackBuffer );
				_camera.setPreviewCallbackWithBuffer( this );
				_camera.setPreviewTexture( _previewTexture );

				//	Start a new thread to process frames, stopping the one an earlier start left
				if (_processFramesThread != null) _processFramesThread.interrupt();
				_processFramesThread = new Thread( this );
				_processFramesThread.start();
			}

			_camera.startPreview();

			//
			//	Set the autofocus
			//
			Camera.Parameters params = getParameters();
			if (params != null)
			{
				//
				//	Check to see if we can setup focus to something appropriate for video autofocus
				//
				List <String> focusModes = params.getSupportedFocusModes();
				// Continuous picture focus only exists from API level 14, so older devices fall
				// back to video or plain auto focus.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO))
					params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);

				_camera.setParameters(params);

			}

			// Starts orientation updates so the picture rotation follows the device.
			super.enable();
		}
		catch (Exception e)
		{
			FREUtils.handleException( null, e );
		}

	}


	/**
	 * Release the camera and all resources
	 */
	public void release()
	{
		FREUtils.log( TAG, "release" );

		// Release OrientationEventListener
		super.disable();

		// Stop processing thread
		_processFrameThreadRun = false;
		if (_processFramesThread != null) _processFramesThread.interrupt();
		_processFramesThread = null;

		// Clearing the sizes and buffers stops getFrameBytes from copying out a frame that no
		// longer exists.
		_frameDataSize = 0;
		_frameWidth = 0;
		_frameHeight = 0;
		_callbackBuffer = null;
		_frameData = null;
		_RGBA = null;


		releasePicture();

		_enableFrameBuffer = false;

		if (_camera != null)
		{
			synchronized (this)
			{
				try
				{
					// Stop
					_camera.cancelAutoFocus();
					_camera.stopPreview();
					_camera.setPreviewCallback( null );
					_camera.setPreviewDisplay( null );

					// Lose the camera
					_camera.release();
					_camera = null;
					parameters.setCamera( null );
					modes.setCamera( null );
				}
				catch (Exception e)
				{
					FREUtils.handleException( null, e );
				}
			}
		}

		if (_previewTexture != null)
		{
			_previewTexture.release();
			_previewTexture = null;
		}
	}


	public void releasePicture()
	{
		if (_picture != null)
		{
			_picture.recycle();
			_picture = null;
		}
	}





	public void dispose()
	{
		release();
	}


	/**
	 * @return The length in bytes of the RGBA frame buffer
	 */
	public int getFrameBufferLength()
	{
		return _frameDataSize;
	}


	/**
	 * Copies the current RGBA frame into the given buffer
	 *
	 * @param out	The buffer to receive the frame data
	 */
	public void getFrameBytes( ByteBuffer out )
	{
		// Returns without writing anything when no frame buffer exists. The buffer passed in must
		// have room for getFrameBufferLength bytes.
		if (_RGBA != null)
		{
			synchronized (_RGBA)
			{
				out.put( _RGBA, 0, _frameDataSize );
			}
		}
	}



	/* ***********************************
	 **                                  *
	 ** TAKE A PICTURE                   *
	 **                                  *
	 *********************************** */

	/**
	 ** @return The current ready picture
	 */

	public Bitmap getPicture()
	{
		return _picture;
	}


	public Boolean captureImage( Boolean saveToCameraRoll, String albumName, Boolean waitForFocus )
	{
		FREUtils.log( TAG, "captureImage( %b, %s, %b )", saveToCameraRoll, albumName, waitForFocus );

		_saveToCameraRoll = saveToCameraRoll;

		if (_camera != null)
		{
			try
			{

				String focusMode = getParameters().getFocusMode();
				FREUtils.log( TAG, "captureImage():: mode = %s", focusMode );

				//	Set a callback for if we time out in our wait for the focus...
				if (waitForFocus && autoFocus())
				{
					_captureOnAdjustComplete = true;
					// If focus has not finished within 5000 ms the picture is taken anyway.
					_waitForAdjustmentsHandler.postDelayed( _waitForAdjustmentsTimeout, 5000 );
				}
				else
				{
					takePicture();
				}

				return true;
			}
			catch (Exception e1)
			{
				FREUtils.handleException( e1 );
			}
		}

		return false;
	}


	/**
	 * A timeout runnable to call if the autofocus takes a while to complete
	 *
	 */
	private Runnable _waitForAdjustmentsTimeout = new  Runnable()
	{
		public void run()
		{
			FREUtils.log( TAG, "waitForAdjustmentsTimeout" );
			takePicture();
		}
	};


	/**
	 ** Take the picture!
	 ***********************************
	 ** The preview is restarted in the jpeg picture callback
	 */
	private void takePicture()
	{
		FREUtils.log( TAG, "takePicture()" );
		// Removes the pending timeout so a slow focus callback and the timeout cannot both take a
		// picture.
		_waitForAdjustmentsHandler.removeCallbacks( _waitForAdjustmentsTimeout );

		// Stops orientation updates so the rotation parameter stays fixed until the preview
		// restarts.
		super.disable();//ensure we won't rotate while waiting to return to preview
		_captureOnAdjustComplete = false;
		_processFrameThreadRun = false;
		_camera.setPreviewCallback( null );
		_camera.takePicture( null, null, jpegPictureCallback );
	}


	public Boolean autoFocus()
	{
		FREUtils.log( TAG, "autoFocus()" );

		// Manual focus is only started when the focus mode is auto or macro; continuous modes
		// focus on their own.
		if (_camera != null && isAutoFocusCalledManualMode())
		{
			_camera.autoFocus( this );
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( CameraEvent.FOCUS_START, "" );
			}
			return true;
		}
		return false;
	}


	/**
	 * Determine if the autofocus was called when in a manual mode
	 *
	 * @return true if the focus mode is auto or macro
	 */
	private Boolean isAutoFocusCalledManualMode()
	{
		Boolean autoFocusCalledManualMode = false;
		if (_camera != null)
		{
			try
			{
				String focusMode = getParameters().getFocusMode();
				if (android.hardware.Camera.Parameters.FOCUS_MODE_AUTO.equals( focusMode ) ||
					android.hardware.Camera.Parameters.FOCUS_MODE_MACRO.equals( focusMode ))
					autoFocusCalledManualMode = true;
			} catch (Exception e) { FREUtils.handleException( e ); }
		}
		return autoFocusCalledManualMode;
	}

	/* ***** ORIENTATION EVENT LISTENER ********************** */

	/**
	 * Device rotation
	 */
	@Override
	public void onOrientationChanged( int orientation )
	{
		try
		{
			if (orientation == ORIENTATION_UNKNOWN) return;
			if (_camera == null) return;

			//
			//	Determine Target rotation
			//
			orientation = (orientation + 45) / 90 * 90;

			int rotation;
			if (_cameraInfoFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				// A front camera is mirrored, so the device angle is subtracted; adding 360 keeps
				// the result from going negative before the modulo.
				rotation = (_cameraInfoOrientation - orientation + 360) % 360;
			}
			else
			{
				// back-facing camera
				rotation = (_cameraInfoOrientation + orientation) % 360;
			}

			//
			//	Change the actual parameters
			//
			Camera.Parameters params = getParameters();
			params.setRotation( rotation );
			_camera.setParameters( params );
		}
		catch( Exception e )
		{

			FREUtils.handleException( e );
		}
	}

	private Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken( byte[] bytes, Camera camera )
		{
			FREUtils.log( TAG, "onPictureTaken() jpeg" );

			synchronized (CameraDevice.this)
			{
				_pictureOrientation = Exif.getOrientation( bytes );
				try
				{
					releasePicture();

					_picture = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );

					// Taking a picture stops the preview, so it is restarted here once the image
					// is decoded.
					start();
					if (CameraExtension.context != null)
					{
						CameraExtension.context.dispatchStatusEventAsync( CameraEvent.IMAGE_CAPTURE_COMPLETE, "" );
					}
				}
				catch (Exception e)
				{
					if (CameraExtension.context != null)
					{
						CameraExtension.context.dispatchStatusEventAsync( CameraEvent.IMAGE_CAPTURE_ERROR, e.getLocalizedMessage() );
					}
				}
			}

			// Save the image to the sdcard
			if (_saveToCameraRoll)
			{
				Date date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );
				String fileName = formatter.format( date ) + ".jpg";
				new SavePhotoTask( fileName ).execute( bytes );
			}
		}
	};




	/* ***** CALLBACKS *************************** */


	@Override
	public void onAutoFocus( boolean success, Camera camera )
	{
		FREUtils.log( TAG, "onAutoFocus( %b, ... )", success );
		if (success && CameraExtension.context != null)
		{
			CameraExtension.context.dispatchStatusEventAsync( CameraEvent.FOCUS_COMPLETE, "" );
		}

		// Only a capture that is waiting for focus reacts here; plain focus requests just send the
		// event.
		if (_captureOnAdjustComplete)
		{
			if (success)
			{
				takePicture();
			}
			else if (isAutoFocusCalledManualMode())
			{
				//	Retry the focus shortly, capturing straight away if focus can't be started
				new Handler().postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						if (!autoFocus())
						{
							takePicture();
						}
					}
				}, 500 );
			}
		}
	}


	@Override
	public void onFrameAvailable( SurfaceTexture surfaceTexture )
	{
		FREUtils.log( TAG, "onFrameAvailable" );
	}


	/**
	 * Called on every frame if we have requested the preview frame callback...
	 *
	 */

	@Override
	public void onPreviewFrame( byte[] data, Camera camera )
	{

		if (_enableFrameBuffer)
		{
			// The copy is guarded because the worker thread reads the same array while converting.
			synchronized (_frameData)
			{
				System.arraycopy( data, 0, _frameData, 0, data.length );
			}

			synchronized (this)
			{
				notify();
			}

			//
			//	Video recorder
			//
			if (_recorder != null)
			{
				_recorder.onPreviewFrame( data, camera );
			}

			// Gives the buffer back to the camera; without this no further buffered frames are
			// delivered.
			camera.addCallbackBuffer( _callbackBuffer );
		}
	}


	/**
	 * Separate thread to process the camera frames in
	 *
	 */
	public void run()
	{
		_processFrameThreadRun = true;
		while (_processFrameThreadRun)
		{
			synchronized (this)
			{
				try
				{
					// Blocks until onPreviewFrame signals that a new frame was copied in.
					wait();
				}
				catch (InterruptedException ex)
				{
					// start and release interrupt the thread to stop it
					return;
				}
			}

			// release may clear the buffers at any time, so the arrays are read once
			byte[] frameData = _frameData;
			if (frameData == null) return;
			synchronized (frameData)
			{
				processFrame( frameData, _frameWidth, _frameHeight );
			}
		}
	}


	/* ***** MODE SELECTION ************************* */

	public Boolean setMode( CameraMode mode )
	{
		Boolean result = modes.setMode( mode );

		_cameraMode = mode;

		return result;
	}



	/* ***** FRAME PROCESSING ******************* */

	private void processFrame( byte[] frameData, int frameWidth, int frameHeight )
	{
		// Holding the RGBA lock stops getFrameBytes from reading a frame that is only half
		// converted.
		byte[] rgba = _RGBA;
		if (rgba == null) return;
		synchronized (rgba)
		{
			try
			{
				ImageConversion.YUV_NV21_TO_RGB( rgba, frameData, frameWidth, frameHeight );
				_frameCount++;

				CameraExtension.context.dispatchStatusEventAsync( CameraEvent.VIDEO_FRAME, CameraEvent.formatVideoFrameEvent( _frameWidth, _frameHeight, _frameCount ) );
			}
			catch (Exception e)
			{
				FREUtils.handleException( null, e );
			}
		}

	}



	/* ***** VIDEO RECORDING *********************** */

	private ICameraRecorder _recorder = null;


	public boolean isRecordingVideoSupported()
	{
		return false;
	}

	public boolean isRecordingVideo()
	{
		return _recorder != null ? _recorder.isRecordingVideo() : false;
	}




	public boolean startRecordingVideo( String path, int width, int height, String format, boolean saveToCameraRoll )
	{
		FREUtils.log( TAG, String.format( "startRecordingVideo( %s, %d, %d, %s, %b )", path, width, height, format, saveToCameraRoll ) );
		boolean result = false;

		if (!isRecordingVideo() && _camera != null)
		{
			try
			{
				if (_enableFrameBuffer)
				{
					// With the frame buffer on, recording is fed from preview frames; otherwise a
					// media recorder takes the camera.
					_recorder = new CameraFrameRecorder( _camera, _deviceId );
				}
				else
				{
					_recorder = new CameraMediaRecorder( _camera, _deviceId );
				}

				result = _recorder.startRecordingVideo( path, width, height, format, saveToCameraRoll, null );
				if (result)
				{
					CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.RECORDING_STARTED, "" );
				}
			}
			catch (Exception e)
			{
				FREUtils.handleException( null, e );
				stopRecordingVideo();
				CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.ERROR, VideoRecordEvent.formatErrorForEvent( 0, e.getMessage() ) );
			}
		}

		return result;
	}


	public boolean stopRecordingVideo()
	{
		boolean result = false;

		if (isRecordingVideo())
		{
			try
			{
				result = _recorder.stopRecordingVideo();
				_recorder = null;
			}
			catch (Exception e)
			{
				FREUtils.handleException( null, e );
				CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.ERROR, VideoRecordEvent.formatErrorForEvent( 0, e.getMessage() ) );
			}
		}


		// Recording may take over the preview callback, so the buffered frame callback and preview
		// are set up again afterwards.
		if (_enableFrameBuffer)
		{
			_camera.setPreviewCallbackWithBuffer( this );
			_camera.addCallbackBuffer( _callbackBuffer );
			_camera.startPreview();
		}

		return result;
	}



}
