/*
 * Performs atomic updates on the fields of PendingResult and WaiterNode through five
 * AtomicReferenceFieldUpdater instances handed to the constructor. The two setters use lazySet,
 * while the three compare-and-set methods retry until the swap succeeds or the field stops holding
 * the expected object. Comparison is by reference, so an equal but distinct object counts as a
 * mismatch.
 */
package app.concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import support.AtomicSupport;

/** {@link AtomicSupport} based on {@link AtomicReferenceFieldUpdater}. */
public final class AtomicReferenceHelper extends AtomicSupport {

    public final AtomicReferenceFieldUpdater<PendingResult, WaiterNode> waitersUpdater;
    public final AtomicReferenceFieldUpdater<PendingResult, ListenerNode> listenersUpdater;
    public final AtomicReferenceFieldUpdater<PendingResult, Object> valueUpdater;
    public final AtomicReferenceFieldUpdater<WaiterNode, Thread> threadUpdater;
    public final AtomicReferenceFieldUpdater<WaiterNode, WaiterNode> nextUpdater;

    /**
     * Parameters arrive in the order thread, next, waiters, listeners, value, which differs from
     * the field declaration order, so callers must follow the parameter list.
     */
    public AtomicReferenceHelper(
            AtomicReferenceFieldUpdater<WaiterNode, Thread> threadUpdater,
            AtomicReferenceFieldUpdater<WaiterNode, WaiterNode> nextUpdater,
            AtomicReferenceFieldUpdater<PendingResult, WaiterNode> waitersUpdater,
            AtomicReferenceFieldUpdater<PendingResult, ListenerNode> listenersUpdater,
            AtomicReferenceFieldUpdater<PendingResult, Object> valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void setThread(WaiterNode waiter, Thread newValue) {
        // lazySet is an ordered store that other threads may observe later than a volatile write
        // would become visible.
        threadUpdater.lazySet(waiter, newValue);
    }

    @Override
    public final void setNext(WaiterNode waiter, WaiterNode newValue) {
        nextUpdater.lazySet(waiter, newValue);
    }

    // compareAndSet may fail spuriously, so each CAS retries while the field still holds the expected value.
    @Override
    public final boolean casWaiters(PendingResult future, WaiterNode expect, WaiterNode update) {
        do {
            if (waitersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (waitersUpdater.get(future) == expect);
        // Reached only after get shows an object other than expect, meaning a competing thread
        // changed the field; a spurious failure with the field unchanged loops instead.
        return false;
    }

    @Override
    public final boolean casListeners(PendingResult future, ListenerNode expect) {
        do {
            // No update argument exists here: a successful swap always installs
            // ListenerNode.TOMBSTONE in place of the expected head.
            if (listenersUpdater.compareAndSet(future, expect, ListenerNode.TOMBSTONE)) {
                return true;
            }
        } while (listenersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean casValue(PendingResult future, Object expect, Object update) {
        do {
            if (valueUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (valueUpdater.get(future) == expect);
        return false;
    }
}
