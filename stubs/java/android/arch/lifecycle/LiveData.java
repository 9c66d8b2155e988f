// Stand-in for android.arch.lifecycle:livedata-core, which Maven Central does not serve:
// only what the support library 28 classes call. Observers get each value while their owner is
// at least STARTED.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, LifecycleOwner> observers = new LinkedHashMap<>();
    private T value;

    /**
     * Adding an observer here delivers nothing. The real LiveData sends the latest value, if one
     * is set, once the owner is started.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        observers.put(observer, owner);
        if (observers.size() == 1) {
            onActive();
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        if (observers.remove(observer) != null && observers.isEmpty()) {
            onInactive();
        }
    }

    protected void setValue(T value) {
        this.value = value;
        for (Map.Entry<Observer<? super T>, LifecycleOwner> entry : new ArrayList<>(observers.entrySet())) {
            if (entry.getValue().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                entry.getKey().onChanged(value);
            }
        }
    }

    public T getValue() {
        return value;
    }

    public boolean hasActiveObservers() {
        return !observers.isEmpty();
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
