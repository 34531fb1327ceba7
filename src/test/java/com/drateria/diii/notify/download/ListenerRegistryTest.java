/*
 * Checks ListenerRegistry, the singleton that keeps NotifyListener2s per key and hands each
 * NotifyEvent only to the listeners of the event's key. The first test covers rejected inputs
 * (empty key, null listener, a duplicate under one key), routing by key and what removal returns.
 * The second covers a listener added from another thread while the key's last listener removes
 * itself during dispatch. Both tests remove their listeners at the end because the registry is
 * shared.
 */
package com.drateria.diii.notify.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateria.diii.notify.NotifyEvent;
import com.drateria.diii.notify.NotifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J2: listeners per key. */
@RunWith(RobolectricTestRunner.class)
public class ListenerRegistryTest {

    @Test
    public void addRemoveAndNotifyFollowTheKey() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        List<String> got = new ArrayList<>();
        NotifyManager.NotifyListener2 a = e -> got.add("a:" + e.key);
        NotifyManager.NotifyListener2 b = e -> got.add("b:" + e.key);

        // An empty key or a null listener is refused with false, and so is the same listener added
        // twice under one key.
        assertFalse(registry.addListener("", a));
        assertFalse(registry.addListener("k1", null));
        assertTrue(registry.addListener("k1", a));
        assertFalse("no listener twice under one key", registry.addListener("k1", a));
        assertTrue(registry.addListener("k2", b));

        registry.onNotify(new NotifyEvent("k1", "n", 200));
        // "other" has no listeners, so only a's entry for k1 is recorded.
        registry.onNotify(new NotifyEvent("other", "n", 200));
        assertEquals(List.of("a:k1"), got);

        // b is registered under k2, not k1, so removing it under k1 returns false.
        assertFalse(registry.removeListener("k1", b));
        assertTrue(registry.removeListener("k1", a));
        assertFalse("the emptied key is gone", registry.removeListener("k1", a));
        registry.onNotify(new NotifyEvent("k1", "n", 200));
        registry.onNotify(new NotifyEvent("k2", "n", 200));
        assertEquals(List.of("a:k1", "b:k2"), got);
        registry.removeListener("k2", b);
    }

    @Test
    public void aListenerAddedWhileTheLastOneLeavesIsNotified() throws Exception {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        List<String> got = new ArrayList<>();
        NotifyManager.NotifyListener2 second = e -> got.add("second");
        Thread adder = new Thread(() -> registry.addListener("k3", second));
        registry.addListener("k3", new NotifyManager.NotifyListener2() {
            public void onNotify(NotifyEvent e) {
                // Another thread adds while this last listener leaves, in the dispatch.
                adder.start();
                // The loop waits until the adder is BLOCKED on a monitor (held, if the registry
                // locks during dispatch) or has already finished. Only then does the last listener
                // remove itself, so the add and the removal of the emptying key overlap.
                while (adder.isAlive() && adder.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                registry.removeListener("k3", this);
            }
        });
        registry.onNotify(new NotifyEvent("k3", "n", 200));
        adder.join();
        // Only the listener added by the adder should hear this second event. The first listener
        // records nothing, so the expected list holds just "second".
        registry.onNotify(new NotifyEvent("k3", "n", 200));
        assertEquals(List.of("second"), got);
        registry.removeListener("k3", second);
    }
}
