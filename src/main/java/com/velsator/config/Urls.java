package com.velsator.config;

/**
 * Build identification and server endpoints used by the app.
 */
public class Urls {

    public static final String version = "0.7";

    public static final String status = "beta";

    public static final int versionNumber = 9;

    /**
     * Left unset here, so it stays null until assigned elsewhere.
     */
    public static String deviceId;

    /**
     * Callers pass these through at() so that the foliant.server property can redirect them.
     */
    public static String url = "http://opds-server.example:8888/opds/";

    public static String error_report_url = "http://opds-server.example:8888/fs/bug.html";

    /**
     * The addresses above and the catalogs' roots stay the defaults; the system property
     * "foliant.server" (e.g. http://127.0.0.1:8080), when set, replaces their scheme, host and
     * port, so runs and tests reach a server on this machine.
     */
    public static String at(String address) {
        String server = System.getProperty("foliant.server");
        return server == null ? address : address.replaceFirst("^\\w+://[^/]+", server);
    }

}
