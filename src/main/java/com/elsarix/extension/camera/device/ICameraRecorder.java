package com.elsarix.extension.camera.device;

import android.hardware.Camera;
import android.view.Surface;

/**
 * A way of recording video from an open camera.
 */
public interface ICameraRecorder
{
	boolean isRecordingVideo();

	boolean isRecordingVideoSupported();

	/** Receives every preview frame while the camera runs. */
	void onPreviewFrame( byte[] frame, Camera camera );

	/**
	 * CameraFrameRecorder returns false when nothing starts, such as when a recording already
	 * runs.
	 */
	boolean startRecordingVideo( String path, int width, int height, String format, boolean saveToCameraRoll, Surface preview ) throws Exception;

	boolean stopRecordingVideo() throws Exception;
}
