package com.valrario.globalapp.transport.http.model.response.user.friends;

/**
 * The user's own line of a ranking. Its fields are kept by ProfileDetailDao.dataSave under their
 * names (distance as "rankdistance"), which ProfileDetail reads back.
 */
public class UserRankInfo {

    private int userId;
    private String nickname;
    private String photo;
    private float distance;
    private String rank;
    private String rankTips;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public float getDistance() {
        return distance;
    }

    public String getRank() {
        return rank;
    }

    public String getRankTips() {
        return rankTips;
    }
}
