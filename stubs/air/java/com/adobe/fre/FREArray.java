// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): an ActionScript Array or Vector of FREObjects.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
	private final List<FREObject>	_elements	= new ArrayList<FREObject>();

	private FREArray( int length )
	{
		super( null );
		for (int i = 0; i < length; i++)
			_elements.add( null );
	}

	public static FREArray newArray( int numElements ) throws FREWrongThreadException
	{
		return new FREArray( numElements );
	}

	/** A Vector of the named class; this stand-in does not check the element type. */
	public static FREArray newArray( String classname, int numElements, boolean fixed ) throws FREWrongThreadException
	{
		// Ignores fixed; in AIR a fixed Vector cannot change length.
		return new FREArray( numElements );
	}

	public long getLength() throws FREWrongThreadException
	{
		return _elements.size();
	}

	public FREObject getObjectAt( long index ) throws FREWrongThreadException
	{
		return _elements.get( (int) index );
	}

	@Override
	public String toString()
	{
		return _elements.toString();
	}

	public void setObjectAt( long index, FREObject value ) throws FREWrongThreadException
	{
		_elements.set( (int) index, value );
	}
}
