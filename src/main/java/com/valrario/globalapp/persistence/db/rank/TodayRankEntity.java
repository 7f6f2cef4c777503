package com.valrario.globalapp.persistence.db.rank;

/**
 * A cached page of the today's ranking.
 */
public class TodayRankEntity extends RankEntity {
}
