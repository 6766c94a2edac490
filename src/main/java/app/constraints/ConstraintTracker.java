/*
 * Shares one lazily started source of a constraint value among any number of listeners. Adding the
 * first listener seeds the state through computeState and then calls startTracking, and every
 * listener that is added gets the current state at once. Removing the last listener calls
 * stopTracking. Subclasses push updates through setState, which stores the new value and notifies
 * a snapshot of the listeners on the main thread executor. One private lock guards both the
 * listener set and the state.
 */
package app.constraints;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * ConstraintTracker: This is the base class that separately tracks different constraints. Each
 * constraint derives from this class.
 */

public abstract class ConstraintTracker<T> {
    // Lock object
    private final Object lock;
    // Context of the app
    protected final Context context;
    // TaskExecutor
    protected final TaskExecutor taskExecutor;
    // set of listeners
    private final Set<ConstraintListener<T>> listeners;
    // state of the constraint
    T state;

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // The lock is a private object rather than this, so code outside the class cannot hold it
        // and block add, remove or setState.
        this.lock = new Object();
        // A LinkedHashSet keeps listeners in the order they were added, so notifications go out in
        // that order, and it ignores a listener that is already present.
        this.listeners = new LinkedHashSet<>();

        // Make a context that is specific to the app
        this.context = context.getApplicationContext();

        this.taskExecutor = taskExecutor;
    }

    /**
     * Add the listener to the tracker. Also provide an initial callback with the current state.
     *
     * @param listener to be added
     */
    public void addListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // add returns false for a listener that is already registered, so a duplicate gets no
            // second callback and never restarts tracking.
            if (listeners.add(listener)) {
                // if this is the first listener
                if (listeners.size() == 1) {
                    // set the state for the first listener
                    state = computeState();

                    // debugging
                    Logger.get().debug(TAG,
                            String.format("%s: initial state = %s", getClass().getSimpleName(), state));
                    // track the start of the constraint
                    startTracking();
                }
                // Each newly added listener, first or not, is told the state synchronously on the
                // caller's thread while the lock is held, unlike setState, which posts to the main
                // thread.
                listener.onConstraintChanged(state);
            }
        }
    }

    /**
     * Called under the lock only when the first listener arrives, to set the state before tracking
     * starts.
     */
    abstract public T computeState();


    /**
     * Remove the listener from the tracker
     *
     * @param listener to be removed
     */
    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // stopTracking runs only when a real removal leaves the set empty, and removing an
            // unknown listener does nothing. A later add recomputes the state and starts tracking
            // again.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                // if listeners is now empty
                stopTracking();
            }
        }
    }

    /**
     * Set the `state` to be used by the tracker
     *
     * @param newState of the constraint
     */
    public void setState(T newState) {
        synchronized (lock) {
            // The reference check covers the same object and both null, and equals covers equal
            // values. For example, with state Boolean.TRUE and newState Boolean.TRUE nothing
            // happens, while going from null to a value always notifies.
            if (this.state != newState && (this.state == null || !this.state.equals(newState))) {
                this.state = newState;

                // Get a list of all listeners
                final List<ConstraintListener<T>> currentListeners =
                        new ArrayList<ConstraintListener<T>>(listeners);

                // Make callback via task executor
                taskExecutor.getMainThreadExecutor().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                for (ConstraintListener<T> listener : currentListeners) {
                                    listener.onConstraintChanged(state);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Abstract method start tracking
     */
    abstract public void startTracking();

    /**
     * Abstract method for stop tracking
     */
    abstract public void stopTracking();
}
