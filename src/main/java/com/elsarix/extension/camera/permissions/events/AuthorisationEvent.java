/*
 * Builds event payloads for authorisation changes: formatForEvent wraps a status in a JSON object
 * with a single status key, and returns an empty string if building it throws.
 */
package com.elsarix.extension.camera.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent 
{

	public final static String CHANGED = "authorisation:changed";
	
	
	
	public static String formatForEvent( String status )
	{
		String event = "";
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("status", status);
			event = obj.toString();
		}
		catch (Exception e)
		{
			
		}
		return event;
	}
	
}
