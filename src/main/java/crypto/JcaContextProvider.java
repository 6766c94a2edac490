/*
 * Supplies a provider configuration of type T for JCA operations.
 */
package crypto;

public interface JcaContextProvider<T extends ProviderConfig> {
    public T getJCAContext();
}
