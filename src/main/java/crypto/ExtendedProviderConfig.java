/*
 * Stores separate JCA providers for Mac, Cipher and Signature on top of the provider and random
 * source inherited from ProviderConfig. Each getter resolves the fallback at call time, so a later
 * setProvider on the base also changes every operation whose own provider is unset.
 */
package crypto;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * A ProviderConfig with separate providers for Mac, Cipher and Signature.
 *
 * If no explicit Mac/Cipher/Signature provider is given, the provider set in {@link ProviderConfig} is used.
 */
public final class ExtendedProviderConfig extends ProviderConfig {

    /**
     * Provider for Mac
     */
    private Provider macProvider;
    /**
     * Provider for Cipher
     */
    private Provider cipherProvider;
    /**
     * Provider for Signature
     */
    private Provider signatureProvider;

    public ExtendedProviderConfig() {
        // With everything null, all three getters return null and getSecureRandom builds a new
        // default instance on each call.
        this(null, null, null, null, null);
    }

    public ExtendedProviderConfig(Provider provider, Provider macProvider, Provider cipherProvider, Provider signatureProvider, SecureRandom random) {
        super(provider, random);
        this.macProvider = macProvider;
        this.cipherProvider = cipherProvider;
        this.signatureProvider = signatureProvider;
    }

    public Provider getMacProvider() {
        return macProvider == null ? getProvider() : macProvider;
    }

    public Provider getCipherProvider() {
        return cipherProvider == null ? getProvider() : cipherProvider;
    }

    public Provider getSignatureProvider() {
        return signatureProvider == null ? getProvider() : signatureProvider;
    }
}
