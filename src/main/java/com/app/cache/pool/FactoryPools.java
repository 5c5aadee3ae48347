package com.app.cache.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for constructing commonly used {@link Pools.Pool} instances.
 */
public final class FactoryPools {
  /**
   * Stateless, so one shared instance serves every pool whose items need no reset step, whatever
   * the item type.
   */
  private static final Resetter<Object> noOpResetter =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  /**
   * Create a new {@link Pools.Pool} with the given {@code maxPoolSize} limit and {@link Factory}
   * implementation, and a {@link Resetter} that does nothing.
   * @param <T> The type of the pool items.
   */
  public static <T extends Poolable> Pools.Pool<T> createSimplePool(
      int maxPoolSize, Factory<T> factory) {
    // SimplePool is not synchronized, so a pool built here must be used from one thread only.
    Pools.Pool<T> pool = new Pools.SimplePool<>(maxPoolSize);
    return createPoolWithFactory(pool, factory);
  }

  /**
   * Create a new {@link Pools.Pool} with the given {@code maxPoolSize} limit and {@link Factory}
   * implementation, and a {@link Resetter} that does nothing. This implementation is thread safe
   * and can be used to provide multi-threaded pooling.
   * @param <T> The type of the pool items.
   */
  public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
      int maxPoolSize, Factory<T> factory) {
    Pools.Pool<T> pool = new Pools.SynchronizedPool<>(maxPoolSize);
    return createPoolWithFactory(pool, factory);
  }

  /**
   * Create a new {@link Pools.Pool} with a default maxPoolSize of 20, which can be used to
   * pool {@link List} instances.
   * @param <T> The type held in the {@link List} instances.
   */
  public static <T> Pools.Pool<List<T>> createDefaultListPool() {
    return createListPool(20);
  }

  /**
   * Create a new {@link Pools.Pool} with the given maxPoolSize, which can be used
   * to pool {@link List} instances.
   * @param maxPoolSize The maximum size of the pool.
   * @param <T> The type held in the {@link List} instances.
   */
  public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
    // List pools are always synchronized, unlike those built by createSimplePool.
    Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(maxPoolSize);
    Factory<List<T>> factory = new Factory<List<T>>() {
      @Override
      public List<T> create() {
        return createList();
      }

      public List<T> createList() {
        return new ArrayList<>();
      }
    };
    Resetter<List<T>> resetter = new Resetter<List<T>>() {
      @Override
      public void reset(List<T> object) {
        // Clearing on release means a list taken from the pool always starts empty and keeps no
        // old elements reachable while it is pooled.
        object.clear();
      }
    };
    return createPoolWithFactoryAndResetter(pool, factory, resetter);
  }

  private static <T extends Poolable> Pools.Pool<T> createPoolWithFactory(
      Pools.Pool<T> pool, Factory<T> factory) {
    Resetter<T> resetter = FactoryPools.defaultResetter();
    return FactoryPools.createPoolWithFactoryAndResetter(pool, factory, resetter);
  }

   private static <T> Pools.Pool<T> createPoolWithFactoryAndResetter(
      Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPools.ManagedPool<>(pool, factory, resetter);
  }

  // One shared no-op resetter serves every item type.
  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> defaultResetter() {
    return (Resetter<T>) noOpResetter;
  }

  /**
   * Wraps a plain pool. It creates items through the factory when the pool is empty, and it resets
   * items when they are released.
   */
  private static final class ManagedPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ManagedPool(
        Pools.Pool<T> pool,
        Factory<T> factory,
        Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // An empty pool yields null. The factory then supplies a new item, so acquire returns null
      // only if the factory does.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }

      // T has no Poolable bound here, so the check is made at runtime. List items skip it.
      if (result instanceof Poolable) {
        ((Poolable) result).getReleaseStateTracker().setReleased(false /*isReleased*/);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // The item is marked released and reset even when the backing pool is full and release
      // returns false.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getReleaseStateTracker().setReleased(true /*isReleased*/);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * An interface to reset objects before they are returned to the pool.
   * @param <T> The type of the objects.
   */
  public interface Resetter<T> {
    void reset(T object);
  }

  /**
   * An interface to create objects that will be managed by the pool.
   * @param <T> The type of objects that will be created.
   */
  public interface Factory<T> {
    T create();
  }

  public interface Poolable {
    /**
     * Exposes the object's release state, which the pool updates on acquire and release.
     */
    ReleaseStateTracker getReleaseStateTracker();
  }
}
