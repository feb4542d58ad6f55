package com.veltavo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltavo.stubserver.StubServer.Call;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The web pages of the stand-in server, as HTML under /pages/{name}: the support pages served in the
 * `url` format (FAQ with its forgot-password anchor, contact), the measurement opt-out page whose
 * links start with "nielsen" (/pages/nielsen-optout?optedOut=true|false shows the kept choice) and
 * the roadblock promo page with a go://videos/{id} link for each video of the catalogue's roadblock.
 */
final class Pages {

    private Pages() {
    }

    /** Support pages answered as a page address ("url" format) instead of markup. */
    static boolean servedAsUrl(String supportPage) {
        return supportPage.equals("faq") || supportPage.equals("contact");
    }

    static void answer(Call c, Catalogue catalogue, List<String> p) throws IOException {
        String name = p.size() > 1 ? p.get(1) : "";
        switch (name) {
            case "faq":
                html(c, "FAQ", "<h2>Where can I watch?</h2><p>On this app, with or without a TV provider.</p>"
                        + "<h2 id=\"forgot-password\">Forgot your password?</h2><p>Your TV provider resets it.</p>");
                return;
            case "contact":
                html(c, "Contact us", "<p>Write to <a href=\"mailto:support@example.com\">support@example.com</a>.</p>");
                return;
            case "nielsen-optout":
                boolean optedOut = "true".equals(c.q("optedOut"));
                html(c, "About Nielsen measurement", "<p>Measurement is " + (optedOut ? "off" : "on") + " on this device.</p>"
                        + "<p><a href=\"nielsen://" + (optedOut ? "opt-in" : "opt-out") + "\">"
                        + (optedOut ? "Turn measurement back on" : "Opt out of measurement") + "</a></p>");
                return;
            case "roadblock":
                JsonObject roadblock = catalogue.section("roadblock");
                StringBuilder links = new StringBuilder("<ul>");
                for (JsonElement id : roadblock.getAsJsonArray("videos")) {
                    JsonObject video = catalogue.videos.get(id.getAsString());
                    links.append("<li><a href=\"go://videos/").append(id.getAsString()).append("\">")
                            .append(Catalogue.str(video, "name")).append("</a></li>");
                }
                html(c, Catalogue.str(roadblock, "title"), links.append("</ul>").toString());
                return;
            default:
                StubServer.notFound(c);
        }
    }

    private static void html(Call c, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        StubServer.sendBytes(c.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
