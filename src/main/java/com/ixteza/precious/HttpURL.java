/*
 * Wraps URLEncoder and URLDecoder with UTF-8; if that encoding is rejected, the error is logged
 * and the input comes back unchanged.
 */
package com.ixteza.precious;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import com.ixteza.precious.PreciousLog.LoggingLevel;

public class HttpURL {
	private static String logTag = "HttpURL";
	
	public static String EncodeURL (String url) {
		try {
			// Form encoding turns "a b/c" into "a+b%2Fc", so it suits a single query value, not a
			// whole URL.
			url = URLEncoder.encode(url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			PreciousLog.Log(logTag, LoggingLevel.ERROR, "EncodeURL fail: " + e.getMessage() + "\n");
			e.printStackTrace();
		}
		
		return url;
	}
	
	public static String DecodeURL (String url) {
		try {
			url = URLDecoder.decode(url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			PreciousLog.Log(logTag, LoggingLevel.ERROR, "DecodeURL fail: " + e.getMessage() + "\n");
			e.printStackTrace();
		}
		
		return url;
	}	
}
