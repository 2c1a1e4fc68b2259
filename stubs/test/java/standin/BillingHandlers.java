/*
 * Stand-in server: the game server's billing. A charge reservation (JSON body) is refused with
 * status 2 unless originalPrice is a positive number; otherwise it gets the next order id and the
 * confirm address. Confirming an order grants coins equal to its price, rounded up; the balance
 * is the coins of all confirmed orders. Tests steer through the order's location: after an order
 * with location "x-balance-down" is confirmed, balance requests go unanswered (connection closed).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BillingHandlers {

    private static final List<JsonObject> ORDERS = new ArrayList<JsonObject>();
    private static JsonObject sLastConfirmed;
    private static int sCoins;

    private BillingHandlers() {
    }

    static void register() {
        StandInServer.handle("/v1/billing/charge", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                JsonObject order = JsonParser.parseString(request.body).getAsJsonObject();
                JsonObject result = new JsonObject();
                double price = order.has("originalPrice") ? parse(order.get("originalPrice").getAsString()) : 0;
                if (price > 0) {
                    result.addProperty("status", 0);
                    synchronized (ORDERS) {
                        ORDERS.add(order);
                        result.addProperty("orderId", String.valueOf(ORDERS.size()));
                    }
                    result.addProperty("confirmAddr", "http://" + request.headers.getFirst("Host") + "/v1/billing/order/");
                } else {
                    result.addProperty("status", 2);
                }
                JsonObject body = new JsonObject();
                body.add("result", result);
                StandInServer.send(exchange, 200, "application/json", body.toString());
            }
        });
        StandInServer.handle("/v1/billing/order/", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                String[] parts = request.path.split("/");
                int id = Integer.parseInt(parts[parts.length - 2]);
                JsonObject reward = new JsonObject();
                synchronized (ORDERS) {
                    if (id < 1 || id > ORDERS.size()) {
                        StandInServer.send(exchange, 404, "application/json", "{}");
                        return;
                    }
                    sLastConfirmed = ORDERS.get(id - 1);
                    int amt = (int) Math.ceil(parse(sLastConfirmed.get("originalPrice").getAsString()));
                    sCoins += amt;
                    reward.addProperty("popupMessage", amt + " coins added");
                    reward.addProperty("amt", amt);
                    reward.addProperty("rewardType", "coin");
                }
                StandInServer.send(exchange, 200, "application/json", reward.toString());
            }
        });
        StandInServer.handle("/v1/billing/balance", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                JsonObject result = new JsonObject();
                synchronized (ORDERS) {
                    if (sLastConfirmed != null && "x-balance-down".equals(sLastConfirmed.get("location").getAsString())) {
                        return;
                    }
                    result.addProperty("coin", sCoins);
                }
                JsonObject body = new JsonObject();
                body.add("result", result);
                StandInServer.send(exchange, 200, "application/json", body.toString());
            }
        });
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
