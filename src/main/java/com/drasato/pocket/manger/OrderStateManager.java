/*
 * Broadcasts order cancellation and payment success to observers registered on one process-wide
 * instance. Callers register with addObserver, and the code that completes an order action calls
 * the matching notify method, which runs each callback synchronously. Because the list is
 * copy-on-write, notifying walks a snapshot, so adds or removes during a loop do not disturb it.
 */
package com.drasato.pocket.manger;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderStateManager {
    /**
     * Each add or remove copies the backing array, which suits rare registration and frequent
     * iteration.
     */
    private List<OrderStateObserver> mObservers = new CopyOnWriteArrayList<OrderStateObserver>();
    private static OrderStateManager manager;

    private OrderStateManager() {
    }

    public static OrderStateManager getInstance() {
        if (manager == null) {
            synchronized (OrderStateManager.class) {
                if (manager == null) {
                    manager = new OrderStateManager();
                }
            }
        }
        return manager;
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh one with no observers; an
     * instance a caller already holds keeps its own list.
     */
    public static void init() {
        manager = null;
    }

    /**
     * Null is rejected and duplicates are ignored; the lock makes the contains-then-add check
     * atomic against other adds.
     */
    public void addObserver(OrderStateObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public synchronized void deleteObserver(OrderStateObserver observer) {
        mObservers.remove(observer);
    }


    public interface OrderStateObserver {
        public void onOrderCancled();
        public void onOrderPaySuccessed();
    }

    /**
     * Runs on the calling thread over a snapshot of the list, so an observer may remove itself
     * inside its callback.
     */
    public void notifyOrderCancled() {
        ListIterator<OrderStateObserver> iterator = mObservers
                .listIterator();
        while (iterator.hasNext()) {
            OrderStateObserver observer = iterator.next();
            observer.onOrderCancled();
        }
    }

    public void notifyOrderPaySuccessed() {
        ListIterator<OrderStateObserver> iterator = mObservers
                .listIterator();
        while (iterator.hasNext()) {
            OrderStateObserver observer = iterator.next();
            observer.onOrderPaySuccessed();
        }
    }
}
