/*
 * Records video from an already open camera with Android's MediaRecorder and sends recording
 * errors to the ActionScript side as status events. startRecordingVideo hands the camera to a new
 * recorder, and stopRecordingVideo finishes the file and takes the camera back. A non-null
 * _recorder is the only sign of an active recording, so the two calls have to alternate. If saving
 * to the camera roll was requested at start, stop passes the recorded path to a background save
 * task under a timestamped name.
 */
package com.elsarix.extension.camera.device;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.tasks.SaveVideoTask;
import com.elsarix.extension.camera.util.FREUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraMediaRecorder implements ICameraRecorder
{
	public static final String TAG = CameraMediaRecorder.class.getSimpleName();
	
	private Camera					_camera;
	private Camera.CameraInfo 	_cameraInfo;

	/**
	 * Non-null only while a recording is running. isRecordingVideo reads this field, and every
	 * stop or failed start sets it back to null.
	 */
	private MediaRecorder _recorder = null;
	private boolean _recorderSaveToCameraRoll = false;
	/**
	 * Kept from start so that stop can give the finished file to the save task.
	 */
	private String _recorderPath = "";
	
	public CameraMediaRecorder( Camera camera, int cameraIndex )
	{
		this._camera = camera;
		this._cameraInfo = CameraDevice.getCameraInfo( cameraIndex );
	}
	
	@Override
	public boolean isRecordingVideo()
	{
		return (_recorder != null);
	}    

	@Override
	public boolean isRecordingVideoSupported()
	{
		return true;
	}    

	@Override
	public void onPreviewFrame( byte[] frame, Camera camera ) 
	{
	}
	
	@Override
	public boolean startRecordingVideo( String path, int width, int height, String format, boolean saveToCameraRoll, Surface preview ) throws Exception
	{
		FREUtils.log( TAG, String.format( "startRecordingVideo( %s, %d, %d, %s, %b )", path, width, height, format, saveToCameraRoll ) );
		
		
		// A second start during a recording, or a start with no camera, returns false and leaves
		// the recorder alone.
		if ( !isRecordingVideo() )
		{			
			if (_camera != null) 
			{
				_recorderPath = path;
				_recorderSaveToCameraRoll = saveToCameraRoll;
				
				// Frame callbacks are turned off while the recorder owns the camera.
				_camera.setPreviewCallback( null );
				
				_recorder = new MediaRecorder();
				// The recorder can only use the camera after it is unlocked. Both stop and the
				// failure path call reconnect to take it back.
				_camera.unlock();

				// Set sources and encoding from the high quality profile
				CamcorderProfile profile = CamcorderProfile.get( CamcorderProfile.QUALITY_HIGH );

				// MediaRecorder needs this order: camera and sources first, then the output
				// format, then size, rates and encoders, and finally the output file and prepare.
				_recorder.setCamera( _camera );
				_recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
				_recorder.setVideoSource( MediaRecorder.VideoSource.CAMERA );
				_recorder.setOutputFormat (profile.fileFormat);
				_recorder.setVideoFrameRate (profile.videoFrameRate);
				_recorder.setVideoSize( width, height );
				_recorder.setVideoEncodingBitRate (profile.videoBitRate);
				_recorder.setVideoEncoder (profile.videoCodec);
				_recorder.setAudioEncodingBitRate (profile.audioBitRate);
				_recorder.setAudioChannels (profile.audioChannels);
				_recorder.setAudioSamplingRate (profile.audioSampleRate);
				_recorder.setAudioEncoder (profile.audioCodec);
				// Sensor orientation minus screen rotation, wrapped to a non-negative value. A
				// sensor value of 90 with a screen value of 270 gives -180, and the loop turns
				// that into 180.
				int rotation = (_cameraInfo != null ? _cameraInfo.orientation : 0) - FREUtils.getScreenRotation();
				while (rotation < 0) rotation += 360;
				_recorder.setOrientationHint( rotation );
				
				_recorder.setOnErrorListener( new MediaRecorder.OnErrorListener() 
				{
					@Override
					public void onError( MediaRecorder mr, int what, int extra ) 
					{
						// Errors raised during recording reach this callback and are sent on as a
						// status event carrying what as the code and extra in the message.
						CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.ERROR, VideoRecordEvent.formatErrorForEvent( what, String.format("Recording error [%d]", extra) ) );
					}
				} ); 
				
				_recorder.setOutputFile( path );
				
		        if (preview != null)
		        {
		            _recorder.setPreviewDisplay( preview );
		        }	
		        
				// Prepare configured MediaRecorder
				try
				{
					// prepare has to follow every setter and come before start. If either call
					// throws, the catch below releases the recorder before passing the exception
					// on.
					_recorder.prepare();

					_recorder.start();
				}
				catch (Exception e)
				{
					// A recorder that failed to prepare or start leaves nothing marked as recording.
					releaseRecorder();
					throw e;
				}
				
				return true;
			}		
		}
		return false;		
	}
	
	
	@Override
	public boolean stopRecordingVideo() throws Exception
	{
		boolean result = false;
		if ( isRecordingVideo() )
		{
			try
			{
				_recorder.stop();
			}
			catch (RuntimeException e)
			{
				// stop fails when no data was captured yet; the recorder is let go before the
				// failure is passed on.
				releaseRecorder();
				throw e;
			}
			_recorder.release();
			
			// The copy to the camera roll starts only after release, so the file is complete by
			// the time the save task reads it.
			if ( _recorderSaveToCameraRoll )
			{
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );
		        
		        String filename = dateFormat.format(date) + ".mp4";
		        SaveVideoTask saveVideo = new SaveVideoTask( filename );
		        saveVideo.execute( _recorderPath );
			}

			result = true;
		}		
		
		// This runs even when nothing was recording, so every call reconnects the camera.
		_camera.reconnect();
		
		_recorder = null;
		return result;
	}	


	/**
	 * Releases a recorder that failed, clears the field and takes the camera back.
	 */
	private void releaseRecorder() throws IOException
	{
		_recorder.release();
		_recorder = null;
		_camera.reconnect();
	}
	
		
}
