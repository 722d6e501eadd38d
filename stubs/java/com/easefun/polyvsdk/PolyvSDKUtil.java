// Replacement for the Polyv VOD SDK's video-info loading (an outside video service): a video's
// information is the file <vid>.json, and its media files sit beside it, under the base URL the
// system property "polyv.base" gives (a file: folder or a local http server).
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class PolyvSDKUtil {
    /** The video's information; throws when it can't be had. */
    public static PolyvVideoVO loadVideoJSON2Video(String vid) throws Exception {
        try (InputStream in = open(vid + ".json").getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            return new Video(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** A connection to the named file under the base URL. */
    static URLConnection open(String name) throws IOException {
        String base = System.getProperty("polyv.base");
        if (base == null) throw new IOException("no video source: set polyv.base");
        URLConnection connection = new URL(new URL(base.endsWith("/") ? base : base + "/"), name).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /** The URL of the named file under the base URL, as a player plays it. */
    public static String urlOf(String name) throws IOException {
        return open(name).getURL().toString();
    }
}
