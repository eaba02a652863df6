/*
 * Turns a string map into MapFieldEntry messages for the protobuf fields that carry maps.
 */
package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypeConvertUtil {

    /**
     * A null map gives an empty list.
     */
    public static List<MapFieldEntry> mapToMapFieldEntry(Map<String, String> map) {
        List<MapFieldEntry> entries = new ArrayList<>();
        if (map != null) {
            // Entries come out in the map's own iteration order, and null keys or values are
            // passed through as they are.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entries.add(new MapFieldEntry.Builder().key(entry.getKey()).value(entry.getValue()).build());
            }
        }
        return entries;
    }
}
