/*
 * Emits everything the source produced as one collection, as a single onNext followed by
 * onComplete. subscribeActual asks the supplier for a fresh collection, then subscribes a
 * CollectSubscriber to the source; the subscriber adds each item as it arrives. If the supplier
 * throws or returns null, the observer gets the error through EmptyCancelable.error and the source
 * is never subscribed. An upstream error drops the collection and is forwarded unchanged.
 */
package reactive.operators;

import java.util.Collection;
import java.util.concurrent.Callable;

import cancelables.CancelableChecks;
import cancelables.EmptyCancelable;
import errors.FatalErrors;
import functions.NullChecks;
import handles.Cancelable;
import reactive.Source;
import reactive.StreamObserver;

/**
 * Collect the upstream items into a collection and
 * emit that single collection when the upstream completes.
 *
 * @param <T> the value type
 * @param <U> the collection type
 */
public final class CollectOperator<T, U extends Collection<? super T>>
extends SourceOperator<T, U> {

    final Callable<U> collectionSupplier;

    public CollectOperator(Source<T> source, Callable<U> collectionSupplier) {
        super(source);
        this.collectionSupplier = collectionSupplier;
    }

    @Override
    public void subscribeActual(StreamObserver<? super U> t) {
        U coll;

        // The supplier is called on every subscription, so each observer fills its own collection
        // and items never leak between subscriptions.
        try {
            coll = NullChecks.requireNonNull(collectionSupplier.call(), "The collectionSupplier returned a null collection. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable e) {
            FatalErrors.throwIfFatal(e);
            EmptyCancelable.error(e, t);
            return;
        }

        source.subscribe(new CollectSubscriber<T, U>(t, coll));
    }

    static final class CollectSubscriber<T, U extends Collection<? super T>>
            implements StreamObserver<T>, Cancelable {

        final StreamObserver<? super U> downstream;

        U collection;

        Cancelable upstream;

        CollectSubscriber(StreamObserver<? super U> actual, U collection) {
            this.downstream = actual;
            this.collection = collection;
        }

        @Override
        public void onSubscribe(Cancelable d) {
            // Only an upstream accepted by CancelableChecks.validate is stored, and the downstream
            // receives this subscriber, so its cancel reaches upstream.
            if (CancelableChecks.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            collection.add(t);
        }

        @Override
        public void onError(Throwable t) {
            collection = null;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // The field is cleared before emitting so the subscriber stops holding the result; for
            // upstream items 1, 2, 3 then completion, the downstream sees one onNext with [1, 2,
            // 3].
            U c = collection;
            collection = null;
            downstream.onNext(c);
            downstream.onComplete();
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }
    }
}
