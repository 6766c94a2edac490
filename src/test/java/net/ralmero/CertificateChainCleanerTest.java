package net.ralmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class CertificateChainCleanerTest {

    // Two EC CAs with the same subject "CN=Test CA" but different keys; the leaf is signed by CA1.
    private static final String CA1 = "MIIBezCCASGgAwIBAgIUERBCGOCyUE5arkwPfChF3NJ6d0QwCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTYxOTM5MTZaGA8yMTI2MTEyMjE5MzkxNlowEjEQMA4GA1UEAwwHVGVzdCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABEAbEFRNTMcR0p1sLDCjCmG2nIoowbRPSvPZ9BruKodpFJSEFetw07vdjxz2uRC6g5ZekOGFn34h7PzrB29tqIajUzBRMB0GA1UdDgQWBBT57GEzRZUOhvDWJPblON+BiB3ZSzAfBgNVHSMEGDAWgBT57GEzRZUOhvDWJPblON+BiB3ZSzAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCICzEI/nCENywAAxwsg5krdK6xa+hcW2ah2WuYMGD+VogAiEA5XI0nScEkdKEGEdhzofWkoROKY2PiUzPD7ANhGGtzK4=";
    private static final String CA2 = "MIIBezCCASGgAwIBAgIUAkT99KVscJyWpiCO690KqDLb1IowCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTYxOTM5MTZaGA8yMTI2MTEyMjE5MzkxNlowEjEQMA4GA1UEAwwHVGVzdCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKUvwqPOaD9RUAGYoCMDAkKum9N1mr/QqCyGt02OH3HDqZjF9jrii6xOJrFo8B1AFXSQOI7aeQKNsUftYo8pDzSjUzBRMB0GA1UdDgQWBBSOiFBzMGG5dGsprmN1czciYwCAhjAfBgNVHSMEGDAWgBSOiFBzMGG5dGsprmN1czciYwCAhjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIBdCb/+weScPCFvV6tJr8I4p/5G7wq7Sd2GS18+jg8tQAiEArOT47+Vjz8H3uzpxS3Wlw/vsfgsQT28DL56ckA8rf+g=";
    private static final String LEAF = "MIIBIzCByQIUccPJiOvyrdehYTboerphJ2jG6q8wCgYIKoZIzj0EAwIwEjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTYxOTM5MTZaGA8yMTI2MTEyMjE5MzkxNlowFDESMBAGA1UEAwwJY2hhdC50ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE0GykAZMRyn4bypb2Dz6f8vCTn6l21s30WGVwKGU/GAz0kqcy/Wihbs2qXEa09ZeCSqvdWD+g9pjlsydh7HrjnjAKBggqhkjOPQQDAgNJADBGAiEAgczhEsRyZkFktp4XTNoxjLDWkfta+XHlfeeSIKtDTwoCIQDWdrDQJ8N4Sm0C9Jbl3SEeh9L8cg1eeoGmaU5POvzMgw==";

    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    private static X509TrustManager trusting(X509Certificate ca) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setCertificateEntry("ca", ca);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Test
    public void issuerIsFoundByNameThenBySignature() throws Exception {
        X509Certificate ca1 = cert(CA1);
        X509Certificate ca2 = cert(CA2);
        X509Certificate leaf = cert(LEAF);

        assertEquals(ca1, new BasicTrustRootIndex(ca2, ca1).findByIssuerAndSignature(leaf));
        assertNull(new BasicTrustRootIndex(ca2).findByIssuerAndSignature(leaf));
        assertNull(new BasicTrustRootIndex(ca1).findByIssuerAndSignature(ca2));
    }

    @Test
    public void chainIsCompletedWithTheTrustedRootOrRejected() throws Exception {
        X509Certificate ca1 = cert(CA1);
        X509Certificate leaf = cert(LEAF);
        java.util.List<Certificate> chain = Collections.singletonList(leaf);

        assertEquals(Arrays.asList(leaf, ca1),
                CertificateChainCleaner.Companion.get(trusting(ca1)).clean(chain, "chat.test"));
        try {
            CertificateChainCleaner.Companion.get(trusting(cert(CA2))).clean(chain, "chat.test");
            fail("a chain no trusted key signed was accepted");
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
