package com.valrario.globalapp.application;

/**
 * Values handed from the SMS check to the password reset screen.
 */
public class AppGlobal {

    public static String phone;
    public static String bikeToken;
}
