package com.elsarix.extension.camera.device;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * Answers what a camera supports and sets flash, focus, white balance and exposure on the open camera.
 */
public class CameraDeviceParameters
{
	/**
	 * These are the extension's own mode names, not Camera.Parameters values. The locked modes map
	 * onto the auto-lock flags.
	 */
	private static final String	LOCKED_WHITE_BALANCE	= "white:balance:mode:locked";
	private static final String	LOCKED_EXPOSURE			= "exposure:mode:locked";
	private static final String	AUTO_EXPOSURE			= "exposure:mode:auto";
	private static final String	CONTINUOUS_EXPOSURE		= "exposure:mode:continuous";

	// Half the side of the area set around a point of interest, in the camera's -1000..1000 space
	private static final int	AREA_HALF_SIZE			= 50;

	private Camera _camera = null;


	public CameraDeviceParameters( Context context )
	{
	}


	public void setCamera( Camera camera )
	{
		_camera = camera;
	}


	/**
	 * The parameters of the camera at the index: index -1 asks the open camera, or with none open the
	 * default one. Any camera that is not open is opened only to read them.
	 *
	 * @return null when the camera can't be opened
	 */
	static Camera.Parameters readParameters( Camera openCamera, int cameraIndex )
	{
		if (cameraIndex == -1 && openCamera != null)
			return openCamera.getParameters();

		// The temporary camera is released in finally, even when getParameters throws.
		Camera camera = CameraDevice.openCamera( CameraDevice.processDeviceId( cameraIndex ) );
		if (camera == null)
			return null;
		try
		{
			return camera.getParameters();
		}
		finally
		{
			camera.release();
		}
	}


	private static boolean contains( List<String> values, String value )
	{
		// The platform returns null lists for features a camera lacks; these count as unsupported.
		return values != null && values.contains( value );
	}


	public Boolean isFlashSupported( int cameraIndex )
	{
		Camera.Parameters params = readParameters( _camera, cameraIndex );
		return params != null && contains( params.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_ON );
	}


	public Boolean isTorchSupported( int cameraIndex )
	{
		Camera.Parameters params = readParameters( _camera, cameraIndex );
		return params != null && contains( params.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH );
	}


	public Boolean isFocusSupported( String mode, int cameraIndex )
	{
		Camera.Parameters params = readParameters( _camera, cameraIndex );
		return params != null && contains( params.getSupportedFocusModes(), mode );
	}


	public Boolean isWhiteBalanceSupported( String mode, int cameraIndex )
	{
		Camera.Parameters params = readParameters( _camera, cameraIndex );
		if (params == null)
			return false;
		if (LOCKED_WHITE_BALANCE.equals( mode ))
			return params.isAutoWhiteBalanceLockSupported();
		return contains( params.getSupportedWhiteBalance(), mode );
	}


	public Boolean isExposureSupported( String mode, int cameraIndex )
	{
		Camera.Parameters params = readParameters( _camera, cameraIndex );
		if (params == null)
			return false;
		if (LOCKED_EXPOSURE.equals( mode ))
			return params.isAutoExposureLockSupported();
		// Auto and continuous are reported whenever the parameters can be read, since both only
		// clear the exposure lock.
		return AUTO_EXPOSURE.equals( mode ) || CONTINUOUS_EXPOSURE.equals( mode );
	}


	//
	//	Controls of the open camera: each sets a value only where the camera supports it
	//

	private Camera.Parameters openParameters()
	{
		// null with no open camera, so every control below then returns false.
		return _camera == null ? null : _camera.getParameters();
	}


	private Boolean apply( Camera.Parameters params )
	{
		// Camera.setParameters throws RuntimeException for values the driver rejects, and it
		// propagates to the caller.
		_camera.setParameters( params );
		return true;
	}


	public Boolean setFlashMode( String mode )
	{
		Camera.Parameters params = openParameters();
		if (params == null || !contains( params.getSupportedFlashModes(), mode ))
			return false;
		params.setFlashMode( mode );
		return apply( params );
	}


	public Boolean setFocusMode( String mode )
	{
		Camera.Parameters params = openParameters();
		if (params == null || !contains( params.getSupportedFocusModes(), mode ))
			return false;
		params.setFocusMode( mode );
		return apply( params );
	}


	public Boolean setWhiteBalanceMode( String mode )
	{
		Camera.Parameters params = openParameters();
		if (params == null)
			return false;
		if (LOCKED_WHITE_BALANCE.equals( mode ))
		{
			if (!params.isAutoWhiteBalanceLockSupported())
				return false;
			// Locking keeps whatever white balance is current.
			params.setAutoWhiteBalanceLock( true );
		}
		else
		{
			if (!contains( params.getSupportedWhiteBalance(), mode ))
				return false;
			params.setWhiteBalance( mode );
			// Choosing a mode always clears the lock, so a locked state does not carry over.
			params.setAutoWhiteBalanceLock( false );
		}
		return apply( params );
	}


	public Boolean setExposureMode( String mode )
	{
		Camera.Parameters params = openParameters();
		if (params == null)
			return false;
		if (LOCKED_EXPOSURE.equals( mode ))
		{
			if (!params.isAutoExposureLockSupported())
				return false;
			params.setAutoExposureLock( true );
		}
		else if (AUTO_EXPOSURE.equals( mode ) || CONTINUOUS_EXPOSURE.equals( mode ))
		{
			params.setAutoExposureLock( false );
		}
		else
		{
			return false;
		}
		return apply( params );
	}


	/**
	 * Focuses on the point, x and y running 0..1 from the top left.
	 */
	public Boolean setFocusPoint( double x, double y )
	{
		Camera.Parameters params = openParameters();
		// A maximum of zero focus areas means the camera takes no focus point.
		if (params == null || params.getMaxNumFocusAreas() < 1)
			return false;
		params.setFocusAreas( areaAround( x, y ) );
		return apply( params );
	}


	/**
	 * Meters the exposure on the point, x and y running 0..1 from the top left.
	 */
	public Boolean setExposurePoint( double x, double y )
	{
		Camera.Parameters params = openParameters();
		if (params == null || params.getMaxNumMeteringAreas() < 1)
			return false;
		params.setMeteringAreas( areaAround( x, y ) );
		return apply( params );
	}


	private static List<Camera.Area> areaAround( double x, double y )
	{
		// 0..1 maps to -1000..1000: 0 gives -1000, 0.25 gives -500, 0.5 gives 0.
		int cx = (int) Math.round( x * 2000 - 1000 );
		int cy = (int) Math.round( y * 2000 - 1000 );
		// At the edges the area is clipped: the point (0, 0) gives -1000, -1000, -950, -950, a
		// quarter of the usual 100 by 100.
		Rect rect = new Rect(
				Math.max( -1000, cx - AREA_HALF_SIZE ), Math.max( -1000, cy - AREA_HALF_SIZE ),
				Math.min( 1000, cx + AREA_HALF_SIZE ), Math.min( 1000, cy + AREA_HALF_SIZE ) );
		// Weight 1000 is the highest the Camera.Area API allows.
		return Collections.singletonList( new Camera.Area( rect, 1000 ) );
	}
}
