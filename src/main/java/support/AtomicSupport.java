/*
 * Declares set and compare-and-set operations on the volatile fields of a pending result and its
 * waiter nodes, which subclasses implement. AtomicReferenceHelper and SynchronizedHelper are two
 * such implementations, and they must behave the same. Separately, supportsFeature answers whether
 * the installed WebView's factory lists a feature name.
 */
package support;

import java.util.Arrays;

import bridge.FactoryHolder;

/**
 * Atomic access to a pending result's fields, and what the installed WebView supports.
 */
public abstract class AtomicSupport {
    /** One thread waiting on a pending result. */
    public static final class WaiterNode {
        public volatile Thread thread;
        public volatile WaiterNode next;
    }

    /** A listener list entry; TOMBSTONE marks a list that takes no more listeners. */
    public static final class ListenerNode {
        /**
         * Compared by identity, so this one shared instance is the only closed marker.
         */
        public static final ListenerNode TOMBSTONE = new ListenerNode();
    }

    /** A result still being computed. */
    public static final class PendingResult {
        public volatile WaiterNode waiters;
        public volatile ListenerNode listeners;
        public volatile Object value;
    }

    public abstract void setThread(WaiterNode waiter, Thread newValue);

    public abstract void setNext(WaiterNode waiter, WaiterNode newValue);

    /**
     * Replaces waiters with update only while it still equals expect, and returns whether it did.
     */
    public abstract boolean casWaiters(PendingResult future, WaiterNode expect, WaiterNode update);

    /**
     * Takes no new value: on a match it stores ListenerNode.TOMBSTONE, so a list is closed only
     * from the exact node the caller saw.
     */
    public abstract boolean casListeners(PendingResult future, ListenerNode expect);

    /**
     * Succeeds once from null. A second attempt with null as expected fails and keeps the first
     * value.
     */
    public abstract boolean casValue(PendingResult future, Object expect, Object update);

    /** Whether the installed WebView lists the named feature. */
    public static boolean supportsFeature(String name) {
        // Returns false, not throwing, when no factory loaded. Otherwise it scans the feature
        // array for an exact, case-sensitive match.
        return FactoryHolder.factory != null && Arrays.asList(FactoryHolder.factory.getSupportedFeatures()).contains(name);
    }
}
