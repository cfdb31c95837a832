// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): the class the runtime loads and asks for contexts.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext( String contextType );

	void dispose();
}
