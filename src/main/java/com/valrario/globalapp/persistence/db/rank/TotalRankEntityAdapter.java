/*
 * Binds the generic rank adapter to TotalRankEntity, both for creating fresh entities and for
 * reporting the entity class.
 */
package com.valrario.globalapp.persistence.db.rank;

/**
 * Cache adapter of the overall ranking pages.
 */
public class TotalRankEntityAdapter extends BaseRankEntityAdapter<TotalRankEntity> {

    @Override
    protected TotalRankEntity newEntity() {
        return new TotalRankEntity();
    }

    @Override
    public Class getEntityType() {
        return TotalRankEntity.class;
    }
}
