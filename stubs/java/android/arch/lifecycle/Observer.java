// Stand-in for android.arch.lifecycle:livedata-core, which Maven Central does not serve:
// only what the support library 28 classes call.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
