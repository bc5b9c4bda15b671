/*
 * Keeps recent key/value string pairs in a ring buffer for the readers that extend it, so a
 * repeated lookup skips re-reading a file.
 */
package com.velsator.content;

import com.velsator.html2.ChunkSizes;
import com.velsator.html2.RingBuffer;

import java.util.List;

public abstract class SectionCache {
    
    private RingBuffer cache;

    public SectionCache() {
        cache = new RingBuffer(ChunkSizes.CHUNK_SCALE * 5);
    }

    protected final void put(String key, String value) {
        // Null keys are ignored, and a repeated key is pushed again instead of replacing the old
        // entry.
        if (key != null)
            this.cache.push(new CacheEntry(this, key, value));
    }

    protected final String get(String key) {
        if (this.cache.hasItems()) {
            // Walks the buffer's list form in order and returns the value of the first entry whose
            // key is equal.
            List list = this.cache.toList();
            for (int i = 0; i < list.size(); i++) {
                CacheEntry entry = (CacheEntry)list.get(i);
                if (entry.key.equals(key)) {
                    return entry.value;
                }
            }
        }
        return null;
    }
}
