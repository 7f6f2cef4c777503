/*
 * Holds one friend's row of a ranking. It has only getters, so nothing in this class changes a row
 * once it is filled.
 */
package com.valrario.globalapp.transport.http.model.response.user.friends;

/**
 * One friend's row of a ranking.
 */
public class FriendBean {

    private int userId;
    private String nickname;
    private String photo;
    /**
     * A float here, unlike the String distances of the ride replies.
     */
    private float distance;
    private int rank;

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

    public int getRank() {
        return rank;
    }
}
