/*
 * Pass-through cache adapter: the cached entity is the data object itself, and subclasses override
 * getEntityType.
 */
package com.valrario.globalapp.persistence.sharedpref.base.cache;

import com.valrario.globalapp.persistence.base.cache.ICacheEntityAdapter;

public abstract class DefaultSharedPrefCacheAdapter<T> implements ICacheEntityAdapter<T, T> {
    @Override
    public T transformToEntity(T data) {
        return data;
    }

    @Override
    public T transformFromEntity(T entity) {
        return entity;
    }
}
