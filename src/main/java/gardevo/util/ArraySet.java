package gardevo.util;

import java.util.Collection;
import java.util.HashSet;

/**
 * A set of values, as the platform's android.util.ArraySet (which is final) offers it.
 */
public class ArraySet<E> extends HashSet<E> {
	public ArraySet() {
	}

	public ArraySet(Collection<? extends E> set) {
		super(set);
	}
}
