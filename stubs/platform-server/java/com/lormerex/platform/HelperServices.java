package com.lormerex.platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's lesson composition service, in the platform stand-in: each composition posted to
 * Common2/AdminMaintainLessonComposition is kept under a new ID (counting up from 1), answered as
 * [{ID}].
 */
public class HelperServices {

    private static final Map<PlatformServer, HelperServices> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** ID to the composition posted. */
    public final Map<Integer, JSONObject> compositions = new ConcurrentHashMap<>();

    static void register(PlatformServer server) {
        HelperServices services = new HelperServices();
        SERVERS.put(server, services);
        server.service("Common2/AdminMaintainLessonComposition", services::maintainComposition);
    }

    /** The services of a server. */
    public static HelperServices of(PlatformServer server) {
        return SERVERS.get(server);
    }

    private synchronized Object maintainComposition(JSONObject composition) {
        int id = compositions.size() + 1;
        compositions.put(id, composition);
        try {
            return new JSONArray().put(new JSONObject().put("ID", id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
