/*
 * Pass-through cache adapter for HomeData that reports HomeData as its entity type; the
 * conversions are inherited.
 */
package com.valrario.globalapp.persistence.sharedpref.main;

import com.valrario.globalapp.persistence.sharedpref.base.cache.DefaultSharedPrefCacheAdapter;
import com.valrario.globalapp.transport.http.model.response.home.HomeData;

public class MainPageDataAdapter extends DefaultSharedPrefCacheAdapter<HomeData> {
    @Override
    public Class getEntityType() {
        return HomeData.class;
    }
}
