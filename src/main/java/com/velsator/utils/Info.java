package com.velsator.utils;

/**
 * Build identification and server endpoints used by the app.
 */
public class Info {

    public static final String version = "0.7";

    public static final String status = "beta";

    public static final int versionNumber = 9;

    /**
     * Left unset here, so it stays null until assigned elsewhere.
     */
    public static String imei;

    public static String url = "http://opds-server.example:8888/opds/";

    public static String error_report_url = "http://opds-server.example:8888/fs/bug.html";

}
