/*
 * Serves as the native context the AIR runtime talks to: getFunctions registers each callable name
 * against a function object, and the public fields and getters expose shared state to callers. It
 * lazily creates one CameraDevice and one CameraController on first request, both bound to the
 * host activity, and keeps them until release or dispose drops them. Events from helpers reach the
 * runtime asynchronously through dispatchEvent.
 */
package com.elsarix.extension.camera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.camera.device.CameraDevice;
import com.elsarix.extension.camera.functions.CameraCaptureImageFunction;
import com.elsarix.extension.camera.functions.CameraGetAvailableDevicesFunction;
import com.elsarix.extension.camera.functions.CameraGetAvailableImageFormatsFunction;
import com.elsarix.extension.camera.functions.CameraGetCapturedImageFunction;
import com.elsarix.extension.camera.functions.CameraGetCapturedImageHeightFunction;
import com.elsarix.extension.camera.functions.CameraGetCapturedImageOrientationFunction;
import com.elsarix.extension.camera.functions.CameraGetCapturedImageWidthFunction;
import com.elsarix.extension.camera.functions.CameraGetFrameBufferFunction;
import com.elsarix.extension.camera.functions.CameraImplementationFunction;
import com.elsarix.extension.camera.functions.CameraInitialiseFunction;
import com.elsarix.extension.camera.functions.CameraIsSupportedFunction;
import com.elsarix.extension.camera.functions.CameraReleaseFunction;
import com.elsarix.extension.camera.functions.CameraSetDeviceFunction;
import com.elsarix.extension.camera.functions.CameraVV2Function;
import com.elsarix.extension.camera.functions.CameraVersionFunction;
import com.elsarix.extension.camera.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.camera.functions.authorisation.HasAccessFunction;
import com.elsarix.extension.camera.functions.authorisation.RequestAccessFunction;
import com.elsarix.extension.camera.functions.modes.CameraGetModesFunction;
import com.elsarix.extension.camera.functions.modes.CameraIsModeSupportedFunction;
import com.elsarix.extension.camera.functions.modes.CameraSetModeFunction;
import com.elsarix.extension.camera.functions.parameters.CameraIsExposureSupportedFunction;
import com.elsarix.extension.camera.functions.parameters.CameraIsFlashSupportedFunction;
import com.elsarix.extension.camera.functions.parameters.CameraIsFocusSupportedFunction;
import com.elsarix.extension.camera.functions.parameters.CameraIsTorchSupportedFunction;
import com.elsarix.extension.camera.functions.parameters.CameraIsWhiteBalanceSupportedFunction;
import com.elsarix.extension.camera.functions.parameters.CameraSetExposureModeFunction;
import com.elsarix.extension.camera.functions.parameters.CameraSetExposurePointOfInterestFunction;
import com.elsarix.extension.camera.functions.parameters.CameraSetFlashModeFunction;
import com.elsarix.extension.camera.functions.parameters.CameraSetFocusModeFunction;
import com.elsarix.extension.camera.functions.parameters.CameraSetFocusPointOfInterestFunction;
import com.elsarix.extension.camera.functions.parameters.CameraSetWhiteBalanceModeFunction;
import com.elsarix.extension.camera.functions.record.IsRecordingVideoFunction;
import com.elsarix.extension.camera.functions.record.IsRecordingVideoSupportedFunction;
import com.elsarix.extension.camera.functions.record.StartRecordingVideoFunction;
import com.elsarix.extension.camera.functions.record.StopRecordingVideoFunction;
import com.elsarix.extension.camera.util.FREUtils;
import com.elsarix.extension.camera.util.IEventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class CameraContext
	extends FREContext
	implements IEventDispatcher
{
	
	/**
	 * Log tag used by getCameraDevice's log line; it is public and non-final, so any code can
	 * reassign it.
	 */
	public static String				TAG 			= CameraContext.class.getSimpleName();
    public static String				VERSION 		= "3.9";
    public static String				IMPLEMENTATION 	= "Android";
    
    public boolean						debug 			= false;
    // Set only by the licence check (vV2); the authorisation and recording functions answer nothing without it.
    public boolean						v 				= false;
    // True from a successful initialise until release.
    public boolean						initialised 	= false;
    
    
    
	// Functionality helper classes
	private CameraDevice				_cameraDevice 	= null;
	/**
	 * Created on the first controller() call and held until dispose; release leaves it in place,
	 * so the permission helper survives a camera release.
	 */
	private CameraController			_controller 	= null;
	
	
	
	/**
	 * Lazy getter: the first call builds the controller with the current activity and this context
	 * as its event dispatcher, and later calls return that same instance.
	 */
	public CameraController controller()
	{
		if ( _controller == null )
			_controller = new CameraController( getActivity(), this );
		return _controller;
	}

	
	/**
	 * Satisfies IEventDispatcher by handing the pair to the runtime's asynchronous status
	 * dispatch, where code becomes the event code and message fills the level field, so the event
	 * reaches the ActionScript side after this call returns rather than during it.
	 */
	@Override
	public void dispatchEvent( String code, String message )
	{
		dispatchStatusEventAsync( code, message );
	}


	/**
	 * Called when the runtime disposes the context. Unlike release, it does not call release on
	 * the device before disposing it, leaves initialised unchanged, and also drops the controller;
	 * nulling each field lets a later getter build a fresh one.
	 */
	@Override
	public void dispose()
	{
		if ( _cameraDevice != null )
		{
			_cameraDevice.dispose();
			_cameraDevice = null;
		}
		if ( _controller != null )
		{
			_controller.dispose();
			_controller = null;
		}
	}
	
	
	
	
	/**
	 * Builds the device handler from the current activity on first use, and again after release or
	 * dispose have nulled it, so a call made after release yields a new, separate device.
	 */
	public CameraDevice getCameraDevice()
	{
		if ( _cameraDevice == null )
		{
			FREUtils.log( TAG, "getCameraDevice(): Creating the camera device handler");
			_cameraDevice = new CameraDevice( getActivity() );
		}
		return _cameraDevice;
	}
	
	
	
	/**
	 * Builds a new map with new function instances on each call. The keys are the names the
	 * ActionScript side invokes, so renaming one breaks that caller; HashMap keeps only the last
	 * value for a key, so a repeated key would silently replace an earlier function.
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		
		functions.put( "version",					new CameraVersionFunction() );
		functions.put( "implementation", 			new CameraImplementationFunction() );
		
		functions.put( "isSupported",				new CameraIsSupportedFunction() );
		
		functions.put( "vV2",						new CameraVV2Function() );
		
		// Authorisation
		functions.put( "authorisationStatus",		new AuthorisationStatusFunction() );
		functions.put( "hasAccess",					new HasAccessFunction() );
		functions.put( "requestAccess",				new RequestAccessFunction() );
		
		// Device configuration
		functions.put( "isFlashSupported",			new CameraIsFlashSupportedFunction() );
		functions.put( "isTorchSupported",			new CameraIsTorchSupportedFunction() );
		functions.put( "isModeSupported",			new CameraIsModeSupportedFunction() );
		functions.put( "isExposureSupported",		new CameraIsExposureSupportedFunction() );
		functions.put( "isFocusSupported",			new CameraIsFocusSupportedFunction() );
		functions.put( "isWhiteBalanceSupported",	new CameraIsWhiteBalanceSupportedFunction() );
		
		// Camera control         
		functions.put( "initialise",				new CameraInitialiseFunction() );
		functions.put( "release",					new CameraReleaseFunction() );
		
		// Video recording
		functions.put( "isRecordingVideoSupported", 	new IsRecordingVideoSupportedFunction() );
		functions.put( "isRecordingVideo",				new IsRecordingVideoFunction() );
		functions.put( "startRecordingVideo",			new StartRecordingVideoFunction() );
		functions.put( "stopRecordingVideo",			new StopRecordingVideoFunction() );
		
		functions.put( "getFrameBuffer",			new CameraGetFrameBufferFunction() );
		
		// Image capture
		functions.put( "captureImage",				new CameraCaptureImageFunction() );
		functions.put( "getCapturedImage",			new CameraGetCapturedImageFunction() );
		functions.put( "getCapturedImageWidth",		new CameraGetCapturedImageWidthFunction() );
		functions.put( "getCapturedImageHeight",	new CameraGetCapturedImageHeightFunction() );
		functions.put( "getCapturedImageOrientation",
													new CameraGetCapturedImageOrientationFunction() );
		
		
		functions.put( "setDevice",					new CameraSetDeviceFunction() );		
		functions.put( "setMode",					new CameraSetModeFunction() );
		
		functions.put( "getModes",					new CameraGetModesFunction() );		
		functions.put( "getAvailableImageFormats",	new CameraGetAvailableImageFormatsFunction() );
		functions.put( "getAvailableDevices",		new CameraGetAvailableDevicesFunction() );
		
		functions.put( "setFlashMode",				new CameraSetFlashModeFunction() );
		functions.put( "setFocusMode",				new CameraSetFocusModeFunction() );
		functions.put( "setWhiteBalanceMode",		new CameraSetWhiteBalanceModeFunction() );
		functions.put( "setExposureMode",			new CameraSetExposureModeFunction() );	
		functions.put( "setFocusPointOfInterest",	new CameraSetFocusPointOfInterestFunction() );
		functions.put( "setExposurePointOfInterest",new CameraSetExposurePointOfInterestFunction() );
		
		return functions;
	}
	
	
	
	/**
	 * Resets initialised first, so it reads false even when there was no device. Returns true only
	 * when a device existed, after releasing it, disposing it and dropping the reference; returns
	 * false, with nothing else changed, when no device had been created. The controller is kept.
	 */
	public Boolean release()
	{
		Boolean retValue = false;
		initialised = false;
		if ( _cameraDevice != null )
		{
			_cameraDevice.release();
			_cameraDevice.dispose();
			_cameraDevice = null;
			retValue = true;
		}
		return retValue;
	}

	
	
}
