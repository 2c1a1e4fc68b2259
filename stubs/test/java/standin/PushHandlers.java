/*
 * Stand-in server: the game server's push token registry (POST /v1/push/register and
 * /v1/push/unregister with {"userId","deviceToken"}; "result" is false for a request without
 * both, or for withdrawing a token the user has not registered)
 * and images for push messages: GET /push/image/<width>x<height>.png draws a PNG of that size.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PushHandlers {

    private static final Map<String, Set<String>> TOKENS = new HashMap<String, Set<String>>();
    private static final Pattern IMAGE = Pattern.compile("/push/image/(\\d+)x(\\d+)\\.png");

    private PushHandlers() {
    }

    /** The device tokens registered for the user (a copy). */
    public static synchronized Set<String> tokens(String userId) {
        Set<String> tokens = TOKENS.get(userId);
        return tokens == null ? new HashSet<String>() : new HashSet<String>(tokens);
    }

    static void register() {
        StandInServer.handle("/v1/push/", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
                String userId = body.has("userId") ? body.get("userId").getAsString() : "";
                String token = body.has("deviceToken") ? body.get("deviceToken").getAsString() : "";
                boolean result;
                if (userId.isEmpty() || token.isEmpty()) {
                    result = false;
                } else if (request.path.endsWith("/register")) {
                    result = change(userId, token, true);
                } else if (request.path.endsWith("/unregister")) {
                    result = change(userId, token, false);
                } else {
                    StandInServer.send(exchange, 404, "text/plain", "");
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("result", result);
                StandInServer.send(exchange, 200, "application/json", answer.toString());
            }
        });
        StandInServer.handle("/push/image/", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                Matcher m = IMAGE.matcher(request.path);
                if (!m.matches()) {
                    StandInServer.send(exchange, 404, "text/plain", "");
                    return;
                }
                BufferedImage image = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        BufferedImage.TYPE_INT_ARGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                StandInServer.send(exchange, 200, "image/png", png.toByteArray());
            }
        });
    }

    /** Registers the token for the user (true), or removes it (true if it was registered). */
    private static synchronized boolean change(String userId, String token, boolean add) {
        Set<String> tokens = TOKENS.get(userId);
        if (tokens == null) {
            tokens = new HashSet<String>();
            TOKENS.put(userId, tokens);
        }
        if (add) {
            tokens.add(token);
            return true;
        }
        return tokens.remove(token);
    }
}
