package com.elsarix.extension.camera.util;

import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * Logging and exception reporting for the extension, and the screen rotation of the context's activity.
 */
public class FREUtils
{
	public static String		ID		= "";
	/**
	 * getScreenRotation dereferences context, so it needs one set; handleException only logs and
	 * works without it.
	 */
	public static FREContext	context	= null;


	/**
	 * Logs the message, formatted with the arguments when there are any.
	 */
	public static void log( String tag, String message, Object... args )
	{
		// With no arguments the message is not formatted, so a literal % passes through unchanged.
		Log.d( ID, tag + ": " + (args.length == 0 ? message : String.format( message, args )) );
	}


	public static void handleException( Exception e )
	{
		handleException( context, e );
	}


	public static void handleException( FREContext context, Exception e )
	{
		Log.e( ID, "Exception: " + e.getMessage(), e );
	}


	/**
	 * @return The rotation of the context activity's display in degrees: 0, 90, 180 or 270
	 */
	public static int getScreenRotation()
	{
		// Surface.ROTATION_0 to ROTATION_270 are 0 to 3, quarter turns.
		return context.getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
	}
}
