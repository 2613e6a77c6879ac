/*
 * Collects received record maps in a static list, with a separately stored expected total that
 * callers compare against the number collected.
 */
package com.synotor.sdk;

import java.util.ArrayList;
import java.util.Map;

/**
 * 记录缓存
 * OpenDoorRecordCache
 */
public class OpenDoorRecordCache {

    static ArrayList recordsCache = new ArrayList<>();
    static int curAllRecords = 0;

    static void addRecords(ArrayList<Map> records) {
        for (int i = 0; i < records.size(); i++) {
            recordsCache.add(records.get(i));
        }
    }

    static ArrayList<Map> getRecords() {
        // Shallow copy: later adds do not change the returned list, but the maps are shared.
        return (ArrayList<Map>) recordsCache.clone();
    }

    static void clearRecords() {
        recordsCache.clear();
        curAllRecords = 0;
    }

    static int getCurAllRecords() {
        return curAllRecords;
    }

    static void setCurAllRecords(int allRecords) {
        curAllRecords = allRecords;
    }

    static int getCurAddedRecords() {
        return recordsCache.size();
    }
}
