package com.lormerex.platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the platform stand-in: the institutes' settings that the screen recorder asks for.
 * POST Common/AdminGetConfig {Key, InstituteId} answers [{Key, Value}] with the institute's value
 * for that key (a missing value is left out of the item). Values are set with config(...), as the
 * platform's admin pages would.
 */
public class RecordServices {

    private static final Map<PlatformServer, RecordServices> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Institute id -> key -> value. */
    private final Map<String, Map<String, Object>> configs = new ConcurrentHashMap<>();

    static void register(PlatformServer server) {
        RecordServices services = new RecordServices();
        SERVERS.put(server, services);
        server.service("Common/AdminGetConfig", services::getConfig);
    }

    /** The services of that server. */
    public static RecordServices of(PlatformServer server) {
        return SERVERS.get(server);
    }

    /** Sets an institute's value for key. */
    public void config(String instituteId, String key, Object value) {
        configs.computeIfAbsent(instituteId, id -> new ConcurrentHashMap<>()).put(key, value);
    }

    private Object getConfig(JSONObject request) {
        String key = request.optString("Key");
        Object value = configs.getOrDefault(request.optString("InstituteId"), Map.of()).get(key);
        try {
            return new JSONArray().put(new JSONObject().put("Key", key).putOpt("Value", value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
