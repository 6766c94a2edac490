/*
 * Indexes trusted CA certificates by subject name, so a certificate's issuer can be looked up and
 * its signature checked against each candidate CA. The constructor groups the vararg certificates
 * into a map that is built once and only read afterwards. A lookup first narrows the candidates by
 * the issuer name, then tries each candidate's public key in turn. Equality and hash code depend
 * only on that map.
 */
package net.ralmero

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

/**
 * Performs basic and simple search for trust root by public key of the certificate that signed given certificate.
 */
class BasicTrustRootIndex(vararg caCerts: X509Certificate) : TrustRootIndex {
    /**
     * Groups CA certificates under their subject name; several certificates may carry the same
     * subject, so each key holds a set.
     */
    private val certificatesByIssuer: MutableMap<X500Principal, MutableSet<X509Certificate>>

    init {
        // The map and the sets keep insertion order, so candidates are later tried in the order
        // they were passed in, and a certificate passed twice is stored once.
        val certificatesByIssuer = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()

        for (caCert in caCerts) {
            // Find the subject of the issuer certificate.
            val subject = caCert.subjectX500Principal

            // Check if there's an entry for the subject in certificatesByIssuer.
            var subjectCaCerts: MutableSet<X509Certificate>? = certificatesByIssuer[subject]

            // If the entry is not present then create and insert it.
            if (subjectCaCerts == null) {
                subjectCaCerts = LinkedHashSet<X509Certificate>()
                certificatesByIssuer[subject] = subjectCaCerts
            }

            // Save the issuer certificate.
            subjectCaCerts.add(caCert)
        }

        this.certificatesByIssuer = certificatesByIssuer
    }

    /**
     * Returns the first CA whose subject equals the certificate's issuer and whose public key
     * verifies its signature, or null if no subject matches or no candidate's key verifies.
     */
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal

        val subjectCaCerts = certificatesByIssuer[issuer] ?: return null

        // Issuer found.
        for (caCert in subjectCaCerts) {
            val publicKey = caCert.publicKey
            // Any exception from verify, such as a signature made with a different key, counts as
            // a non-match, and the loop moves on to the next candidate.
            try {
                cert.verify(publicKey)
                return caCert
            } catch (e: Exception) {
            }

        }

        return null
    }

    override fun equals(other: Any?): Boolean {
        return (other === this || (other is BasicTrustRootIndex
                && other.certificatesByIssuer == certificatesByIssuer))
    }

    override fun hashCode(): Int {
        return certificatesByIssuer.hashCode()
    }
}
