package com.elsarix.extension.camera.functions.record;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

/**
 * Instructs the camera to start recording video to the file provided.
 *
 * <p><b>[Required]</b></p>
 * <p>String : <b>path</b> The full path to the file to save to, including directories</p>
 * <p>Object : <b>options</b> Options for the video capture
 *		<ul>
 *		<li> int: <b>width</b> The width of the resulting video</li>
 *		<li> int: <b>height</b> The height of the resulting video</li>
 *		<li> String: <b>format</b> The video format</li>
 *		<li> boolean: <b>saveToCameraRoll</b> Whether we should copy the video to the camera roll </li>
 * 		</ul>
 * 	</p> 
 * <p>Returns: Boolean indicating whether we could start recording successfully.</p>
 * 
 * <p><b>See Also</b></p>
 * See Also <code>stopRecordingVideo(),<br/>isRecordingVideo()<br/></code> 
 */
public class StartRecordingVideoFunction
	implements FREFunction
{
	public static String TAG = StartRecordingVideoFunction.class.getSimpleName();
	

	public StartRecordingVideoFunction ( )
	{
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject 	result = null;

		
		try
		{
			boolean r = false;
			CameraContext c = (CameraContext) context;
			// When v is false no argument is read and the call returns false without touching the
			// camera device.
			if (c.v)
			{
				String path = args[0].getAsString();
				// Every option property must be present and of the right type, otherwise
				// getProperty or the conversion throws and the result stays null.
				int width = args[1].getProperty("width").getAsInt();
				int height = args[1].getProperty("height").getAsInt();
				String format = args[1].getProperty("format").getAsString();
				boolean saveToCameraRoll = args[1].getProperty("saveToCameraRoll").getAsBool();
				
				r = c.getCameraDevice().startRecordingVideo( path, width, height, format, saveToCameraRoll );
			}
			// This is reached only when nothing above threw, so false here means either v was
			// false or the device refused to start.
			result = FREObject.newObject( r );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}	
		
		
		return result;
	}
	
	
	
}
