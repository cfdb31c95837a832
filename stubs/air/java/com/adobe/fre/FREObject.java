// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): an ActionScript value handed across the
// extension boundary. It holds the int, Number, Boolean or String it was made with, or named properties for
// an Object; a getter of the wrong type, or a missing property, throws as the runtime does.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private final Object					_value;
	private final Map<String, FREObject>	_properties	= new HashMap<String, FREObject>();

	protected FREObject( Object value )
	{
		_value = value;
	}

	public static FREObject newObject( int value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( double value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	public static FREObject newObject( String value ) throws FREWrongThreadException
	{
		return new FREObject( value );
	}

	/** An instance of the ActionScript class named; this stand-in makes plain dynamic Objects. */
	public static FREObject newObject( String className, FREObject[] constructorArgs ) throws FREWrongThreadException
	{
		// Ignores constructorArgs; AIR runs the named class's constructor with them.
		return new FREObject( null );
	}

	public int getAsInt() throws FREWrongThreadException
	{
		return as( Integer.class );
	}

	public double getAsDouble() throws FREWrongThreadException
	{
		return (_value instanceof Integer) ? (Integer) _value : as( Double.class );
	}

	public boolean getAsBool() throws FREWrongThreadException
	{
		return as( Boolean.class );
	}

	public String getAsString() throws FREWrongThreadException
	{
		return as( String.class );
	}

	public FREObject getProperty( String name ) throws FREWrongThreadException
	{
		FREObject property = _properties.get( name );
		if (property == null)
			throw new IllegalStateException( "No such property: " + name );
		return property;
	}

	public void setProperty( String name, FREObject value ) throws FREWrongThreadException
	{
		_properties.put( name, value );
	}

	/** The host part: the value, or the Object's properties, as text. */
	@Override
	public String toString()
	{
		return (_value != null || _properties.isEmpty()) ? String.valueOf( _value ) : _properties.toString();
	}

	private <T> T as( Class<T> type )
	{
		if (!type.isInstance( _value ))
			throw new IllegalStateException( "Type mismatch: " + _value + " is not a " + type.getSimpleName() );
		return type.cast( _value );
	}
}
