/*
 * Builds an SSLContext whose trust decisions rest only on one certificate embedded as PEM text.
 * The certificate is parsed by an X.509 CertificateFactory and placed in an empty in-memory
 * KeyStore. That KeyStore feeds a TrustManagerFactory, whose trust managers initialize the
 * context. Server chains that do not validate against this certificate fail the handshake. Every
 * checked exception is printed and swallowed rather than thrown.
 */
package app.update.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TrustedSslContext {

    /**
     * Each call parses the certificate again and creates a fresh context; nothing is cached.
     */
    public static SSLContext createTrustContext() {
        SSLContext trustContext = null;
        try {
            // PEM text of a single certificate; generateCertificate below reads one certificate
            // from it.
            String trustedString = "-----BEGIN CERTIFICATE-----\n" +
                    "MIIFpTCCBI2gAwIBAgIQDFknADIQ73ucTjdh77caAjANBgkqhkiG9w0BAQsFADBy\n" +
                    "MQswCQYDVQQGEwJDTjElMCMGA1UEChMcVHJ1c3RBc2lhIFRlY2hub2xvZ2llcywg\n" +
                    "SW5jLjEdMBsGA1UECxMURG9tYWluIFZhbGlkYXRlZCBTU0wxHTAbBgNVBAMTFFRy\n" +
                    "dXN0QXNpYSBUTFMgUlNBIENBMB4XDTE5MTAyNDAwMDAwMFoXDTIwMTAyMzEyMDAw\n" +
                    "MFowHjEcMBoGA1UEAxMTZHhqLWFwaS5qeGt1YWlidS5jbjCCASIwDQYJKoZIhvcN\n" +
                    "AQEBBQADggEPADCCAQoCggEBALZ2njxIlsuy42znPFPWQbvCZZpEllaAQ7TDM4tU\n" +
                    "flj8Oi1teAU/eORpDjTpciysUBEEeOQeQ9cFWrEgszYmf+Mx89dtnfyVZtTT2TkA\n" +
                    "nvbNydDhVXYcB3LjCaTYnNf+iYJwXjoq91EZQGinGt6PWmJivJ4Y+hFaVEMiqfVU\n" +
                    "ef1zlT0hgK5jsLjqnZkOXmLUjGr6M9cBlgV2vtdmnlLJ33Kdomhl02Dul8t+kIBL\n" +
                    "SOnlnAKkuA0+51SCFnZy7xIwuDGZx3XcQSuG4NNl8EzWuTooqKuCeqSqZQfL/4jT\n" +
                    "mTNAvrEOrtnEkfp/PxAmVxaYQj2jqSixa1C2piMbUF6fX2sCAwEAAaOCAokwggKF\n" +
                    "MB8GA1UdIwQYMBaAFH/TmfOgRw4xAFZWIo63zJ7dygGKMB0GA1UdDgQWBBQUtCob\n" +
                    "yIDgA9I10ESOYehsAKMT0zAeBgNVHREEFzAVghNkeGotYXBpLmp4a3VhaWJ1LmNu\n" +
                    "MA4GA1UdDwEB/wQEAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIw\n" +
                    "TAYDVR0gBEUwQzA3BglghkgBhv1sAQIwKjAoBggrBgEFBQcCARYcaHR0cHM6Ly93\n" +
                    "d3cuZGlnaWNlcnQuY29tL0NQUzAIBgZngQwBAgEwgZIGCCsGAQUFBwEBBIGFMIGC\n" +
                    "MDQGCCsGAQUFBzABhihodHRwOi8vc3RhdHVzZS5kaWdpdGFsY2VydHZhbGlkYXRp\n" +
                    "b24uY29tMEoGCCsGAQUFBzAChj5odHRwOi8vY2FjZXJ0cy5kaWdpdGFsY2VydHZh\n" +
                    "bGlkYXRpb24uY29tL1RydXN0QXNpYVRMU1JTQUNBLmNydDAJBgNVHRMEAjAAMIIB\n" +
                    "BAYKKwYBBAHWeQIEAgSB9QSB8gDwAHYApLkJkLQYWBSHuxOizGdwCjw1mAT5G9+4\n" +
                    "43fNDsgN3BAAAAFt/5IPhQAABAMARzBFAiEAwscjTm0ItZBZGVmbB1ZaDgGEjrv9\n" +
                    "GUgdHhm/Rby/QRECICQ3rt9e6ZohETjnbUQpoQ6y60N3rjOlEsxn4+59OebzAHYA\n" +
                    "Xqdz+d9WwOe1Nkh90EngMnqRmgyEoRIShBh1loFxRVgAAAFt/5IPYAAABAMARzBF\n" +
                    "AiBgAYw8ZK2M58/DejM2iIFm5rXKNWdvGAXi21Sl49C1EgIhAKQIPV4Hw24oOam5\n" +
                    "pnSWHfhcu6olrOXHhJEUE/CRwojSMA0GCSqGSIb3DQEBCwUAA4IBAQBEOdKHciLJ\n" +
                    "d/vBYRtHV49mVbFoec1St6YzuBHFRLg8FyL1IBZ/MtYDFneZ1HclOLqQbU75ob6W\n" +
                    "lB4refFkfuPSK8vVFUBKWwEKhivjJ0rWr/5xr54/Z5sJs3m0ovcGR5BrtZft9daw\n" +
                    "hpWs2MfKDT4WeL1Onp7TTpamo+rdk+1Hy8ZUMwzKS2aaOZrXxOiXG6NncoWQ028M\n" +
                    "K9UaDaj7XmhxwwrUT/GXHwUZX0qGL/AonnR7ra3FvdAdzczlA2k5KXfk8Pc+MfBO\n" +
                    "fwHtWIjWRCVBrvuyuVOMOLBA7FuILwelKENWLMmukdHIvM/0ceg74T2FVtI+d+L6\n" +
                    "Q0vdxDpFic6R\n" +
                    "-----END CERTIFICATE-----";
            // getBytes("UTF-8") can throw UnsupportedEncodingException, which the IOException
            // handler below catches.
            InputStream trustedStream = new ByteArrayInputStream(trustedString.getBytes("UTF-8"));
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) initializes an empty keystore; setCertificateEntry throws
            // KeyStoreException on a keystore that was never loaded.
            keyStore.load(null);
            // Stores the parsed certificate as a trusted entry under the alias "0".
            keyStore.setCertificateEntry(Integer.toString(0), certificateFactory.generateCertificate(trustedStream));
            // Create a TrustManager that trusts the CAs in our KeyStore
            trustContext = SSLContext.getInstance("SSL");
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Initializing with this keystore makes the trust managers use only its one entry
            // instead of the platform's default CA set.
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            trustContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Returns null when a failure happens before SSLContext.getInstance succeeds. Any later
        // failure is only printed, and the context object is returned as it stands.
        return trustContext;
    }

}
