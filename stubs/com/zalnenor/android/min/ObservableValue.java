// Stand-in for the FeedAd SDK's observable value: set() stores the value and tells every observer.
package com.zalnenor.android.min;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ObservableValue {
    public final AtomicReference<Object> value;
    private final List<Callback> observers = new CopyOnWriteArrayList<>();

    public ObservableValue(Object initial) {
        value = new AtomicReference<>(initial);
    }

    public void set(Object newValue) {
        value.set(newValue);
        for (Callback observer : observers) observer.call(newValue);
    }

    public void observe(Callback observer) {
        observers.add(observer);
    }

    public Object getOrDefault(Object fallback) {
        Object current = value.get();
        return current == null ? fallback : current;
    }
}
