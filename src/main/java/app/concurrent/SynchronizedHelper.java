/*
 * Provides the same operations as the updater-based helper by holding the PendingResult's monitor
 * for each compare-and-set, so check and write happen as one step for callers locking the same
 * object. The thread and next setters write the WaiterNode fields directly without any lock.
 */
package app.concurrent;

import support.AtomicSupport;

/**
 * {@link AtomicSupport} that guards each field with a lock on the future and plain writes.
 */
public final class SynchronizedHelper extends AtomicSupport {
    @Override
    public final void setThread(WaiterNode waiter, Thread newValue) {
        waiter.thread = newValue;
    }

    @Override
    public final void setNext(WaiterNode waiter, WaiterNode newValue) {
        waiter.next = newValue;
    }

    @Override
    public final boolean casWaiters(PendingResult future, WaiterNode expect, WaiterNode update) {
        synchronized (future) {
            if (future.waiters == expect) {
                future.waiters = update;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean casListeners(PendingResult future, ListenerNode expect) {
        // The marker is read before locking; this method installs nothing but it.
        ListenerNode tombstone = ListenerNode.TOMBSTONE;
        synchronized (future) {
            if (future.listeners == expect) {
                future.listeners = tombstone;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean casValue(PendingResult future, Object expect, Object update) {
        synchronized (future) {
            // Reference comparison: a distinct but equal object fails the check and leaves the
            // value unchanged.
            if (future.value == expect) {
                future.value = update;
                return true;
            }
            return false;
        }
    }
}
