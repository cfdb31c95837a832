/*
 * Translates the extension's colon-separated mode strings into Camera.Parameters values for focus
 * and white balance, and passes exposure modes through unchanged.
 */
package com.elsarix.extension.camera;

import android.hardware.Camera;
import android.os.Build;

public class CameraHelper {

	public static String GetFocusModeFromMode( String mode )
	{
		String afMode;
		// mode must be non-null, since each branch calls mode.equals. Any unmatched string, and
		// focus:mode:continuous below ICE_CREAM_SANDWICH, falls through to continuous video focus.
		if ( mode.equals("focus:mode:locked") )
			afMode = Camera.Parameters.FOCUS_MODE_FIXED;
		else if ( mode.equals("focus:mode:auto") )
			afMode = Camera.Parameters.FOCUS_MODE_AUTO;
		else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mode.equals("focus:mode:continuous") )
			afMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		else
			afMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;	
		return afMode;
	}
	
	public static String GetWhiteBalanceModeFromMode( String mode )
	{
		String awbMode = "";
		// The locked mode returns the input string itself, not a Camera constant; auto and
		// continuous both map to automatic white balance, and any other mode yields the empty
		// string.
		if ( mode.equals("white:balance:mode:locked") )
            awbMode = mode;
        else if ( mode.equals("white:balance:mode:auto") )
			awbMode = Camera.Parameters.WHITE_BALANCE_AUTO;
        else if ( mode.equals("white:balance:mode:continuous") )
            awbMode = Camera.Parameters.WHITE_BALANCE_AUTO;
		return awbMode;
	}
	
	
	public static String GetExposureModeFromMode( String mode )
	{
	    return mode;
	}
	
	

	
}
