// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): an ActionScript BitmapData of width x height
// 32-bit ARGB pixels, one line of getLineStride32() ints after another, each int stored lowest byte first.
// Its pixels can be read and written only between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject
{
	private final int			_width;
	private final int			_height;
	private final ByteBuffer	_bits;
	private boolean				_acquired	= false;

	private FREBitmapData( int width, int height )
	{
		super( null );
		_width = width;
		_height = height;
		_bits = ByteBuffer.allocate( width * height * 4 ).order( ByteOrder.LITTLE_ENDIAN );
	}

	public static FREBitmapData newBitmapData( int width, int height ) throws FREWrongThreadException
	{
		return new FREBitmapData( width, height );
	}

	public void acquire() throws FREWrongThreadException
	{
		_acquired = true;
	}

	public int getWidth() throws FREWrongThreadException
	{
		return _width;
	}

	public int getHeight() throws FREWrongThreadException
	{
		return _height;
	}

	public int getLineStride32() throws FREWrongThreadException
	{
		// Always the width here; AIR's stride may exceed it, so index rows by stride.
		return _width;
	}

	public ByteBuffer getBits() throws FREWrongThreadException
	{
		if (!_acquired)
			throw new IllegalStateException( "The BitmapData is not acquired" );
		return _bits.duplicate().order( ByteOrder.LITTLE_ENDIAN );
	}

	public void release() throws FREWrongThreadException
	{
		_acquired = false;
	}
}
