package com.valrario.globalapp.persistence.db.rank;

/**
 * Cache adapter of the month's ranking pages.
 */
public class WeekRankEntityAdapter extends BaseRankEntityAdapter<WeekRankEntity> {

    @Override
    protected WeekRankEntity newEntity() {
        return new WeekRankEntity();
    }

    @Override
    public Class getEntityType() {
        return WeekRankEntity.class;
    }
}
