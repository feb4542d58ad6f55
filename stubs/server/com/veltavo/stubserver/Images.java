package com.veltavo.stubserver;

import com.veltavo.stubserver.StubServer.Call;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Images of the stand-in server: /images/{kind}/{id}?aspect=16x9&width=W[&height=H] answers a PNG
 * of that size (height from the aspect when absent), coloured from the id so each item looks apart;
 * tone=grey or tone=white gives a greyscale or white logo.
 */
final class Images {

    private static final int MAX_SIDE = 1920;

    private Images() {
    }

    static void answer(Call c, List<String> p) throws IOException {
        if (p.size() < 3) {
            StubServer.notFound(c);
            return;
        }
        String id = p.get(1) + "/" + p.get(2);
        double ratio = ratio(c.q("aspect", "16x9"));
        // a missing or empty side follows from the other one and the aspect
        int height = c.qInt("height", -1);
        int width = c.qInt("width", height > 0 ? (int) Math.round(height * ratio) : 320);
        width = Math.min(MAX_SIDE, Math.max(1, width));
        height = Math.min(MAX_SIDE, Math.max(1, height > 0 ? height : (int) Math.round(width / ratio)));
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        String tone = c.q("tone", "color");
        float saturation = tone.equals("color") ? 0.55f : 0f;
        float brightness = tone.equals("white") ? 1f : 0.8f;
        g.setColor(Color.getHSBColor((id.hashCode() & 0xffff) / 65535f, saturation, brightness));
        g.fillRect(0, 0, width, height);
        g.setColor(tone.equals("white") ? Color.GRAY : Color.WHITE);
        g.fillRect(width / 10, height / 2 - Math.max(1, height / 20), width * 8 / 10, Math.max(2, height / 10));
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        c.exchange.getResponseHeaders().set("Content-Type", "image/png");
        c.exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = c.exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** "16x9" -> 16/9; "original" and anything unreadable -> 16/9. */
    private static double ratio(String aspect) {
        String[] parts = aspect.split("x");
        try {
            return Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            return 16.0 / 9.0;
        }
    }
}
