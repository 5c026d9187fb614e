package jc.lib.collection.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Maps each key to a list of values; safe to use and iterate from several threads. */
public class JcMultiMap<K, V> {

	private final ConcurrentHashMap<K, List<V>> mMap = new ConcurrentHashMap<>();

	public void put(final K pKey, final V pValue) {
		mMap.computeIfAbsent(pKey, k -> new CopyOnWriteArrayList<>()).add(pValue);
	}

	public void putAll(final K pKey, final Collection<V> pValues) {
		mMap.computeIfAbsent(pKey, k -> new CopyOnWriteArrayList<>()).addAll(pValues);
	}

	/** @return the key's values; null for a key never put, empty for a key put with no values */
	public List<V> getValues(final K pKey) {
		return mMap.get(pKey);
	}

	public void removeItem(final K pKey, final V pValue) {
		final List<V> values = mMap.get(pKey);
		if (values != null) values.remove(pValue);
	}

	public void removeKey(final K pKey) {
		mMap.remove(pKey);
	}

	public List<K> getAllKeys() {
		return new ArrayList<>(mMap.keySet());
	}

}
