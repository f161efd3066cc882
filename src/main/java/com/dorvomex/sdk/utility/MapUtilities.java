package com.dorvomex.sdk.utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for trees of nested maps, as GenericAdapter makes from JSON.
 */
public final class MapUtilities {

    private MapUtilities() {
        throw new AssertionError("no instances");
    }

    /**
     * Walks from the root down the path and returns the map that holds its last key. The path is
     * consumed on the way: every key but the last is removed, so afterwards path.get(0) is the key
     * to read or write in the returned map. For example ["view", "search", "color"] returns the
     * map at view.search and leaves ["color"]. A missing step, or one that holds a plain value, is
     * replaced by a new empty map, so a lookup on a missing path reads null and a write creates
     * the path.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> findNode(List<String> path, Map<String, Object> root) {
        Map<String, Object> node = root;
        while (path.size() > 1) {
            String key = path.remove(0);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        return node;
    }
}
