package com.elsarix.extension.camera.util;

/**
 * Sends a status event to the application.
 */
public interface IEventDispatcher
{
	/**
	 * Code names the event; message is delivered as its level.
	 */
	void dispatchEvent( String code, String message );
}
