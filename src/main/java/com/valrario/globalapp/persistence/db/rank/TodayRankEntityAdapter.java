/*
 * Binds the shared ranking adapter to TodayRankEntity.
 */
package com.valrario.globalapp.persistence.db.rank;

/**
 * Cache adapter of the today's ranking pages.
 */
public class TodayRankEntityAdapter extends BaseRankEntityAdapter<TodayRankEntity> {

    @Override
    protected TodayRankEntity newEntity() {
        return new TodayRankEntity();
    }

    @Override
    public Class getEntityType() {
        // The entity class that selects this ranking's cache.
        return TodayRankEntity.class;
    }
}
