package com.valrario.globalapp.persistence.sharedpref.bike;

import com.valrario.globalapp.persistence.sharedpref.base.cache.DefaultSharedPrefCacheAdapter;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;

/**
 * Adapts BikeData<BikeDayInfo>, reporting BikeDayInfo as its entity type. The conversions are
 * the inherited identity.
 */
public class BikeTodayDataAdapter extends DefaultSharedPrefCacheAdapter<BikeData<BikeDayInfo>> {
    @Override
    public Class getEntityType() {
        return BikeDayInfo.class;
    }
}
