/*
 * Builds an Apache HttpClient SSL socket factory whose sockets come from its own SSLContext rather
 * than the parent's. CreateCustomSslSocketFactory loads each named asset keystore and makes a key
 * manager and a trust manager from it. It wraps these, together with the platform defaults, into
 * one combined key manager and one combined trust manager, and initialises a context with them.
 * Both createSocket overrides then draw sockets from the stored context, so the two constructors
 * differ only in how that context is obtained.
 */
package com.ixteza.precious;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpCustomSSLSocketFactory extends SSLSocketFactory {
	private static String logTag = "HttpCustomSSLSocketFactory";
	
    private SSLContext sslContext = null;
    
    /**
     * Builds a TLS context that trusts the given store's certificates and presents no client key,
     * since the key manager argument is null.
     */
    public HttpCustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, 
    	KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        
        this.sslContext = SSLContext.getInstance("TLS");
        
        // Trust the certificates of the given store, or the system defaults when it is null.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        
        this.sslContext.init(null, tmf.getTrustManagers(), null);
    }
	
	public HttpCustomSSLSocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException, 
		KeyStoreException, UnrecoverableKeyException {
		// The parent gets no trust store of its own; sockets from the overrides below come from
		// the supplied context instead.
		super((KeyStore)null);
		
		this.sslContext = sslContext;
	}
	
	/**
	 * Returns a factory that trusts the platform's default CAs plus those in every listed asset
	 * keystore, and offers client keys from the same sources. Any checked failure, such as a
	 * missing asset, is rethrown as an AssertionError, so a normal return is never null. An empty
	 * list yields a factory backed by the defaults alone.
	 */
	public static SSLSocketFactory CreateCustomSslSocketFactory(List<String> caAssetFileNames) {
		PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "CreateCustomSslSocketFactory");
		
		// In order to trust the server's certificate, we'll create an SSLSocketFactory that will
		// trust the CA used to sign the server's certificate.
        SSLSocketFactory factory = null;
        try {
        	String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        	// Defaults are added first, so the combined managers consult them first: with files
        	// [a, b] the order is default, a, b.
        	X509KeyManager defaultKm = createKeyManager(algorithm, null, null);
        	X509TrustManager defaultTm = createTrustManager(algorithm, null);
        	
        	List<X509KeyManager> keyManagers = new ArrayList<X509KeyManager>();
        	keyManagers.add(defaultKm);
        	List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();
        	trustManagers.add(defaultTm);
        	
        	// Open keystore file
        	for (String keyStoreFileName : caAssetFileNames) {
                // Each asset is read as a BKS store under one fixed password, which is passed
                // again below to recover its private keys.
                KeyStore keyStore = KeyStore.getInstance("BKS");
                String password = new String("KEYSTORE_PASSWORD");
                // GetUiActivity() must return a live activity here; an open failure happens before
                // the try, so it goes straight to the outer catch.
                InputStream is = PreciousUiActivity.GetUiActivity().getAssets().open(keyStoreFileName);
                try {
                    keyStore.load(is, password.toCharArray());
                }
                catch (Exception e)  {
                	PreciousLog.Log(logTag, PreciousLog.LoggingLevel.ERROR, "Error loading keystore " + 
                		keyStoreFileName + ":" + e);
                }
                finally {
                    // The stream is closed whether or not load succeeded; a load error is only
                    // logged and the loop carries on with that store.
                    is.close();
                }
                
                X509KeyManager km = createKeyManager(algorithm, keyStore, password.toCharArray());
                X509TrustManager tm = createTrustManager(algorithm, keyStore);                
                
                keyManagers.add(km);
                trustManagers.add(tm);
        	}
            
            KeyManager[] keyManager = new KeyManager[] { 
          		  new HttpCustomX509KeyManager(keyManagers)
            };
            
            TrustManager[] trustManager = new TrustManager[] { 
                  new HttpCustomX509TrustManager(trustManagers)
            };
            
            javax.net.ssl.SSLContext ctx = null;
            try {
            	ctx = javax.net.ssl.SSLContext.getInstance("SSL");
            }
            catch (NoSuchAlgorithmException e) {
            	// If the protocol is unavailable, ctx stays null, so init below throws and the
            	// outer catch turns that into an AssertionError.
            	e.printStackTrace();
            }
            
            try {
            	ctx.init(keyManager, trustManager, null);
            }
            catch (KeyManagementException e) {
                e.printStackTrace();
            }
            
            factory = new HttpCustomSSLSocketFactory(ctx);
            
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);            
        } catch (Exception e) {
            throw new AssertionError(e);
        }
		
		return factory;
	}
	
    /**
     * Returns the first X509KeyManager that a factory of the given algorithm yields for store and
     * pass, or null when there is none. Exceptions are printed rather than thrown; a failed
     * getInstance leaves kmf null, so the loop then throws.
     */
    private static X509KeyManager createKeyManager(String algorithm, KeyStore store, char[] pass) {
    	KeyManagerFactory kmf = null;
    	try {
    		kmf = KeyManagerFactory.getInstance(algorithm);
    	}
    	catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	
    	try {
			kmf.init(store, pass);
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	
    	X509KeyManager km = null;
    	for (KeyManager keyManager : kmf.getKeyManagers()) {
    		if (keyManager instanceof X509KeyManager) {
    			km = (X509KeyManager)keyManager;
    			break;
    		}
    	}
    	
    	return km;
    }
	
	/**
	 * Same pattern for trust; a null store selects the platform's default trusted CAs.
	 */
	private static X509TrustManager createTrustManager(String algorithm, KeyStore store) {
		TrustManagerFactory tmf = null;
    	try {
    		tmf = TrustManagerFactory.getInstance(algorithm);
    	}
    	catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	
    	try {
			tmf.init(store);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
    	
    	X509TrustManager tm = null;
    	for (TrustManager trustManager : tmf.getTrustManagers()) {
    		if (trustManager instanceof X509TrustManager) {
    			tm = (X509TrustManager)trustManager;
    			break;
    		}
    	}
    	
    	return tm;
	}
	
    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    /**
     * Layers TLS from the stored context over an already connected socket; autoClose decides
     * whether closing the TLS socket also closes that one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
