/*
 * Gathers every source item into a collection and delivers it through onSuccess when the source
 * completes, as a SingleStream. The supplier is built once from Suppliers.collectionSupplier with
 * the capacity hint, and it is called on each subscription to get that observer's own collection.
 * A throwing or null-returning supplier reports the error via EmptyCancelable.error without
 * subscribing upstream. fuseToObservable gives a CollectOperator over the same source and
 * supplier, so the stream form emits the same collection followed by onComplete.
 */
package reactive.operators;

import java.util.Collection;
import java.util.concurrent.Callable;

import cancelables.CancelableChecks;
import cancelables.EmptyCancelable;
import errors.FatalErrors;
import functions.NullChecks;
import functions.Suppliers;
import fusion.StreamConvertible;
import handles.Cancelable;
import plugins.Hooks;
import reactive.SingleStream;
import reactive.Source;
import reactive.Stream;
import reactive.StreamObserver;
import reactive.ValueObserver;

/**
 * Collect the upstream items into a collection and
 * emit that single collection when the upstream completes.
 *
 * @param <T> the value type
 * @param <U> the collection type
 */
public final class CollectSingleOperator<T, U extends Collection<? super T>>
        extends SingleStream<U>
        implements StreamConvertible<U> {

    final Source<T> source;

    final Callable<U> collectionSupplier;

    public CollectSingleOperator(Source<T> source, int defaultCapacityHint) {
        this.source = source;
        this.collectionSupplier = Suppliers.collectionSupplier(defaultCapacityHint);
    }

    @Override
    public Stream<U> fuseToObservable() {
        // The converted operator is routed through Hooks.onAssembly, like other assembled streams.
        return Hooks.onAssembly(new CollectOperator<>(source, collectionSupplier));
    }

    @Override
    public void subscribeActual(ValueObserver<? super U> t) {
        U coll;

        try {
            // The null check turns a null collection into an error for the observer rather than a
            // later failure inside onNext.
            coll = NullChecks.requireNonNull(collectionSupplier.call(), "The collectionSupplier returned a null collection. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable e) {
            FatalErrors.throwIfFatal(e);
            EmptyCancelable.error(e, t);
            return;
        }

        source.subscribe(new CollectSingleSubscriber<T, U>(t, coll));
    }

    static final class CollectSingleSubscriber<T, U extends Collection<? super T>>
            implements StreamObserver<T>, Cancelable {

        final ValueObserver<? super U> downstream;

        U collection;

        Cancelable upstream;

        CollectSingleSubscriber(ValueObserver<? super U> actual, U collection) {
            this.downstream = actual;
            this.collection = collection;
        }

        @Override
        public void onSubscribe(Cancelable d) {
            // A second onSubscribe is ignored unless CancelableChecks.validate accepts it; the
            // downstream gets this subscriber as its cancel handle.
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
            // Clearing the field before onSuccess releases the reference; with an empty source the
            // downstream gets the supplier's collection with no items in it.
            U c = collection;
            collection = null;
            downstream.onSuccess(c);
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }
    }

}
