/*
 * Base for note loaders. It keeps a bounded history of id and note-text pairs, five times the
 * cache size, which subclasses read with getValue before parsing and fill with addValue
 * afterwards.
 */
package com.velsator.source.links;

import com.velsator.source.CacheManager;
import com.velsator.source.Stack;

import java.util.List;

public abstract class LinkLoader {

    // пара - примечание, текст примечания
    private Stack<KeyValue> linkHistoryStack = new Stack<KeyValue>(CacheManager.cacheSize * 5);

    /**
     * Null ids are ignored; duplicates are not checked, so getValue returns the first pair for an
     * id in getObjects order.
     */
    protected void addValue(String id, String content) {
        if (id != null) {
            linkHistoryStack.put(new KeyValue(id, content));
        }
    }

    protected String getValue(String id) {
        if (linkHistoryStack.hasElements()) {
            List<KeyValue> objects = linkHistoryStack.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                KeyValue kv = objects.get(i);
                // A stored null content looks the same as a miss, so a note cached as null is
                // searched for again.
                if (kv.id.equals(id)) {
                    return kv.content;
                }
            }
        }
        return null;
    }

    public abstract String getNote(String link) throws Exception;

    class KeyValue {
        public String id;
        public String content;

        public KeyValue(String id, String content) {
            this.id = id;
            this.content = content;
        }
    }

}
