package com.valrario.globalapp.persistence.db.rank;

/**
 * A cached page of the month's ranking.
 */
public class WeekRankEntity extends RankEntity {
}
