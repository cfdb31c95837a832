/*
 * Holds the event names the extension dispatches for camera, focus, capture and frame activity,
 * along with helpers that build their JSON payloads.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class CameraEvent
{
	
	public static final String	DEVICE_ERROR			= "camera:device:error";
	
	public static final String	IMAGE_SAVE_COMPLETE		= "image:save:complete";
	public static final String	IMAGE_SAVE_ERROR		= "image:save:error";

	public static final String	IMAGE_CAPTURE_COMPLETE	= "image:capture:complete";
	public static final String	IMAGE_CAPTURE_ERROR		= "image:capture:error";

	public static final String	FOCUS_START					= "camera:focus:start";
	public static final String	FOCUS_COMPLETE				= "camera:focus:complete";
	
	
	/**
	 * Indicates that a video frame was available
	 * 
	 * <p>The event data contains:</p>
	 * <ul>
	 * .width<br/>
	 * .height<br/>
	 * .frame<br/>
	 * </ul>
	 */
	public static final String	VIDEO_FRAME				= "camera:video:frame";	
	
	
	
	/**
	 * Builds {"error": message}. If the JSON cannot be built, the exception is swallowed and an
	 * empty string is returned.
	 */
	public static String formatErrorForEvent( String message )
	{
		String msg = "";
		try
		{
			JSONObject json = new JSONObject();
			json.put( "error", message );
			msg = json.toString( );
		}
		catch (Exception e) {}
		return msg;
	}
	
	
	/**
	 * Builds {"width","height","frame"} from the three ints. On failure it returns an empty
	 * string, just like the error helper.
	 */
	public static String formatVideoFrameEvent( int width, int height, int frame )
	{
		String msg = "";
		try
		{
			JSONObject json = new JSONObject();
			json.put( "width", width );
			json.put( "height", height );
			json.put( "frame", frame );
			msg = json.toString( );
		}
		catch (Exception e) {}
		return msg;
	}


	
}
