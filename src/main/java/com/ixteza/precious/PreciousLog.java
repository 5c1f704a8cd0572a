package com.ixteza.precious;

/**
 * Logging wrapper; errors are passed on to the native engine.
 * The arguments are output as one "[ %s ]" item each.
 */
public class PreciousLog 
{
	public static final boolean ISDEBUG = false;
	
	public enum LoggingLevel 
	{
		ERROR,		// i.e. "Boom...".
		WARNING,	// i.e. "Odd...".
		DEBUG,		// Internal debug info
		INFO,		// Internal info
		VERBOSE,	// Verbose
	}
	
	public static void Log(String tag, LoggingLevel loggingLevel, Object... varargs) 
	{
		// Disabled levels are skipped before any formatting is done
		if (loggingLevel != LoggingLevel.WARNING
		&&  loggingLevel != LoggingLevel.DEBUG
		&&  loggingLevel != LoggingLevel.INFO
		&&  loggingLevel != LoggingLevel.VERBOSE)
		{
	    	// Build a format with one placeholder per argument
	    	String format = new String(new char[varargs.length]).replace("\0", "[ %s ]");
	    	        
	    	switch (loggingLevel)
	    	{   
	    		case VERBOSE: 		
	    				// Verbose
	    			break;
	    		
	    		case DEBUG: 		// Internal debug info
	    			break;

	    		case INFO: 			// Internal info
	    			break;
	    		    					
	    		case WARNING: 		// i.e. "Odd..."
	    			break;

	    		case ERROR: 		// i.e. "Boom..." - sent to the native engine
	    			// Depends on the native library being loaded; the text is converted to bytes
	    			// by PreciousJNI.
	    			nativeLogError(PreciousJNI.StringToBytes(String.format(format, varargs)));
	    			break;

	    		default:
	    			break;
	    	}
		}
	}

	private static final String TAG = "Precious";

	public static void LogMessage(LoggingLevel loggingLevel, String message) { Log(TAG, loggingLevel, message); }

	public static void LogMessage(LoggingLevel loggingLevel, String message, int value) { Log(TAG, loggingLevel, message, value); }

	public static void MyLog(String tag, LoggingLevel loggingLevel, Object... varargs) { Log(tag, loggingLevel, varargs); }

	public static void log(Object tag, LoggingLevel loggingLevel, Object... varargs) { Log(String.valueOf(tag), loggingLevel, varargs); }

	public static void write(String tag, LoggingLevel loggingLevel, Object... varargs) { Log(tag, loggingLevel, varargs); }

	public static void d(String tag, LoggingLevel loggingLevel, Object... varargs) { Log(tag, loggingLevel, varargs); }

	public static void e(String tag, LoggingLevel loggingLevel, Object... varargs) { Log(tag, loggingLevel, varargs); }

	public static void e(String tag, String message) { Log(tag, LoggingLevel.ERROR, message); }

	public static void e(String tag, String message, Throwable throwable) { Log(tag, LoggingLevel.ERROR, message, throwable); }

	public static void i(String message) { Log(TAG, LoggingLevel.INFO, message); }

	public static void i(String tag, String message) { Log(tag, LoggingLevel.INFO, message); }

	public static void v(String tag, String message) { Log(tag, LoggingLevel.VERBOSE, message); }

	public static void w(String tag, String message) { Log(tag, LoggingLevel.WARNING, message); }

	public static void LOGE(String tag, String message) { Log(tag, LoggingLevel.ERROR, message); }

	public static void LOGI(String tag, String message) { Log(tag, LoggingLevel.INFO, message); }

	public static void LOGV(String tag, String message) { Log(tag, LoggingLevel.VERBOSE, message); }

	public static void LOGW(String tag, String message) { Log(tag, LoggingLevel.WARNING, message); }

	public static void LogE(String tag, String message) { Log(tag, LoggingLevel.ERROR, message); }

	public static void LogI(String tag, String message) { Log(tag, LoggingLevel.INFO, message); }

	// Sends an error message to the native engine
	public native static void nativeLogError(byte[] text);
}
