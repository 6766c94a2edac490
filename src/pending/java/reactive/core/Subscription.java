package reactive.core;

/**
 * A subscription is tied to one State and can be cancelled; the factory makes a new one for each
 * state it is given.
 */
public interface Subscription extends Cloneable {
	
	  /**
     * @return The state this subscription was created for.
     */
    State getState();

    /**
     * Hands the given subscriber to this subscription.
     *
     * @param subscriber The {@literal Subscriber}.
     */
    void subscribe(Subscriber subscriber);

    /**
     * Cancels this subscription.
     */
    void cancel();

    /**
     * Has it been cancelled?
     *
     * @return True if cancelled.
     */
    boolean isCancelled();
    
    /**
     * A factory of {@link Subscription}.
     */
    interface SubscriptionFactory {

        /**
         * Create a new {@link Subscription} for the given {@link State}.
         *
         * @param state The state to create the subscription for.
         * @return A new {@link Subscription}.
         */
        Subscription create(State state);
    }
}
