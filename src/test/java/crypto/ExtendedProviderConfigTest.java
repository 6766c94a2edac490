package crypto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.security.Provider;
import java.security.Security;

import org.junit.Test;

public class ExtendedProviderConfigTest {

    @Test
    public void unsetOperationProvidersFollowTheBaseProvider() {
        Provider base = Security.getProviders()[0];
        Provider mac = Security.getProviders()[1];
        ExtendedProviderConfig config = new ExtendedProviderConfig(null, mac, null, null, null);
        assertNull(config.getCipherProvider());

        config.setProvider(base);
        assertSame(mac, config.getMacProvider());
        assertSame(base, config.getCipherProvider());
        assertSame(base, config.getSignatureProvider());
        assertNotNull(config.getSecureRandom());
    }
}
