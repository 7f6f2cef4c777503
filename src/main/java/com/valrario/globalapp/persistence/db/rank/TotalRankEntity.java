package com.valrario.globalapp.persistence.db.rank;

/**
 * A cached page of the overall ranking.
 */
public class TotalRankEntity extends RankEntity {
}
