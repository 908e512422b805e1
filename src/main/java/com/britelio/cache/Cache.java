/*
 * Process-wide key-to-object store behind a lazily created singleton. add refuses an existing key
 * unless forceOverride is set, and get and remove throw checked exceptions on a missing key rather
 * than returning null.
 */
package com.britelio.cache;

import com.britelio.cache.exceptions.CacheItemAlreadyExistsException;
import com.britelio.cache.exceptions.CacheItemNotFoundException;

import java.util.HashMap;

public class Cache {

    private static Cache mCacheIstance = null;
    private HashMap<String, Object> mMapCache;

    private Cache() {
        mMapCache = new HashMap<>();
    }

    /**
     * Created on first call; every later call returns that same instance and map.
     */
    public static Cache getInstance() {
        if (mCacheIstance == null) {
            mCacheIstance = new Cache();
        }
        return mCacheIstance;
    }

    public void add(String key, Object obj) throws CacheItemAlreadyExistsException {
        add(key, obj, false);
    }

    public void add(String key, Object obj, boolean forceOverride) throws CacheItemAlreadyExistsException {
        if (forceOverride) {
            mMapCache.put(key, obj);
        } else {
            if (contains(key)) {
                throw new CacheItemAlreadyExistsException("Attenzione: chiave esistente!");
            } else {
                mMapCache.put(key, obj);
            }
        }
    }

    public boolean contains(String key) {
        return (mMapCache.containsKey(key));
    }

    /**
     * A key stored with a null value counts as present, so get returns null instead of throwing.
     */
    public Object get(String key) throws CacheItemNotFoundException {
        if (contains(key)) {
            return mMapCache.get(key);
        } else {
            throw new CacheItemNotFoundException("Attenzione: elemento inesistente");
        }
    }

    /**
     * Returns the removed value.
     */
    public Object remove(String key) throws CacheItemNotFoundException {
        if (contains(key)) {
            return mMapCache.remove(key);
        } else {
            throw new CacheItemNotFoundException("Attenzione: elemento inesistente");
        }
    }

}
