/*
 * Declares a contract that maps a Context2 to a Result, with a single DefaultEnvironment instance
 * exposed as defaults and a Context2 view of scheduler and state.
 */
package reactive.core;

public interface Environment2 {

	final DefaultEnvironment defaults = DefaultEnvironment.instance;

    Result wrap(Environment2.Context2 ctx);
    


    final class DefaultEnvironment {
        static final DefaultEnvironment instance;

        static {
            instance = new DefaultEnvironment();
        }


        private DefaultEnvironment() {

        }
    }
    
    interface Context2 {

		Result apply(State context);

		ChainScheduler getScheduler();

		State getState();

		Subscription call();
	
    }
}
