package com.valrario.globalapp.persistence.sharedpref.user;

/**
 * The user's profile as kept on the phone, and the user's own rank line of a ranking.
 */
public class ProfileDetail {

    public String userId;
    public String nickname;
    public String countryNo;
    public String phone;
    public String photo;
    public String gender;
    public String signature;
    public String height;
    public String weight;
    public String birthday;
    public String rankdistance;
    public String rank;
    public String rankTips;
    public int rankLimit;

    public ProfileDetail getUser() {
        return this;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }
}
