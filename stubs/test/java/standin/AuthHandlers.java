/*
 * Stand-in server: the game server's guest and LINE auth and cookie login, and the terms page.
 * Auth answers come from the Cookie header: the mid is the account the cc token names
 * ("<mid>.<random>"), the user id comes from the mid and the udid, and the access cookie LF_AC
 * from the id and the token. A Nation-Code request header is sent back.
 * Tests steer the answer through the Accept-Language header (the saved language) with a
 * private-use tag: "x-block" (a blocked user), "x-http-<status>" (that status, body
 * {"errorCode":status}), "x-error-<n>" (200 without result, body {"errorCode":n}), "x-drop" (the
 * connection closes with no answer), "x-page" (200 with an HTML error page, as from a proxy).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

final class AuthHandlers {

    private AuthHandlers() {
    }

    static void register() {
        StandInServer.handle("/v1/auth/", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                auth(request, exchange);
            }
        });
        StandInServer.handle("/terms", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Terms of Use</h1>"
                        + "<p>By tapping Agree you accept the terms of use of this game.</p></body></html>");
            }
        });
    }

    private static void auth(StandInServer.Request request, HttpExchange exchange) throws IOException {
        String cc = cookie(request, "cc");
        String udid = cookie(request, "udid");
        String lang = String.valueOf(request.headers.getFirst("Accept-Language"));
        JsonObject body = new JsonObject();
        if (lang.equals("x-drop")) {
            return;
        }
        if (lang.equals("x-page")) {
            StandInServer.send(exchange, 200, "text/html", "<html><body>Service unavailable</body></html>");
            return;
        }
        if (lang.startsWith("x-http-")) {
            int status = Integer.parseInt(lang.substring(7));
            body.addProperty("errorCode", status);
            StandInServer.send(exchange, status, "application/json", body.toString());
            return;
        }
        if (lang.startsWith("x-error-") || cc == null || udid == null) {
            // no account without the login cookie
            body.addProperty("errorCode", lang.startsWith("x-error-") ? Integer.parseInt(lang.substring(8)) : 1);
            StandInServer.send(exchange, 200, "application/json", body.toString());
            return;
        }
        String mid = cc.contains(".") ? cc.substring(0, cc.indexOf('.')) : cc;
        String id = hash(mid + ":" + udid).substring(0, 16);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("mid", mid);
        result.addProperty("block", lang.equals("x-block"));
        body.add("result", result);
        exchange.getResponseHeaders().add("Set-Cookie", "LF_AC=" + hash(id + ":" + cc) + "; Path=/");
        String nationCode = request.headers.getFirst("Nation-Code");
        if (nationCode != null && nationCode.length() > 0) {
            exchange.getResponseHeaders().add("Nation-Code", nationCode);
        }
        StandInServer.send(exchange, 200, "application/json", body.toString());
    }

    private static String cookie(StandInServer.Request request, String name) {
        String header = request.headers.getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
