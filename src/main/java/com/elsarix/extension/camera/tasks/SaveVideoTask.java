/*
 * Copies a finished video into the public Movies folder under the given file name in the
 * background. Back on the UI thread it broadcasts a media scan for the copy and dispatches
 * SAVETOCAMERAROLL, or SAVETOCAMERAROLL_ERROR with code -20 on failure. The source path comes as
 * the first execute() argument, and the source file is left in place.
 */
package com.elsarix.extension.camera.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.util.Assets;
import com.elsarix.extension.camera.util.FREUtils;

import java.io.File;

public class SaveVideoTask 
	extends AsyncTask<String, Void, Boolean> 
{
	
	public static final String	TAG								= SaveVideoTask.class.getSimpleName();
		
	
	
	private String				_filename						= "";
	private String				_destinationPath				= "";
	private String				_sourcePath						= "";
	private String				_error							= "";
	
	
	
	
	public SaveVideoTask( String filename )
	{
		FREUtils.log( TAG, "created" );
		_filename = filename;
	}
	
	
	
	/**
	 * Copies the source video to a file on disk within the public Movies storage folder
	 */
	@Override
	protected Boolean doInBackground( String... params )
	{
		Boolean success = false;
		// Only params[0] is used, and it must be the path of the file to copy.
		_sourcePath = params[0];
		
		FREUtils.log( TAG, String.format( "doInBackground( %s ) -> %s", _sourcePath, _filename ) );

        try 
        {
        	String storageState = Environment.getExternalStorageState();
            if ( Environment.MEDIA_MOUNTED.equals( storageState ) )
            {	 
            	File destination = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES ), _filename );
            	_destinationPath = destination.getPath();                
            	
	            // Assets.copyFile reports the outcome of the copy as a boolean, which becomes the
	            // task result.
	            success = Assets.copyFile( _sourcePath, _destinationPath );
            }
            
            // Unmounted storage and a false copy result share the same error text. An exception
            // instead stores its own message, which can be null.
            if (!success)
            {
            	_error = "Cannot write to storage";
            }
        }
        catch (Exception e)
        {
        	FREUtils.handleException( null, e );
        	_error = e.getMessage();
        }
        
		return success;
	}


	
	@Override
	protected void onPostExecute( Boolean success )
	{
		if (success)
		{
			if (CameraExtension.context != null)
			{
				// We need to scan the file so we can see it
				Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
				// _destinationPath is set whenever success is true, because it is assigned before
				// the copy that produced success.
				Uri contentUri = Uri.fromFile( new File( _destinationPath ) );
				mediaScanIntent.setData( contentUri );
				// Both the scan and the success event need the extension context; without it, a
				// successful copy is reported to no one.
				CameraExtension.context.getActivity().sendBroadcast( mediaScanIntent );
			}
			
			try
			{
				if (CameraExtension.context != null)
				{
					CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.SAVETOCAMERAROLL, "" );
				}
			}
			catch (Exception e)
			{
				
			}
		}
		else
		{
			try
			{
				if (CameraExtension.context != null)
				{
					// Failures carry code -20 with _error formatted by
					// VideoRecordEvent.formatErrorForEvent, and any exception from dispatching is
					// ignored.
					CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.SAVETOCAMERAROLL_ERROR, VideoRecordEvent.formatErrorForEvent( -20, _error ) );
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
   
}
