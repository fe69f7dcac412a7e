/*
 * Runs the same compare-and-set script against the reflective-updater helper and the lock-based
 * helper. This shows that each field changes only from its expected value, and that the plain
 * setters store directly.
 */
package app.concurrent;

import java.util.List;

import org.junit.Test;

import support.AtomicSupport;
import support.AtomicSupport.ListenerNode;
import support.AtomicSupport.PendingResult;
import support.AtomicSupport.WaiterNode;

import static java.util.concurrent.atomic.AtomicReferenceFieldUpdater.newUpdater;
import static org.junit.Assert.*;

/** Both helpers set a pending result's fields only from the expected value. */
public class AtomicHelpersTest {
    @Test
    public void bothHelpersCompareAndSetAndSetTheWaiterFields() {
        // Each updater is looked up by field name and type. A field that is renamed or retyped, or
        // that is no longer volatile, makes newUpdater throw here, before any assertion runs.
        AtomicSupport updaters = new AtomicReferenceHelper(newUpdater(WaiterNode.class, Thread.class, "thread"),
                newUpdater(WaiterNode.class, WaiterNode.class, "next"), newUpdater(PendingResult.class, WaiterNode.class, "waiters"),
                newUpdater(PendingResult.class, ListenerNode.class, "listeners"), newUpdater(PendingResult.class, Object.class, "value"));
        for (AtomicSupport helper : List.of(updaters, new SynchronizedHelper())) {
            PendingResult future = new PendingResult();
            WaiterNode waiter = new WaiterNode();
            WaiterNode other = new WaiterNode();
            assertTrue(helper.casWaiters(future, null, waiter));
            // waiters now holds waiter, so a second swap that expects null must fail and leave
            // waiter in place.
            assertFalse(helper.casWaiters(future, null, other));
            assertSame(waiter, future.waiters);
            ListenerNode listener = new ListenerNode();
            // The listener is set directly, so the swap from null fails. The swap from the node
            // actually stored succeeds and leaves the tombstone.
            future.listeners = listener;
            assertFalse(helper.casListeners(future, null));
            assertTrue(helper.casListeners(future, listener));
            assertSame(ListenerNode.TOMBSTONE, future.listeners);
            assertTrue(helper.casValue(future, null, "done"));
            assertFalse(helper.casValue(future, null, "again"));
            assertEquals("done", future.value);
            // The setters take no expected value and overwrite unconditionally.
            helper.setThread(waiter, Thread.currentThread());
            helper.setNext(waiter, other);
            assertSame(Thread.currentThread(), waiter.thread);
            assertSame(other, waiter.next);
        }
    }
}
