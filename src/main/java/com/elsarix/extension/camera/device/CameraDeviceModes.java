package com.elsarix.extension.camera.device;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists a camera's picture sizes as camera modes and picks the picture size for a mode.
 */
public class CameraDeviceModes
{
	private static final String		PICTURE			= "picture";
	/**
	 * Used with matches(), so only the whole string counts. "preset:1280x960" gives groups 1280
	 * and 960.
	 */
	private static final Pattern	PRESET_SIZE		= Pattern.compile( "preset:(\\d+)x(\\d+)" );

	public int pictureWidth;
	public int pictureHeight;

	private Camera _camera = null;


	public CameraDeviceModes( Context context )
	{
	}


	public void setCamera( Camera camera )
	{
		_camera = camera;
	}


	private static CameraMode pictureMode( int width, int height )
	{
		CameraMode mode = new CameraMode();
		mode.mode = CameraMode.CUSTOM;
		mode.type = PICTURE;
		mode.width = width;
		mode.height = height;
		return mode;
	}


	/**
	 * @return One custom picture mode per picture size the camera at the index supports
	 */
	public ArrayList<CameraMode> getModes( int cameraIndex )
	{
		ArrayList<CameraMode> modes = new ArrayList<CameraMode>();
		// Index -1 reads the open camera; any other index opens that camera just long enough to
		// read.
		Camera.Parameters params = CameraDeviceParameters.readParameters( _camera, cameraIndex );
		if (params != null)
		{
			for (Camera.Size size : params.getSupportedPictureSizes())
				modes.add( pictureMode( size.width, size.height ) );
		}
		return modes;
	}


	public Boolean isModeSupported( CameraMode mode, int cameraIndex )
	{
		Camera.Parameters params = CameraDeviceParameters.readParameters( _camera, cameraIndex );
		if (params == null)
			return false;
		List<Camera.Size> sizes = params.getSupportedPictureSizes();

		// Checked in order: custom, then preset:WIDTHxHEIGHT, then the named presets. Any other
		// mode answers false.
		Matcher preset = PRESET_SIZE.matcher( mode.mode );
		if (CameraMode.CUSTOM.equals( mode.mode ))
			return hasSize( sizes, mode.width, mode.height );
		if (preset.matches())
			return hasSize( sizes, Integer.parseInt( preset.group( 1 ) ), Integer.parseInt( preset.group( 2 ) ) );
		switch (mode.mode)
		{
			case "preset:low":
			case "preset:medium":
			case "preset:high":
			case "preset:photo":
				// A named preset needs only that the camera lists some picture size.
				return !sizes.isEmpty();
		}
		return false;
	}


	private static boolean hasSize( List<Camera.Size> sizes, int width, int height )
	{
		for (Camera.Size size : sizes)
		{
			if (size.width == width && size.height == height)
				return true;
		}
		return false;
	}


	/**
	 * Sets the picture size for the mode on the open camera.
	 *
	 * @return false with no open camera or a mode it has no size for
	 */
	public Boolean setMode( CameraMode mode )
	{
		if (_camera == null)
			return false;
		// null when the camera lists no sizes or the preset is unknown.
		CameraMode pm = CameraMode.CUSTOM.equals( mode.mode ) ? getNearestMode( mode, _camera ) : getPresetMode( mode.mode, _camera );
		if (pm == null)
			return false;

		Camera.Parameters params = _camera.getParameters();
		params.setPictureSize( pm.width, pm.height );
		_camera.setParameters( params );
		// The fields change only once setParameters has returned without throwing.
		pictureWidth = pm.width;
		pictureHeight = pm.height;
		return true;
	}


	/**
	 * The picture size nearest to the mode's size: the least sum of the width and height differences,
	 * the first size winning ties.
	 */
	public CameraMode getNearestMode( CameraMode mode, Camera camera )
	{
		return nearest( camera.getParameters().getSupportedPictureSizes(), mode.width, mode.height );
	}


	private static CameraMode nearest( List<Camera.Size> sizes, int width, int height )
	{
		Camera.Size best = null;
		int minDelta = Integer.MAX_VALUE;
		for (Camera.Size size : sizes)
		{
			// For 800x600, 640x480 scores 160 + 120 = 280 and 1280x960 scores 480 + 360 = 840, so
			// 640x480 wins.
			int delta = Math.abs( size.width - width ) + Math.abs( size.height - height );
			if (delta < minDelta)
			{
				minDelta = delta;
				best = size;
			}
		}
		// null only when the list is empty.
		return best == null ? null : pictureMode( best.width, best.height );
	}


	/**
	 * The picture size for a preset: low the smallest, medium the middle one, high and photo the
	 * largest, and "preset:WIDTHxHEIGHT" the nearest to that size.
	 *
	 * @return null for an unknown preset
	 */
	public CameraMode getPresetMode( String preset, Camera camera )
	{
		List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
		Matcher presetSize = PRESET_SIZE.matcher( preset );
		if (presetSize.matches())
			return nearest( sizes, Integer.parseInt( presetSize.group( 1 ) ), Integer.parseInt( presetSize.group( 2 ) ) );

		// A copy is sorted, so the list as returned keeps its order. The sort is stable, so sizes
		// of equal area stay in list order.
		List<Camera.Size> byArea = new ArrayList<Camera.Size>( sizes );
		byArea.sort( Comparator.comparingInt( ( Camera.Size size ) -> size.width * size.height ) );
		Camera.Size size;
		switch (preset)
		{
			// An empty list throws IndexOutOfBoundsException here. With four sizes, medium takes
			// index 2, the larger of the two middle ones.
			case "preset:low":		size = byArea.get( 0 );						break;
			case "preset:medium":	size = byArea.get( byArea.size() / 2 );		break;
			case "preset:high":
			case "preset:photo":	size = byArea.get( byArea.size() - 1 );		break;
			default:				return null;
		}
		return pictureMode( size.width, size.height );
	}
}
