package com.app.cache;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

/**
 * An {@link ArrayMap} that caches the result of {@link #hashCode} for its contents. This should
 * <b>only</b> be used with immutable content (keys and values) or things will go very badly.
 */
public final class CachedHashMap<K, V> extends ArrayMap<K, V> {
  /**
   * Zero means "not yet computed". Every mutator below resets it so that the next hashCode call
   * recomputes from the current contents.
   */
  private int hashCache = 0;

  @Override
  public V put(K key, V value) {
    hashCache = 0;
    return super.put(key, value);
  }

  @Override
  public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
    hashCache = 0;
    super.putAll(map);
  }

  @Override
  public V removeAt(int index) {
    hashCache = 0;
    return super.removeAt(index);
  }

  @Override
  public V setValueAt(int index, V object) {
    hashCache = 0;
    return super.setValueAt(index, object);
  }

  @Override
  public void clear() {
    hashCache = 0;
    super.clear();
  }

  @Override
  public int hashCode() {
    // A map whose real hash is 0 cannot be told apart from "not computed", so it is recomputed on
    // every call.
    if (hashCache == 0) {
      hashCache = super.hashCode();
    }
    return hashCache;
  }
}
