// Stand-in for the AIR runtime (FlashRuntimeExtensions.jar), which cannot be had here: thrown where the
// runtime is called from a thread it does not own. The stand-in never throws it; it is declared where the
// project catches it.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
	public FREWrongThreadException() {}
}
