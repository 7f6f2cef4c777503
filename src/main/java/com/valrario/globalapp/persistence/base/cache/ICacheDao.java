package com.valrario.globalapp.persistence.base.cache;

import java.util.HashMap;

/**
 * Keeps the last answer of a request for use without a network.
 */
public interface ICacheDao<E> {

    E loadCacheData(HashMap<String, String> params);

    void saveCahceData(E data);
}
