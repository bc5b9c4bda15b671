package com.velsator.catalog;

import com.velsator.events.TextRow;

// Simple struct for pending image tasks
final class PendingImage {
    public TextRow image;
    public String url;

    public PendingImage(TextRow image, String url) {
        this.image = image;
        this.url = url;
    }
}
