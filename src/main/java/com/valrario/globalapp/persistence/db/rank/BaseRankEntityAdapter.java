/*
 * Stores a ranking page as JSON in the entity, together with its row count. Subclasses only choose
 * which entity class to create.
 */
package com.valrario.globalapp.persistence.db.rank;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.globalapp.transport.http.model.response.user.RankResp;
import com.valrario.globalapp.transport.http.model.response.user.friends.FriendBean;

/**
 * Turns a ranking page into its cached entity (the page as JSON) and back; subclasses give the
 * entity of their ranking.
 */
public abstract class BaseRankEntityAdapter<E extends RankEntity> implements ICacheEntityAdapter<RankResp<FriendBean>, E> {

    /**
     * An anonymous subclass keeps the generic argument FriendBean for Gson both ways.
     */
    private static final TypeToken<RankResp<FriendBean>> TYPE = new TypeToken<RankResp<FriendBean>>() {
    };

    protected abstract E newEntity();

    @Override
    public E transformToEntity(RankResp<FriendBean> data) {
        E entity = newEntity();
        entity.setData(JsonUtil.toJson(data, TYPE));
        // The row count lets RankCacheDao sum sizes into the next page's start. A null list counts
        // as 0, so a page of 20 moves the start by 20.
        entity.setSize(data.getList() == null ? 0 : data.getList().size());
        return entity;
    }

    @Override
    public RankResp<FriendBean> transformFromEntity(E entity) {
        return JsonUtil.fromJson(entity.getData(), TYPE);
    }
}
