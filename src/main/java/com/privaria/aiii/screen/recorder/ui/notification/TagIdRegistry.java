/*
 * Keeps, per notification tag, the ids handed out for it in a shared static map, so callers can
 * look them up or drop them later. allocateId counts down from Integer.MAX_VALUE - 1 and wraps
 * from 0 back to that start; removeTag drops a whole tag and removeId drops a single id.
 */
package com.privaria.aiii.screen.recorder.ui.notification;

import com.privaria.aiii.screen.recorder.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TagIdRegistry {
    /**
     * getIds returns the stored list itself, so callers see later allocations.
     */
    static final Map<String, List<Integer>> idsByTag = new ConcurrentHashMap<>();

    /**
     * 同tag存在多个通知时，需要分配不同的id，这里调用一次分配一个新的id
     */
    static int allocateId(String tag) {
        Integer res;
        if (idsByTag.get(tag) != null) {
            List<Integer> ids = idsByTag.get(tag);
            if (ids.size() > 0) {
                // The next id is the last one handed out minus one. For example, after removeId
                // drops the last entry of [M, M-1], the next call hands out M-1 again.
                int lastId = ids.get(ids.size() - 1);
                lastId = lastId == 0 ?
                        Integer.MAX_VALUE - 1 :
                        (lastId - 1);
                ids.add(lastId);
                res = lastId;
            } else {
                ids.add(Integer.MAX_VALUE - 1);
                res = Integer.MAX_VALUE - 1;
            }
        } else {
            List<Integer> ids = new ArrayList<>();
            ids.add(Integer.MAX_VALUE - 1);
            idsByTag.put(tag, ids);
            res = Integer.MAX_VALUE - 1;
        }
        return res;
    }

    public static List<Integer> getIds(String tag) {
        return idsByTag.get(tag);
    }

    public static void removeTag(String tag) {
        if (idsByTag.get(tag) != null) {
            idsByTag.remove(tag);
            Logger.log("dnime", "Remove by tag:" + tag);
        } else {
            Logger.log("dnime", "Map doesnot contain the tag:" + tag);
        }
    }

    public static void removeId(String tag, Integer targetId) {
        if (idsByTag.get(tag) != null) {
            Logger.log("dnime", "Remove notification id by tag : " + tag + ", id:" + targetId);
            // Passing an Integer makes List.remove match by value rather than by index; the log
            // shows whether it was found.
            Logger.log("dnime", "Remove notification id : " + idsByTag.get(tag).remove(targetId));
        } else {
            Logger.log("dnime", "Map doesnot contain the tag:" + tag);
        }
    }
}
