package gardevo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of keys to values, as the platform's android.util.ArrayMap (which is final) offers it.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {
	public ArrayMap() {
	}

	public ArrayMap(int capacity) {
		super(capacity);
	}

	public ArrayMap(Map<? extends K, ? extends V> map) {
		super(map);
	}
}
