/*
 * Shared constants: the endpoints the login and search screens call, the POST field names for
 * login, and the preference file and keys where the signed-in email is kept.
 */
package com.welmevik.app;

public class Config {
    public static final String LOGIN_URL = "https://vehicle-app.example/Admin//Mobile_api/login";
    public static final String SEARCH_DATA = "http://vehicle-app.example/Admin/Mobile_api/get_vehicle";

    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";

    public static final String LOGIN_SUCCESS = "success";


    public static final String SHARED_PREF_NAME = "myloginapp";
    public static final String EMAIL_SHARED_PREF = "email";
    public static final String LOGGEDIN_SHARED_PREF = "loggedin";
}
