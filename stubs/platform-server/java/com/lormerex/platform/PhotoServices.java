package com.lormerex.platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's profile photo service (part of the platform stand-in): an upload's
 * Base64 Stream is decoded and kept in the server's bucket as ProfileImage/&lt;Id&gt;/&lt;FileName&gt;,
 * from where GET serves it back. An upload without a user Id, or whose Stream is no image, is
 * refused.
 */
public class PhotoServices {

    static void register(PlatformServer server) {
        server.service("Mobile/UploadProfileImage", request -> upload(server, request));
    }

    /** Keeps the image and answers [{Status: 1, Path}]; a refusal is an error answer (500). */
    private static Object upload(PlatformServer server, JSONObject request) {
        try {
            String id = request.getString("Id");
            byte[] image = Base64.getMimeDecoder().decode(request.getString("Stream"));
            if (id.isEmpty() || ImageIO.read(new ByteArrayInputStream(image)) == null) {
                throw new IllegalArgumentException("no user or no image");
            }
            String path = "ProfileImage/" + id + "/" + request.getString("FileName");
            server.bucket.put(path, image);
            return new JSONArray().put(new JSONObject().put("Status", 1).put("Path", path));
        } catch (JSONException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
