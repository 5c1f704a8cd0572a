/*
 * Presents several X509 key managers as one, asking them in list order. Methods that pick a single
 * answer (an alias, a chain or a private key) return the first answer a member gives, or null when
 * none does. The alias listings instead join every member's results. Because each lookup is
 * separate, when two stores share an alias name the key and the chain are each found
 * independently, with the first match winning.
 */
package com.ixteza.precious;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509KeyManager;

/**
 * Provides a custom X509KeyManager that combines several key managers. This implementation
 * allows multiple keystores to be used.
 * 
 */
public class HttpCustomX509KeyManager implements X509KeyManager {
    private List<X509KeyManager> keyManagers;
    
    /** 
     * Creates an instance of the custom key manager.
     * 
     * @param kms One or more X509KeyManagers that hold keys for which you intend to add support.
     */
    public HttpCustomX509KeyManager(List<X509KeyManager> kms) {
        // Copies the list, so later changes to the caller's list do not alter the lookup order.
        this.keyManagers = new ArrayList<X509KeyManager>(kms);
    }
    
    /**
     * @see X509KeyManager#chooseClientAlias(String[], Principal[], Socket)
     */
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // The first non-null wins, so with managers [default, a] a client alias from the default
        // store hides any in a.
        for (X509KeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseClientAlias(keyType, issuers, socket);
            if (alias != null) {
                return alias;
            }
        }
        
        return null;
    }

    /**
     * @see X509KeyManager#chooseServerAlias(String, Principal[], Socket)
     */
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        for (X509KeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseServerAlias(keyType, issuers, socket);
            if (alias != null) {
                return alias;
            }
        }
        
        return null;
    }

    /**
     * @see X509KeyManager#getCertificateChain(String)
     */
    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // An empty chain counts as no answer, so the search moves on to the next manager.
        for (X509KeyManager keyManager : keyManagers) {
            X509Certificate[] certificates = keyManager.getCertificateChain(alias);
            if (certificates != null && certificates.length > 0) {
                return certificates;
            }
        }
        
        return null;
    }

    /**
     * @see X509KeyManager#getClientAliases(String, Principal[])
     */
    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
    	// Duplicates are kept: if A gives [x] and B gives [y, x], the result is [x, y, x].
    	List<String> concat = new ArrayList<String>();
        for (X509KeyManager keyManager : keyManagers) {
            String[] aliases = keyManager.getClientAliases(keyType, issuers);
            
            if (aliases != null) {
                for (String alias : aliases) {
                    concat.add(alias);
                }
            }
        }
        
        // An empty result is reported as null rather than as a zero-length array.
        return concat.isEmpty() ? null : concat.toArray(new String[0]);
    }

    /**
     * @see X509KeyManager#getPrivateKey(String)
     */
    @Override
    public PrivateKey getPrivateKey(String alias) {
        for (X509KeyManager keyManager : keyManagers) {
            PrivateKey key = keyManager.getPrivateKey(alias);
            if (key != null) {
                return key;
            }
        }
        
        return null;
    }

    /**
     * @see X509KeyManager#getServerAliases(String, Principal[])
     */
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
    	List<String> concat = new ArrayList<String>();
        for (X509KeyManager keyManager : keyManagers) {
            String[] aliases = keyManager.getServerAliases(keyType, issuers);
            
            if (aliases != null) {
                for (String alias : aliases) {
                    concat.add(alias);
                }
            }
        }
        
        // Same null-on-empty rule as getClientAliases.
        return concat.isEmpty() ? null : concat.toArray(new String[0]);
    }
}
