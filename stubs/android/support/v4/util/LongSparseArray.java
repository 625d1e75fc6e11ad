package android.support.v4.util;

/**
 * Stand-in for the support library's LongSparseArray, which the served support-v4 r7 jar lacks:
 * it hands on to the platform's android.util.LongSparseArray.
 */
public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}
