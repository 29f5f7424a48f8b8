/*
 * Builds a TLS SSLContext and sets up OkHttp builders with one trust manager that forwards every
 * check to the platform's default X509TrustManager. The platform manager is fetched from
 * TrustManagerFactory and cached in defaultTrustManager. If fetching fails, the field stays null
 * and the next call tries again. Without a platform manager, server checks throw
 * CertificateException, client checks are skipped and the accepted issuers list is empty.
 */
package com.qihoo.dr.utils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * TLS helpers whose trust manager delegates to the system default trust manager.
 */
public final class HttpsClientUtils {

    /**
     * Filled lazily by getSystemTrustManager; stays null while loading fails, so each caller
     * triggers a new load attempt.
     */
    private static X509TrustManager defaultTrustManager;

    /**
     * Builds a new context on each call and returns null if TLS initialization fails.
     */
    public static SSLContext getSslContext() {
        return createTlsContext();
    }

    private static X509TrustManager loadSystemTrustManager() {
        try {

            TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            trustManagerFactory.init((KeyStore) null);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The factory must yield exactly one X509TrustManager; anything else throws, the catch
            // below logs it, and the method returns null.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (Throwable e) {
            DRLog.e("HttpsClientUtils", "systemDefaultTrustManager", e);
        }
        return null;
    }

    private static boolean hasSystemTrustManager() {
        X509TrustManager trustManager = getSystemTrustManager();
        return trustManager != null;
    }

    private static X509TrustManager getSystemTrustManager() {
        if (defaultTrustManager == null) {
            defaultTrustManager = loadSystemTrustManager();
        }
        return defaultTrustManager;
    }

    public static void verifyServerCertificates(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // A missing platform manager becomes a CertificateException, so the handshake is
            // rejected rather than accepted unchecked; every CertificateException is logged and
            // rethrown to the TLS layer.
            if (!hasSystemTrustManager()) {
                throw new CertificateException("checkServerTrusted checkSystemDefaultTrustManager fail!");
            }
            getSystemTrustManager().checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            DRLog.e("HttpsClientUtils", "checkServerTrusted", e);
            throw e;
        }
    }

    public static void verifyClientCertificates(X509Certificate[] chain, String authType) throws CertificateException {
        DRLog.d("HttpsClientUtils", "checkClientTrustedWrapper");
        if (hasSystemTrustManager()) {
            getSystemTrustManager().checkClientTrusted(chain, authType);
        }
    }

    public static X509Certificate[] getAcceptedIssuersOrEmpty() {
        DRLog.d("HttpsClientUtils", "getAcceptedIssuersWrapper");
        if (hasSystemTrustManager()) {
            return getSystemTrustManager().getAcceptedIssuers();
        }
        return new X509Certificate[0];
    }

    /**
     * The same instance is given to SSLContext.init and to OkHttp, so the socket factory and
     * OkHttp apply the same checks.
     */
    private static X509TrustManager trustManager = new X509TrustManager() {
        @Override public void checkClientTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {
            verifyClientCertificates(chain, authType);
        }

        @Override public void checkServerTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {
            verifyServerCertificates(chain, authType);
        }

        @Override public X509Certificate[] getAcceptedIssuers() {
            return getAcceptedIssuersOrEmpty();
        }
    };

    private static SSLContext createTlsContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom select the provider defaults.
            sslContext.init(null,
                new TrustManager[]{trustManager},
                null);
        } catch (Throwable e) {
            DRLog.e("HttpsClientUtils", "initCertCommon", e);
            return null;
        }
        return sslContext;
    }

    public static void initSslSocketFactory(OkHttpClient.Builder builder) {
        try {
            // If createTlsContext returns null, the NullPointerException is caught and logged, and
            // the builder keeps its default TLS setup.
            builder.sslSocketFactory(createTlsContext().getSocketFactory(), trustManager);
        } catch (Throwable e) {
            DRLog.e("HttpsClientUtils", "initCertCommon", e);
        }
    }
}
