// Stand-in for android.arch.lifecycle:viewmodel, which Maven Central does not serve:
// only what the support library 28 classes call.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
