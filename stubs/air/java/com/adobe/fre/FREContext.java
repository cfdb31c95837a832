// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): the native side of an extension context. The
// host part hands it its Activity and reads back, in order, every status event the extension dispatched.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	private Activity				_activity;
	private final List<String[]>	_statusEvents	= new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return _activity;
	}

	/** The host part: the Activity the AIR application runs in. */
	public void setActivity( Activity activity )
	{
		_activity = activity;
	}

	/** Queues a status event for the application; callable from any thread. */
	public void dispatchStatusEventAsync( String code, String level )
	{
		synchronized (_statusEvents)
		{
			_statusEvents.add( new String[] { code, level } );
		}
	}

	/** The host part: a copy of every (code, level) pair dispatched so far, oldest first. */
	public List<String[]> getStatusEvents()
	{
		synchronized (_statusEvents)
		{
			return new ArrayList<String[]>( _statusEvents );
		}
	}
}
