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
	
	public static void Log(String format, LoggingLevel loggingLevel, Object... varargs) 
	{
		// Disabled levels are skipped before any formatting is done
		if (loggingLevel != LoggingLevel.WARNING
		&&  loggingLevel != LoggingLevel.DEBUG
		&&  loggingLevel != LoggingLevel.INFO
		&&  loggingLevel != LoggingLevel.VERBOSE)
		{
	    	// Build a format with one placeholder per argument
	    	String word = new String(new char[varargs.length]).replace("\0", "[ %s ]");
	    	        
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
	    			// The result is discarded; only the second format call is sent.
	    			String.format(word, varargs);
	    			// Depends on the native library being loaded; the text is converted to bytes
	    			// by PreciousJNI.
	    			nativeLogError(PreciousJNI.StringToBytes(String.format(word, varargs)));
	    			break;

	    		default:
	    			String.format(word, varargs);
	    			break;
	    	}
		}
	}

	// Sends an error message to the native engine
	public native static void nativeLogError(byte[] text);
}
