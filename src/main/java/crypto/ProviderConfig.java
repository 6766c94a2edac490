/*
 * Holds an optional JCA security provider and random source for cryptographic callers, where both
 * may be null.
 */
package crypto;

import java.security.Provider;
import java.security.SecureRandom;

public class ProviderConfig {

    private Provider provider;

    private SecureRandom random;

    public ProviderConfig() {
        this(null, null);
    }

    public ProviderConfig(Provider provider, SecureRandom random) {
        this.provider = provider;
        this.random = random;
    }

    public Provider getProvider() {
        return provider;
    }

    public SecureRandom getSecureRandom() {
        // A null random makes each call build a fresh default SecureRandom, so callers get no
        // shared instance.
        return random == null ? new SecureRandom() : random;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
