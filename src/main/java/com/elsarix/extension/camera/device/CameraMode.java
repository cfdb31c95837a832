package com.elsarix.extension.camera.device;

/**
 * A camera mode: "custom" with a width and height, or a preset ("preset:low", "preset:medium",
 * "preset:high", "preset:photo" or "preset:WIDTHxHEIGHT"). The type names what the size is for, such
 * as "picture".
 */
public class CameraMode
{
	/**
	 * The mode value that uses width and height; any other value is read as a preset.
	 */
	public static final String CUSTOM = "custom";

	public String	mode;
	public String	type;
	public int		width;
	public int		height;
}
