/*
 * Holds the event names and the error payload builder for video recording and for saving to the
 * camera roll.
 */
package com.elsarix.extension.camera.events;

import org.json.JSONObject;

public class VideoRecordEvent
{
	
	public static final String	RECORDING_STARTED		= "video:record:started";
	public static final String	RECORDING_COMPLETE		= "video:record:complete";
	
	public static final String	SAVETOCAMERAROLL		= "video:savetocameraroll";

	public static final String	SAVETOCAMERAROLL_ERROR	= "video:savetocameraroll:error";

	
	/**
	 * Builds {"errorCode": code, "error": message}. If anything fails, it returns an empty string.
	 */
	public static String formatErrorForEvent( int code, String message )
	{
		String msg = "";
		try
		{
			JSONObject json = new JSONObject();
			json.put( "errorCode", code );
			json.put( "error", message );
			msg = json.toString( );
		}
		catch (Exception e) 
		{
		}
		return msg;
	}	

	public static final String	ERROR		 		= "video:error";
	
	
}
