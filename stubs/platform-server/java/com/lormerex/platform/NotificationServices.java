package com.lormerex.platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's notification and app settings services (part of the platform
 * stand-in). Per user token it keeps the notifications the platform holds for the user (newest
 * first; those of files/Notification/&lt;token&gt;.json are held from the first request, and
 * {@link #send} adds one), their read status, the devices registered for pushes and the app's
 * key-value pairs.
 */
public class NotificationServices {

    private static final Map<PlatformServer, NotificationServices> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final File files;
    /** Per user token: the notifications held, newest first. */
    public final Map<String, List<JSONObject>> notifications = new ConcurrentHashMap<>();
    /** Per user token: device id to the device's FCM token. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Per user token: key to value. */
    public final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();
    private int lastId;

    private NotificationServices(File files) {
        this.files = files;
    }

    static void register(PlatformServer server) {
        NotificationServices services = new NotificationServices(server.files);
        SERVERS.put(server, services);
        server.service("Notification/NTFGetUserNotificationByInstitute", json(services::page));
        server.service("Notification/NTFSetNotificationReadStatus", json(services::setReadStatus));
        server.service("Notification/NTFSetUserDevice", json(services::setUserDevice));
        server.service("Mobile/SetAppKeyValuePair", json(services::setValue));
        server.service("Mobile/GetAppKeyValuePair", json(services::getValues));
    }

    private interface JsonService {
        JSONArray apply(JSONObject request) throws JSONException;
    }

    private static PlatformServer.Service json(JsonService service) {
        return request -> {
            try {
                return service.apply(request);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        };
    }

    /** The services of a server. */
    public static NotificationServices of(PlatformServer server) {
        return SERVERS.get(server);
    }

    /**
     * What the platform does when it notifies a user: holds a new unread notification for the
     * token. created: "yyyy-MM-dd'T'HH:mm:ss" in UTC, or null for now. Returns its id.
     */
    public synchronized int send(String token, String category, String message, String parameter, String created) throws JSONException {
        if (created == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            created = format.format(new Date());
        }
        list(token).add(0, new JSONObject().put("Id", ++lastId).put("Category", category).put("Message", message)
                .put("Parameter", parameter).put("Created", created).put("Thumbnail", JSONObject.NULL).put("IsRead", false));
        return lastId;
    }

    private synchronized List<JSONObject> list(String token) throws JSONException {
        List<JSONObject> list = notifications.get(token);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<>());
            notifications.put(token, list);
            File seed = new File(files, "Notification/" + token + ".json");
            try {
                JSONArray held = seed.isFile() ? new JSONArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
                for (int i = held.length() - 1; i >= 0; i--) {
                    JSONObject n = held.getJSONObject(i);
                    send(token, n.getString("Category"), n.getString("Message"), n.get("Parameter").toString(), n.optString("Created", null));
                }
            } catch (Exception e) {
                throw new IllegalStateException(seed + ": " + e, e);
            }
        }
        return list;
    }

    /** PageNumber (from 1) of RowsOfPage notifications; past the last one, an empty page. */
    private JSONArray page(JSONObject request) throws JSONException {
        List<JSONObject> list = list(request.getString("Token"));
        int rows = Integer.parseInt(request.get("RowsOfPage").toString());
        int from = (Integer.parseInt(request.get("PageNumber").toString()) - 1) * rows;
        JSONArray page = new JSONArray();
        synchronized (list) {
            for (int i = Math.max(from, 0); i < Math.min(from + rows, list.size()); i++) {
                page.put(new JSONObject(list.get(i).toString()).put("Status", 1));
            }
        }
        return page;
    }

    private JSONArray setReadStatus(JSONObject request) throws JSONException {
        String id = request.get("Id").toString();
        for (JSONObject n : new ArrayList<>(list(request.getString("Token")))) {
            if (id.equals(n.get("Id").toString())) {
                n.put("IsRead", request.getInt("IsRead") == 1);
                return status(1);
            }
        }
        return status(0);
    }

    private JSONArray setUserDevice(JSONObject request) throws JSONException {
        devices.computeIfAbsent(request.getString("Token"), t -> new ConcurrentHashMap<>())
                .put(request.getString("DeviceId"), request.getString("FCMToken"));
        return status(1);
    }

    private JSONArray setValue(JSONObject request) throws JSONException {
        values.computeIfAbsent(request.getString("Token"), t -> new ConcurrentHashMap<>())
                .put(request.getString("Key"), request.getString("Value"));
        return status(1);
    }

    /** The stored pairs of the comma-separated Key names; a name without a value is left out. */
    private JSONArray getValues(JSONObject request) throws JSONException {
        Map<String, String> stored = values.getOrDefault(request.getString("Token"), Collections.emptyMap());
        JSONArray pairs = new JSONArray();
        for (String key : request.getString("Key").split(",")) {
            if (stored.containsKey(key)) {
                pairs.put(new JSONObject().put("Key", key).put("Value", stored.get(key)));
            }
        }
        return pairs;
    }

    private static JSONArray status(int status) throws JSONException {
        return new JSONArray().put(new JSONObject().put("Status", status));
    }
}
