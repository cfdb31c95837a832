// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar): a native function the runtime calls by its key.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call( FREContext context, FREObject[] args );
}
