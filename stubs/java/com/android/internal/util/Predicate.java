// Stand-in for the Android-internal interface that Fresco 0.9.0 names and Android 8+ no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
