// Stand-in for the camera hardware, on top of Robolectric's ShadowCamera: takePicture hands the callbacks
// the JPEG that the host part put in front of the lens (ShadowCamera hands them empty arrays), a camera
// id the device does not have won't open, and the default camera is the first back-facing one, or none,
// as on a device. Registered in robolectric.properties.
package com.elsarix.extension.camera.shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements( Camera.class )
public class ShadowPictureCamera extends ShadowCamera
{
	private static byte[] picture = new byte[0];

	@RealObject
	private Camera realCamera;

	/** The host part: the JPEG the lens sees from now on. */
	public static void setPicture( byte[] jpeg )
	{
		picture = jpeg;
	}

	@Implementation
	protected static Camera open()
	{
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo( i, info );
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				return open( i );
		}
		return null;
	}

	@Implementation
	protected static Camera open( int cameraId )
	{
		if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras())
			throw new RuntimeException( "Fail to connect to camera service" );
		return ShadowCamera.open( cameraId );
	}

	@Implementation
	protected void takePicture( Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg )
	{
		// Callbacks run here at once, inside this call; on a device they arrive later.
		if (shutter != null) shutter.onShutter();
		// No raw buffer was ever added, so the raw callback gets no data, as on a device.
		if (raw != null) raw.onPictureTaken( null, realCamera );
		if (jpeg != null) jpeg.onPictureTaken( picture, realCamera );
	}
}
