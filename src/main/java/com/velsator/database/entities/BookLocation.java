/*
 * Holds a file name and a uri, which can only be set.
 */
package com.velsator.database.entities;

public final class BookLocation {

    private String fileName, uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
