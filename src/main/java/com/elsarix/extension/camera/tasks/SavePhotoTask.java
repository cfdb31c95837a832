/*
 * Writes image bytes to a caller-named file in the public Pictures folder in the background. Back
 * on the UI thread it asks the media scanner to index the file and dispatches IMAGE_SAVE_COMPLETE
 * with the file path, or IMAGE_SAVE_ERROR with the error text. doInBackground fills _file, _path
 * and _error, and onPostExecute reads them afterwards.
 */
package com.elsarix.extension.camera.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.CameraEvent;
import com.elsarix.extension.camera.util.FREUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SavePhotoTask 
	extends AsyncTask<byte[], String, Boolean>
{
	
	public static final String TAG = SavePhotoTask.class.getSimpleName();
    
	private String _filename;
	/**
	 * _file and _path are set only when storage is mounted, which every successful run passes
	 * through, so onPostExecute can rely on them when success is true.
	 */
	private File _file;
	private String _path = "";
	private String _error = "";
	
	
	
	
	public SavePhotoTask( String filename )
	{
		FREUtils.log( TAG, "created" );
		_filename = filename;
	}
	
	
	
	/**
	 * Writes the image data to a file on disk within the public Pictures storage folder
	 */
	@Override
	protected Boolean doInBackground( byte[]... params )
	{
		FREUtils.log( TAG, "doInBackground" );

		Boolean success = false;
        try 
        {
        	String storageState = Environment.getExternalStorageState();
            // Without mounted external storage nothing is written, and the error text is fixed.
            if ( Environment.MEDIA_MOUNTED.equals( storageState ) )
            {	 
            	_file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), _filename );
            	_path = _file.getPath();                
	            // FileOutputStream truncates an existing file of the same name, so reusing a name
	            // overwrites the earlier photo.
	            FileOutputStream fos = new FileOutputStream( _path );
	            // Only the first execute() argument is written. The stream is closed even when
	            // write throws.
	            try
	            {
	            	fos.write( params[0] );
	            }
	            finally
	            {
	            	fos.close();
	            }
	            success = true;
            }
            else
            {
            	_error = "Cannot write to storage";
            }
        }
        catch (Exception e)
        {
        	FREUtils.handleException( null, e );
        	// The exception message can be null, in which case _error becomes null.
        	_error = e.getMessage();
        }
		
		return success;
	}
	
	
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		if (success)
		{
			// With no extension context, neither the scan nor the event happens, even though the
			// file was written.
			if (CameraExtension.context != null)
			{
				// We need to scan the file so we can see it
				Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
				Uri contentUri = Uri.fromFile( _file );
				mediaScanIntent.setData( contentUri );
				// The broadcast goes through the extension's activity because the task holds no
				// Context of its own.
				CameraExtension.context.getActivity().sendBroadcast( mediaScanIntent );

				CameraExtension.context.dispatchStatusEventAsync( CameraEvent.IMAGE_SAVE_COMPLETE, _path );
			}
		}
		else
		{
			if (CameraExtension.context != null)
			{
				CameraExtension.context.dispatchStatusEventAsync( CameraEvent.IMAGE_SAVE_ERROR, _error );
			}
		}
	}
    
}
