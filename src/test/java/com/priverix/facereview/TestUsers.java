/*
 * Creates extra accounts for tests by calling the server's HTTP endpoints directly, as another
 * client would. Each instance owns one session cookie. Every call goes through request, which
 * sends the stored cookie, replaces it with any newly set one, and throws unless the reply reports
 * success. So each constructor and helper either completes or fails the test with the path and the
 * reply. The registering constructor first logs in as a guest so that registration runs inside
 * that guest session, then logs in by name to learn the user id.
 */
package com.priverix.facereview;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Other people of the test, made through the replacement server's own endpoints, as their apps
 * would: a guest login, a registration, a login and photo uploads.
 */
final class TestUsers {
    final String name;
    final int id;
    /**
     * Only the name=value part of the latest Set-Cookie; it stays null until a reply sets one.
     */
    private String cookie;

    private TestUsers(String name, String sex, String extraRegistration) throws IOException {
        this.name = name;
        post("/user/loginWithUUID", "uuid=" + UUID.randomUUID());
        // Values go out unencoded, so the name must not hold characters such as &, = or %; the @
        // is written already encoded as %40, and extraRegistration is appended as is, so it must
        // begin with &.
        post("/user/register", "username=" + name + "&email=" + name + "%40example.com&password=PW&sex=" + sex
                + "&country=HU&city=BUD&birthyear=1990&sexualOrientation=HETERO&relationshipFlirting=true" + extraRegistration);
        String login = post("/user/login", "username=" + name + "&password=PW");
        // The greedy (?s).* makes this take the digits after the last "userId": in the reply, so a
        // reply holding "userId":7 gives 7; when there is no match the whole reply remains and
        // parseInt throws.
        id = Integer.parseInt(login.replaceAll("(?s).*\"userId\":(\\d+).*", "$1"));
    }

    private TestUsers(String name, String password) throws IOException {
        this.name = name;
        String login = post("/user/login", "username=" + name + "&password=" + password);
        id = Integer.parseInt(login.replaceAll("(?s).*\"userId\":(\\d+).*", "$1"));
    }

    private TestUsers() throws IOException {
        this.name = "";
        String login = post("/user/loginWithUUID", "uuid=" + UUID.randomUUID());
        id = Integer.parseInt(login.replaceAll("(?s).*\"userId\":(\\d+).*", "$1"));
    }

    /** A guest, as a new install of the app. */
    static TestUsers guest() throws IOException {
        return new TestUsers();
    }

    /** A session of the app's own user (registered with "secret1"), as a second device of theirs. */
    static TestUsers sessionOf(String name) throws IOException {
        // The password sent is what Utils.computeSumNoException gives for secret1, not the plain
        // word.
        return new TestUsers(name, com.priverix.facereview.data.Utils.computeSumNoException("secret1"));
    }

    static TestUsers create(String prefix, String sex) throws IOException {
        // The suffix is System.nanoTime() modulo 1000000, up to six digits; for example, prefix
        // anna at a nanoTime ending in 123456 gives anna123456. Names from one run can still
        // repeat.
        return new TestUsers(prefix + (System.nanoTime() % 1000000), sex, "");
    }

    /** A solid-coloured PNG photo. */
    static byte[] photo(Color color) throws IOException {
        return photo(color, 40, 56);
    }

    static byte[] photo(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    int upload(Color color) throws IOException {
        return upload(photo(color));
    }

    int upload(byte[] photo) throws IOException {
        String reply = multipart("/image/upload", photo, "");
        return Integer.parseInt(reply.replaceAll("(?s).*\"imageId\":(\\d+).*", "$1"));
    }

    void sendImage(int receiver, Color color) throws IOException {
        // The receiverId text part ends with CRLF so that multipart can put the image part's
        // delimiter straight after it.
        multipart("/message/sendimage", photo(color), "--B\r\nContent-Disposition: form-data; name=\"receiverId\"\r\n\r\n" + receiver + "\r\n");
    }

    private String multipart(String path, byte[] photo, String textParts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is built by hand with the fixed boundary B: any text parts first, then the
        // single file part imageData named p.png, then the closing --B--.
        body.write((textParts + "--B\r\nContent-Disposition: form-data; name=\"imageData\"; filename=\"p.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(photo);
        body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        return request(path, "multipart/form-data; boundary=B", body.toByteArray());
    }

    String post(String path, String form) throws IOException {
        return request(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private String request(String path, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.SERVER.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // The first request of every constructor goes out without a cookie.
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        // Drops the attributes after the first semicolon, such as Path, and keeps just the pair to
        // send back.
        if (setCookie != null) cookie = setCookie.split(";")[0];
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // HTTP error statuses already throw from getInputStream; a 200 reply without
        // "success":true becomes an IOException carrying the path and body.
        if (!reply.contains("\"success\":true")) throw new IOException(path + ": " + reply);
        return reply;
    }
}
