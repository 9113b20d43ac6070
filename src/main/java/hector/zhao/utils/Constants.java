/*
 * Fixed storage paths, the output file extension and two error label strings used as shared
 * constants.
 */
package hector.zhao.utils;

public interface Constants {
	public static final String COMPRESSION_FORMAT = ".mp3";
	public static final String CONVERT_PATH = "/sdcard/Converted/";
	public static final String SDCARD_PATH = "/sdcard/";

	public static final String APPLICATION_ERROR = "APPLICATION-ERROR";
	public static final String DATA_ERROR = "DATA-ERROR";
}
