// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): an ActionScript ByteArray. Setting its "length"
// property resizes it; its bytes can be read and written only between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject
{
	private byte[]		_bytes		= new byte[0];
	private boolean		_acquired	= false;

	private FREByteArray()
	{
		super( null );
	}

	public static FREByteArray newByteArray() throws FREWrongThreadException
	{
		return new FREByteArray();
	}

	@Override
	public void setProperty( String name, FREObject value ) throws FREWrongThreadException
	{
		if (_acquired)
			throw new IllegalStateException( "The ByteArray is acquired" );
		if ("length".equals( name ))
			_bytes = Arrays.copyOf( _bytes, value.getAsInt() );
		else
			super.setProperty( name, value );
	}

	public void acquire() throws FREWrongThreadException
	{
		_acquired = true;
	}

	public long getLength() throws FREWrongThreadException
	{
		return _bytes.length;
	}

	public ByteBuffer getBytes() throws FREWrongThreadException
	{
		if (!_acquired)
			throw new IllegalStateException( "The ByteArray is not acquired" );
		return ByteBuffer.wrap( _bytes );
	}

	public void release() throws FREWrongThreadException
	{
		_acquired = false;
	}
}
