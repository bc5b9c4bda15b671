package com.velsator.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One start or end tag read by HtmlTokenizer: the lower-cased name with its prefix, the attributes
 * in source order, and the position just after its '>'.
 */
public final class HtmlTag {
    /**
     * Package-private, so only HtmlTokenizer sets it.
     */
    String name;
    /**
     * A start tag that waits for an end tag: false for "<x/>", "<?...?>" and "<!...>".
     */
    public boolean open;
    public int endPosition;
    /**
     * Maps String names to String values. A repeated attribute keeps its first position and takes
     * its last value.
     */
    private final Map attributes = new LinkedHashMap();

    public String getName() {
        return name;
    }

    public String getAttribute(String attrName) {
        return (String) attributes.get(attrName);
    }

    public Map getAttributes() {
        return attributes;
    }

    public boolean hasAttributes() {
        return !attributes.isEmpty();
    }
}
