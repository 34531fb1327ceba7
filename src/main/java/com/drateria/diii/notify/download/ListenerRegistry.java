package com.drateria.diii.notify.download;

import android.text.TextUtils;

import com.drateria.diii.notify.NotifyEvent;
import com.drateria.diii.notify.NotifyManager.NotifyListener2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A simple listener registry that facilitates watching for changes to items,
 * grouped by key.
 */
public class ListenerRegistry implements NotifyListener2 {

    /**
     * Each key's list is created lazily and removed again once it becomes empty. Map access is
     * guarded by locking the map itself.
     */
    private Map<String, CopyOnWriteArrayList<NotifyListener2>> listenersByKey;
    private static ListenerRegistry instance;

    private ListenerRegistry() {
        listenersByKey = new LinkedHashMap<String, CopyOnWriteArrayList<NotifyListener2>>();
    }

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Adds a listener to be notified of changes for the given item
     *
     * @param key id of the item to watch
     * @param listener the observer to notify
     * @return true if the listener was added, false otherwise (null input, ...)
     */
    public boolean addListener(final String key, final NotifyListener2 listener) {
        // Null listeners and null or empty keys are rejected, so every stored key is non-empty.
        if (listener == null || TextUtils.isEmpty(key)) {
            return false;
        }
        CopyOnWriteArrayList<NotifyListener2> listeners;
        synchronized (listenersByKey) {
            listeners = listenersByKey.get(key);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<NotifyListener2>();
                listenersByKey.put(key, listeners);
            }
            // The contains-then-add pair runs under the map's lock, with the lookup, so concurrent
            // adds cannot register the same listener twice and a remove cannot drop the list between.
            if (listeners.contains(listener)) {
                return false;
            }
            listeners.add(listener);
        }
        return true;
    }

    /**
     * Removes a listener from the registry
     *
     * @param key id of the item to watch
     * @param listener the observer to notify
     * @return true if the listener was removed, false otherwise
     */
    public boolean removeListener(final String key, final NotifyListener2 listener) {
        if (listener == null || TextUtils.isEmpty(key)) {
            return false;
        }
        CopyOnWriteArrayList<NotifyListener2> listeners;
        synchronized (listenersByKey) {
            listeners = listenersByKey.get(key);
            if (listeners == null) {
                return false;
            }
        }
        synchronized (listeners) {
            boolean ret = listeners.remove(listener);
            // An emptied list is dropped from the map, if still its list there; emptiness is checked
            // under the map lock, which adds hold. The map lock is taken while still holding the list
            // lock, and that order must stay the same everywhere to avoid deadlock.
            synchronized (listenersByKey) {
                if (listeners.isEmpty() && listenersByKey.get(key) == listeners) {
                    listenersByKey.remove(key);
                }
            }
            return ret;
        }
    }

    /**
     * Dispatches only to listeners registered under event.key. A key with no listeners is silently
     * ignored.
     */
    @Override
    public void onNotify(final NotifyEvent event) {
        if (event == null) {
            return;
        }
        CopyOnWriteArrayList<NotifyListener2> listeners;
        synchronized (listenersByKey) {
            listeners = listenersByKey.get(event.key);
            if (listeners == null) {
                return;
            }
        }
        // Callbacks run while this list's lock is held, so a listener that removes on another thread
        // for the same key waits until dispatch finishes.
        synchronized (listeners) {
            for (NotifyListener2 listener : listeners) {
                if (listener != null) {
                    listener.onNotify(event);
                }
            }
        }
    }
}
