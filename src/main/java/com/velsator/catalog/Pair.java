/*
 * Holds two strings, first and second, together with the FeedClient given at construction.
 */
package com.velsator.catalog;

final class Pair {
    private FeedClient client;
    public String first;
    public String second;

    public Pair(FeedClient client, String s, String s2) {
        this.client = client;
        first = s;
        second = s2;
    }
}
