/*
 * Holds the log tag shared by the social sign-in client's logging.
 */
package com.ixteza.precioussocial;

public class WebAuth {

    static String LOG_TAG = "WebAuth";
}
