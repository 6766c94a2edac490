/*
 * Declares how a raw peer certificate chain is turned into a validated chain for a hostname. The
 * companion's get operator asks the current platform to build an implementation tied to a given
 * trust manager. Callers write CertificateChainCleaner[trustManager] and then call clean, which
 * throws SSLPeerUnverifiedException on failure.
 */
package net.ralmero

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

/**
 * Cleans the certificate chain.
 */
abstract class CertificateChainCleaner {

    /**
     * Clean the certificate chain.
     *
     * @param chain raw chain of certificates.
     * @return valid chain from the raw chain of certificates.
     * @throws SSLPeerUnverifiedException if chain cleaning has failed.
     */
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {

        /**
         * Returns a CertificateChainCleaner for the specified trust manager.
         * @param trustManager trust manager.
         * @return certificate chain cleaner built by the platform.
         */
        operator fun get(trustManager: X509TrustManager): CertificateChainCleaner {
            val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
            return object : CertificateChainCleaner() {
                override fun clean(chain: List<Certificate>, hostname: String) = cleaner.clean(chain, hostname)
            }
        }
    }
}
