package com.veltavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltavo.stubserver.StubServer.Call;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.veltavo.stubserver.Catalogue.str;

/**
 * The stand-in's stream service (what the ssdai_<code> links name, under /api/streams) and its
 * HLS origin and ping (under /streams, fetched without a token):
 * <ul>
 * <li>{id} and live/{id}: the VideoStream of a catalogue video or live stream: tokened streamUrl,
 * ssdaiStreamUrl, a VTT caption, cue points, video-view urls, the ping url and the preplay (session,
 * ad breaks with their ads and beacon urls). A video's stream stitches a preroll and a midroll
 * into its content; a live stream has no preplay breaks and learns them from the ping.</li>
 * <li>hls/{vod|live}/{id}/master.m3u8, media.m3u8, {n}.ts: the playlists and tiny MPEG-TS segments
 * (one silent AAC frame run each). A video's playlist is the whole stitched timeline and ends with
 * ENDLIST; a live playlist is an open EVENT playlist that grows by one segment at each reload.</li>
 * <li>ping/{vod|live}/{id}/{session}: the Uplynk-style ping, answering {next_time, ads:{breaks}}; for a live
 * stream it announces the breaks that fall every LIVE_BREAK_EVERY seconds.</li>
 * <li>captions/{id}.vtt: the caption file.</li>
 * </ul>
 * Beacon urls point at /beacons/... on the TLS listener, which records them (StubServer.beacons());
 * ad beacon urls are given only when the client sends them itself (adSssb=1, which the catalogue's
 * settings suspendServerBeaconing.vod asks for).
 */
final class Streams {

    static final double PREROLL = 15, MIDROLL = 30, AD = 15;
    static final int SEGMENT = 10, LIVE_START_SEGMENTS = 3, LIVE_BREAK_EVERY = 60, LIVE_FIRST_BREAK = 20;

    /** Segments served so far by each live stream's playlist (it grows at each reload). */
    private final Map<String, Integer> liveSegments = new ConcurrentHashMap<>();

    void clear() {
        liveSegments.clear();
    }

    /** /api/streams/{id} and /api/streams/live/{id} (sent with the entitlement token), or /streams/... */
    void answer(StubServer server, Call c, List<String> path) throws IOException {
        Catalogue cat = server.catalogue();
        List<String> p = path.get(0).equals("api") ? path.subList(1, path.size()) : path;
        String what = p.size() > 1 ? p.get(1) : "";
        boolean live = p.size() > 2 && p.get(2).equals("live");
        if (!path.get(0).equals("api")) {
            switch (what) {
                case "hls": hls(cat, c, live, p); return;
                case "ping": ping(c, live, c.q("playerTime", "0")); return;
                case "captions": vtt(c); return;
                default: StubServer.notFound(c); return;
            }
        }
        String beacons = server.tlsBaseUrl() + "/beacons/";
        if (what.equals("live")) {
            String id = p.size() > 2 ? p.get(2) : null;
            if (id == null || !cat.liveStreams.containsKey(id)) {
                StubServer.notFound(c);
            } else {
                StubServer.json(c, 200, stream(c, beacons, "live", id, 0, false));
            }
            return;
        }
        JsonObject video = cat.videos.get(what);
        if (video == null) {
            StubServer.error(c, 404, "video_not_found", "No video with id " + what + ".");
        } else {
            StubServer.json(c, 200, stream(c, beacons, "vod", what, video.get("duration").getAsInt(), "1".equals(c.q("adSssb"))));
        }
    }

    /** The VideoStream document; a video's carries a preroll and a midroll at half its content. */
    private static JsonObject stream(Call c, String beaconBase, String kind, String id, int contentSeconds, boolean clientBeacons) {
        String hls = c.base + "/streams/hls/" + kind + "/" + id + "/master.m3u8";
        String sid = hex("session:" + kind + ":" + id + ":" + System.nanoTime()).substring(0, 16);
        long exp = System.currentTimeMillis() / 1000 + 6 * 3600;
        JsonObject out = new JsonObject();
        out.addProperty("streamUrl", hls + "?hdnts=exp=" + exp + "~acl=/*~hmac=" + hex(id + exp));
        out.addProperty("ssdaiStreamUrl", hls + "?sid=" + sid);
        JsonObject caption = new JsonObject();
        caption.addProperty("fileLang", "en");
        caption.addProperty("fileType", "vtt");
        caption.addProperty("fileUrl", c.base + "/streams/captions/" + id + ".vtt");
        JsonArray captions = new JsonArray();
        captions.add(caption);
        out.add("captions", captions);
        String beacons = beaconBase + sid;
        JsonArray videoView = new JsonArray();
        videoView.add(beacons + "/view?kind=" + kind);
        out.addProperty("parameterizedVideoViewUrl", beacons + "/view?kind=" + kind + "&ct={ct}&init={init}");
        JsonArray breaks = new JsonArray();
        JsonArray cuePoints = new JsonArray();
        if (kind.equals("vod")) {
            int half = contentSeconds / 2;
            breaks.add(adBreak(beacons, "preroll", 0, PREROLL, clientBeacons));
            breaks.add(adBreak(beacons, "midroll", half + PREROLL, MIDROLL, clientBeacons));
            cuePoints.add(half);
        }
        out.add("cuePoints", cuePoints);
        JsonObject ads = new JsonObject();
        ads.add("breaks", breaks);
        JsonObject preplay = new JsonObject();
        preplay.addProperty("sid", sid);
        preplay.addProperty("prefix", c.base + "/streams/hls/" + kind + "/" + id);
        preplay.add("videoView", videoView);
        preplay.add("ads", ads);
        JsonObject upLynk = new JsonObject();
        upLynk.addProperty("pingUrl", c.base + "/streams/ping/" + kind + "/" + id + "/" + sid + "{?ev,playerTime,ft}");
        upLynk.add("preplay", preplay);
        JsonObject vendor = new JsonObject();
        vendor.add("upLynk", upLynk);
        out.add("vendorAttributes", vendor);
        return out;
    }

    /** A break of AD-second ads starting at offset (stream seconds); beacon urls only when the client beacons. */
    static JsonObject adBreak(String beacons, String position, double offset, double duration, boolean clientBeacons) {
        String breakId = position + "-" + (long) offset;
        JsonArray ads = new JsonArray();
        for (int i = 0; i < duration / AD; i++) {
            JsonObject fw = new JsonObject();
            fw.addProperty("fw_ad_id", breakId + "-" + i);
            fw.addProperty("fw_creative_id", "creative-" + i);
            JsonObject events = new JsonObject();
            if (clientBeacons) {
                for (String event : new String[]{"impressions", "firstQuartiles", "midpoints", "thirdQuartiles", "completes", "clickthrough"}) {
                    JsonArray urls = new JsonArray();
                    urls.add(beacons + "/ad/" + breakId + "/" + i + "/" + event);
                    events.add(event, urls);
                }
            }
            JsonObject ad = new JsonObject();
            ad.addProperty("duration", AD);
            ad.addProperty("mimeType", "video/MP2T");
            ad.addProperty("creative", "creative-" + i);
            ad.add("fw_parameters", fw);
            ad.add("events", events);
            ads.add(ad);
        }
        JsonObject events = new JsonObject();
        if (clientBeacons) {
            JsonArray impressions = new JsonArray();
            impressions.add(beacons + "/break/" + breakId + "/impressions");
            events.add("impressions", impressions);
        }
        JsonObject out = new JsonObject();
        out.addProperty("breakId", breakId);
        out.addProperty("timeOffset", offset);
        out.addProperty("duration", duration);
        out.addProperty("position", position);
        out.addProperty("type", "linear");
        out.add("ads", ads);
        out.add("events", events);
        return out;
    }

    /** next_time 10 s on; a live stream's answer names the break now running or next to come. */
    private static void ping(Call c, boolean live, String playerTime) throws IOException {
        double time;
        try {
            time = Double.parseDouble(playerTime);
        } catch (NumberFormatException e) {
            StubServer.json(c, 200, errorBody("playerTime is not a number: " + playerTime));
            return;
        }
        JsonArray breaks = new JsonArray();
        if (live) {
            // breaks at LIVE_FIRST_BREAK + k * LIVE_BREAK_EVERY stream seconds, AD long
            long k = Math.max(0, (long) Math.ceil((time - LIVE_FIRST_BREAK - AD) / LIVE_BREAK_EVERY));
            breaks.add(adBreak("", "midroll", LIVE_FIRST_BREAK + k * LIVE_BREAK_EVERY, AD, false));
        }
        JsonObject ads = new JsonObject();
        ads.add("breaks", breaks);
        JsonObject out = new JsonObject();
        out.addProperty("next_time", Math.floor(time) + 10);
        out.add("ads", ads);
        StubServer.json(c, 200, out);
    }

    private static JsonObject errorBody(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return out;
    }

    private void hls(Catalogue cat, Call c, boolean live, List<String> p) throws IOException {
        String id = p.size() > 3 ? p.get(3) : "";
        String file = p.size() > 4 ? p.get(4) : "";
        JsonObject video = live ? cat.liveStreams.get(id) : cat.videos.get(id);
        if (video == null) {
            StubServer.notFound(c);
            return;
        }
        double total = live ? 0 : video.get("duration").getAsInt() + PREROLL + MIDROLL;
        if (file.equals("master.m3u8")) {
            playlist(c, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\nmedia.m3u8\n");
        } else if (file.equals("media.m3u8")) {
            int count = live ? liveSegments.merge(id, 1, (a, b) -> a + b) + LIVE_START_SEGMENTS - 1 : (int) Math.ceil(total / SEGMENT);
            StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n" + (live ? "#EXT-X-PLAYLIST-TYPE:EVENT\n" : "#EXT-X-PLAYLIST-TYPE:VOD\n"));
            for (int i = 0; i < count; i++) {
                double length = live ? SEGMENT : Math.min(SEGMENT, total - (double) i * SEGMENT);
                out.append("#EXTINF:").append(String.format(java.util.Locale.ROOT, "%.3f", length)).append(",\n").append(i).append(".ts\n");
            }
            playlist(c, out.append(live ? "" : "#EXT-X-ENDLIST\n").toString());
        } else if (file.endsWith(".ts")) {
            try {
                int n = Integer.parseInt(file.substring(0, file.length() - 3));
                c.exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
                byte[] bytes = segment((long) n * SEGMENT * 90000L);
                c.exchange.sendResponseHeaders(200, bytes.length);
                c.exchange.getResponseBody().write(bytes);
            } catch (NumberFormatException e) {
                StubServer.notFound(c);
            }
        } else {
            StubServer.notFound(c);
        }
    }

    private static void playlist(Call c, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        c.exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        c.exchange.sendResponseHeaders(200, bytes.length);
        c.exchange.getResponseBody().write(bytes);
    }

    private static void vtt(Call c) throws IOException {
        byte[] bytes = "WEBVTT\n\n00:00:15.000 --> 00:00:20.000\n[music]\n".getBytes(StandardCharsets.UTF_8);
        c.exchange.getResponseHeaders().set("Content-Type", "text/vtt");
        c.exchange.sendResponseHeaders(200, bytes.length);
        c.exchange.getResponseBody().write(bytes);
    }

    // ---- MPEG-TS: PAT, PMT (one ADTS AAC stream on PID 0x100) and one PES of silent frames -------

    private static final int PMT_PID = 0x1000, AUDIO_PID = 0x100;

    /** One segment whose audio starts at pts (90 kHz). */
    static byte[] segment(long pts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(packet(0, section(0x00, 1, new byte[]{0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID})));
        out.writeBytes(packet(PMT_PID, section(0x02, 1, new byte[]{(byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0,
                0x0F, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0})));
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        byte[] frames = new byte[3 * 9];
        for (int f = 0; f < 3; f++) {
            // ADTS header: AAC LC, 44.1 kHz, stereo, no CRC, frame length 9 (header + 2 bytes)
            byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x3F, (byte) 0xFC, 0x21, 0x10};
            System.arraycopy(header, 0, frames, f * 9, 9);
        }
        pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, 0, (byte) (3 + 5 + frames.length), (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14) & 0xFE), (byte) (pts >> 7), (byte) (0x01 | (pts << 1) & 0xFE)});
        pes.writeBytes(frames);
        out.writeBytes(packet(AUDIO_PID, pes.toByteArray()));
        return out.toByteArray();
    }

    /** A PSI section (PAT/PMT): pointer field, header, body and its CRC-32/MPEG-2. */
    private static byte[] section(int tableId, int id, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[1 + 3 + length];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        s[4] = (byte) (id >> 8);
        s[5] = (byte) id;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) {
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        for (int i = 0; i < 4; i++) {
            s[s.length - 4 + i] = (byte) (crc >>> 24 - 8 * i);
        }
        return s;
    }

    /** One 188-byte packet starting a payload unit; an adaptation field stuffs the rest. */
    private static byte[] packet(int pid, byte[] payload) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | pid >> 8);
        p[2] = (byte) pid;
        int stuffing = 188 - 4 - payload.length;
        p[3] = (byte) (stuffing > 0 ? 0x30 : 0x10);
        if (stuffing > 0) {
            p[4] = (byte) (stuffing - 1);
            if (stuffing > 1) {
                p[5] = 0;
            }
        }
        System.arraycopy(payload, 0, p, 188 - payload.length, payload.length);
        return p;
    }

    static String hex(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
