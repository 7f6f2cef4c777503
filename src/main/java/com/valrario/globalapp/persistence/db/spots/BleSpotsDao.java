package com.valrario.globalapp.persistence.db.spots;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class BleSpotsDao extends BaseDaoImpl<BleSpotsEntity, Long> {

    public BleSpotsDao(Class<BleSpotsEntity> dataClass)
            throws SQLException {
        super(dataClass);
    }

    public BleSpotsDao(ConnectionSource connectionSource,
                       Class<BleSpotsEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BleSpotsDao(ConnectionSource connectionSource,
                       DatabaseTableConfig<BleSpotsEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Pages one user's rows. For example, startIndex 20 with range 10 returns at most rows 21 to
     * 30. No order is set, so which rows land on a page follows the database's order. Returns null
     * if the query throws.
     */
    public List<BleSpotsEntity> getBleSpotsEntity(String userId, int startIndex, int range) {
        List<BleSpotsEntity> rs = null;

        QueryBuilder<BleSpotsEntity, Long> builder = queryBuilder();
        try {
            builder.where().eq("user_id", userId);
            builder.offset(startIndex);
            builder.limit(range);

            rs = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * BETWEEN includes both bounds, so rows equal to minId or maxId are deleted too. Returns
     * false when the delete failed.
     */
    public boolean deletetBleSpotsEntity(String userId, long minId, long maxId) {
        DeleteBuilder<BleSpotsEntity, Long> builder = deleteBuilder();
        try {
            // both conditions must be on the same Where; a second where() call replaces the first
            builder.where().between("id", minId, maxId).and().eq("user_id", userId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the count query throws, the same value as a user with no rows.
     */
    public long getBleSpotsCount(String userId){
        long count = 0;
        QueryBuilder<BleSpotsEntity, Long> builder = queryBuilder();
        try {
            builder.where().eq("user_id", userId);
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Pages one user's rows of one device (sn), as getBleSpotsEntity(userId, startIndex, range)
     * does for all devices. Returns null if the query throws.
     */
    public List<BleSpotsEntity> getBleSpotsEntity(String userId, int startIndex, int range, String sn) {
        List<BleSpotsEntity> rs = null;

        QueryBuilder<BleSpotsEntity, Long> builder = queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(userId)).and().eq("sn", new SelectArg(sn));
            builder.offset(startIndex);
            builder.limit(range);

            rs = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Deletes one user's rows of one device whose id lies in [minId, maxId]. Returns false when
     * the delete failed.
     */
    public boolean deletetBleSpotsEntity(String userId, String sn, long minId, long maxId) {
        DeleteBuilder<BleSpotsEntity, Long> builder = deleteBuilder();
        try {
            builder.where().between("id", new SelectArg(minId), new SelectArg(maxId))
                    .and().eq("user_id", new SelectArg(userId))
                    .and().eq("sn", new SelectArg(sn));
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Counts one user's rows of one device; 0 when the count query throws.
     */
    public long getBleSpotsCount(String userId, String sn) {
        long count = 0;
        QueryBuilder<BleSpotsEntity, Long> builder = queryBuilder();
        try {
            builder.where().eq("user_id", new SelectArg(userId)).and().eq("sn", new SelectArg(sn));
            count = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
