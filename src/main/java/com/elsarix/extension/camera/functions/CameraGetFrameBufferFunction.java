/*
 * Copies the current camera frame into a ByteArray passed from ActionScript, sizing the array to
 * the device's frame length first.
 */
package com.elsarix.extension.camera.functions;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;
import com.elsarix.extension.camera.util.FREUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CameraGetFrameBufferFunction implements FREFunction
{
	
	public static String TAG = CameraGetFrameBufferFunction.class.getSimpleName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		
		try
		{
			CameraContext ctx = (CameraContext)context;
			
			int len = ctx.getCameraDevice().getFrameBufferLength();

			FREByteArray buffer = (FREByteArray)args[0];
			// The length is set before acquire because a ByteArray cannot be resized while it is
			// acquired.
			buffer.setProperty( "length", FREObject.newObject(len) );
			
			buffer.acquire();
			try
			{
				ByteBuffer bytes = buffer.getBytes();
				bytes.position(0);
				// The frame bytes are written little-endian, starting at offset 0.
				bytes.order( ByteOrder.LITTLE_ENDIAN );
				ctx.getCameraDevice().getFrameBytes( bytes );
			}
			finally
			{
				// Release sits in finally, so the runtime gets the ByteArray back even if the copy
				// throws.
				buffer.release();
			}
			
			// Returns 0 when it succeeds and null after an exception.
			result = FREObject.newObject(0);		
		}
		catch (Exception e)
		{			
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
	
}
