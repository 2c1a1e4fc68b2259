/*
 * Stand-in server: the promotion server (see StandInServer). The selector gives the user's region
 * (from the request's country) and each region's domain under this server; a domain answers
 * inspect (templates for the trigger: a trailing number n gives n templates, else one), tracking
 * and the promotion page.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PromotionHandlers {

    private static final Pattern NUMBERED = Pattern.compile(".*?(\\d+)$");

    private PromotionHandlers() {
    }

    static void register() {
        StandInServer.handle("/promotion", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                String base = "http://" + request.headers.getFirst("Host") + "/promotion/";
                String[] parts = request.path.substring("/promotion/".length()).split("/", 2);
                if (parts[0].equals("selector")) {
                    selector(base, request, exchange);
                } else if (parts.length < 2) {
                    StandInServer.send(exchange, 404, "text/plain", "no such path");
                } else if (parts[1].equals("inspect")) {
                    inspect(parts[0], request, exchange);
                } else if (parts[1].startsWith("tracking/")) {
                    StandInServer.send(exchange, 200, "application/json", "{\"result\":\"ok\"}");
                } else if (parts[1].equals("page")) {
                    String query = request.query == null ? "" : request.query;
                    StandInServer.send(exchange, 200, "text/html", "<html><body><h1>Promotion</h1><p>"
                            + query.replace("&", "<br>") + "</p></body></html>");
                } else {
                    StandInServer.send(exchange, 404, "text/plain", "no such path");
                }
            }
        });
    }

    private static void selector(String base, StandInServer.Request request, HttpExchange exchange) throws IOException {
        JsonObject parameter = JsonParser.parseString(request.body).getAsJsonObject();
        String country = parameter.has("country") ? parameter.get("country").getAsString() : "";
        String region = country.isEmpty() ? "global" : country.toLowerCase(Locale.ENGLISH);
        JsonObject data = new JsonObject();
        data.addProperty("region", region);
        data.addProperty("geoCountry", country);
        JsonObject domains = new JsonObject();
        domains.addProperty(region, base + region);
        domains.addProperty("global", base + "global");
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("promotion", domains);
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static void inspect(String region, StandInServer.Request request, HttpExchange exchange) throws IOException {
        JsonObject trigger = JsonParser.parseString(request.body).getAsJsonObject();
        if (!trigger.has("region") || !region.equals(trigger.get("region").getAsString())) {
            StandInServer.send(exchange, 404, "text/plain", "unknown region");
            return;
        }
        String name = trigger.get("trigger").getAsString();
        Matcher numbered = NUMBERED.matcher(name);
        int count = numbered.matches() ? Integer.parseInt(numbered.group(1)) : 1;
        JsonArray templates = new JsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject template = new JsonObject();
            template.addProperty("promotionId", name + "-" + i);
            template.addProperty("channel", "webview");
            template.addProperty("type", "image");
            template.addProperty("frameType", "full");
            template.addProperty("frameJson", "{\"index\":" + i + "}");
            template.addProperty("defaultLanguage", trigger.get("language").getAsString());
            templates.add(template);
        }
        JsonObject config = new JsonObject();
        boolean wide = trigger.get("screenWidth").getAsLong() > trigger.get("screenHeight").getAsLong();
        config.addProperty("orientation", wide ? "landscape" : "portrait");
        JsonObject answer = new JsonObject();
        answer.add("templateList", templates);
        answer.add("configMsg", config);
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }
}
