/*
 * Holds one cached key and value together with the cache that created it.
 */
package com.velsator.content;

final class CacheEntry {
    
    private SectionCache _owner;
    public String key;
    public String value;
    
    public CacheEntry(SectionCache owner, String key, String value) {
        _owner = owner;
        this.key = key;
        this.value = value;
    }
}
