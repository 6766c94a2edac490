/*
 * Moves upstream cancellation onto a TaskScheduler: cancel schedules a CancelTask that calls
 * upstream.cancel. The subscriber itself is the AtomicBoolean flag shared by the signal methods.
 * Once cancel sets it, onNext and onComplete are dropped and onError goes to Hooks.onError rather
 * than downstream.
 */
package reactive.operators;

import java.util.concurrent.atomic.AtomicBoolean;

import cancelables.CancelableChecks;
import handles.Cancelable;
import plugins.Hooks;
import reactive.Source;
import reactive.StreamObserver;
import reactive.TaskScheduler;

/**
 * Asynchronously cancels the upstream on the specified scheduler.
 *
 * @param <T> the value type
 */
public final class UnsubscribeOnOperator<T> extends SourceOperator<T, T> {

    final TaskScheduler scheduler;

    public UnsubscribeOnOperator(Source<T> source, TaskScheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(StreamObserver<? super T> observer) {
       source.subscribe(new UnsubscribeOnSubscriber<T>(observer, scheduler));
    }

    static final class UnsubscribeOnSubscriber<T>
    extends AtomicBoolean
    implements StreamObserver<T>, Cancelable {

		final StreamObserver<? super T> downstream;
        final TaskScheduler scheduler;

        Cancelable upstream;

        UnsubscribeOnSubscriber(StreamObserver<? super T> actual, TaskScheduler scheduler) {
            this.downstream = actual;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Cancelable d) {
            if (CancelableChecks.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            // Items still arriving between cancel and the scheduled upstream cancel are discarded
            // here.
            if (!get()) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable t) {
            // An error after cancel cannot go downstream, so it is handed to the global hook
            // instead of being lost.
            if (get()) {
                Hooks.onError(t);
            } else {
                downstream.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }

        @Override
        public void cancel() {
            // compareAndSet flips the flag only once, so repeated cancel calls schedule one
            // CancelTask.
            if (compareAndSet(false, true)) {
                scheduler.schedule(new CancelTask());
            }
        }

        final class CancelTask implements Runnable {
            @Override
            public void run() {
                // Runs on the scheduler's thread, reading the upstream stored in onSubscribe.
                upstream.cancel();
            }
        }
    }
}
