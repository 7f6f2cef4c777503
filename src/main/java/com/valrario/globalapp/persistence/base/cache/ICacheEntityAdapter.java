package com.valrario.globalapp.persistence.base.cache;

/**
 * Turns a reply's data into the cached entity and back; the entity type selects the cache.
 */
public interface ICacheEntityAdapter<T, E> {

    E transformToEntity(T data);

    T transformFromEntity(E entity);

    Class getEntityType();
}
