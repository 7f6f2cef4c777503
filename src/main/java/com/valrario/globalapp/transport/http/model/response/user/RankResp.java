package com.valrario.globalapp.transport.http.model.response.user;

import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;
import com.valrario.globalapp.transport.http.model.response.user.friends.UserRankInfo;

/**
 * One page of a ranking: the rows, the user's own line (info) and the distance that fills a row's
 * bar (rankLimit).
 */
public class RankResp<T> extends PageData<T> {

    private int rankLimit;
    private UserRankInfo info;

    public int getRankLimit() {
        return rankLimit;
    }

    public UserRankInfo getInfo() {
        return info;
    }
}
