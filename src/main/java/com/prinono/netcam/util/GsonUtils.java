package com.prinono.netcam.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores lists of strings as JSON array text, e.g. ["a","b"].
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String getListString(List<String> list) {
        return GSON.toJson(list == null ? new ArrayList<String>() : list);
    }

    /**
     * Always returns a new list that the caller may change; it is empty for null, empty or
     * unreadable text.
     */
    public static List<String> getList(String json) {
        ArrayList<String> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return list;
        try {
            List<String> parsed = GSON.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (parsed != null) list.addAll(parsed);
        } catch (RuntimeException e) {
            // Not a JSON array of strings: treated as empty.
        }
        return list;
    }
}
