package com.ixteza.precious;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Provides a custom X509TrustManager that trusts a chain when any of several trust managers does.
 * 
 */
public class HttpCustomX509TrustManager implements X509TrustManager {
    private final List<X509TrustManager> trustManagers;
    
    /**
     * Creates an instance of the custom trust manager.
     * 
     * @param managers One or more X509TrustManagers that hold trusted chain of trust certificates for which you
     *            intend to add support.
     */
    public HttpCustomX509TrustManager(List<X509TrustManager> managers) {
        this.trustManagers = new ArrayList<X509TrustManager>(managers);
    }
    
    /**
     * @see X509TrustManager#checkClientTrusted(X509Certificate[], String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain is trusted as soon as any one manager accepts it; rejections are swallowed until
        // all have been tried.
        for (X509TrustManager trustManager : trustManagers) {
            try {
                trustManager.checkClientTrusted(chain, authType);
                
                return;
            } 
            catch (CertificateException e) {
                // Ignore.
            }
        }
        
        // Reached only when every manager rejected the chain, or when the list is empty.
        throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    /**
     * @see X509TrustManager#checkServerTrusted(X509Certificate[], String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (X509TrustManager trustManager : trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                
                return;
            } 
            catch (CertificateException e) {
                // Ignore.
            }
        }
        
        throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    /**
     * @see X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
    	// Issuers of all managers are merged without removing duplicates, and the result is an
    	// empty array rather than null when none exist.
    	List<X509Certificate> concat = new ArrayList<X509Certificate>();
        for (X509TrustManager trustManager : trustManagers) {
            X509Certificate[] accepteds = trustManager.getAcceptedIssuers();
            
            // Assumes each manager returns a non-null array.
            for (X509Certificate cert : accepteds) {
            	concat.add(cert);
            }
        }
        
        return concat.toArray(new X509Certificate[0]);
    }
}
