/*
 * Configures an Apache HTTP client whose thread-safe connection manager serves plain HTTP on port
 * 80 and HTTPS on port 443. The HTTPS socket factory is built from keystore files bundled in the
 * app's assets. createClientConnectionManager collects every asset under data/keystore whose name
 * contains ".bks" and passes those paths to HttpCustomSSLSocketFactory.
 */
package com.ixteza.precious;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class HttpCustomHttpClient extends DefaultHttpClient {
    private static String logTag = "HttpCustomHttpClient";
    
    public HttpCustomHttpClient() {
        // set params
        getParams().setIntParameter("http.connection-manager.max-total",60);
    }
    
    
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "createClientConnectionManager");
        
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        
    
        // Get the keystore filenames from data/keystore folder
        ArrayList<String> keystores = new ArrayList<String>();
        
        // The UI activity must already exist when the manager is created, because its assets
        // supply the keystores.
        AssetManager am = PreciousUiActivity.GetUiActivity().getAssets();
        try {
            for (String filename : am.list("data/keystore")) {
                // only .bks files are keystores
                if (filename.contains(".bks")) {
                    PreciousLog.log(logTag, PreciousLog.LoggingLevel.INFO, "adding " + filename);
                    keystores.add("data/keystore/"+filename);
                }
            }

        } catch (IOException e) {
            // failed to find the keystore directory?
            e.printStackTrace();
            // If listing fails, the list stays empty and the HTTPS factory is still built from no
            // keystores.
            PreciousLog.log(logTag, PreciousLog.LoggingLevel.WARNING, "issues finding keystore files: " + e);
        }

        // https socket factory built from the bundled keystores
         SSLSocketFactory verisignSocketFactory = HttpCustomSSLSocketFactory.CreateCustomSslSocketFactory(keystores);
         
        registry.register(new Scheme("https", verisignSocketFactory, 443));
        
        // A thread-safe manager fits here because one shared client serves many concurrent
        // download tasks.
        return new ThreadSafeClientConnManager(getParams(), registry);
    }
}
