// Stand-in for the service-management servers' interactive cards (ei-serve-management-logic/reactiveCard/*):
// a system number sends a card (sendCard: kept here and sent through the IM stand-in as the app's custom
// message, type 48); query answers the kept states of the asked cards of that number; a button press (click)
// marks the card done with the button's text and pushes the new state to the receiver as a custom
// notification from the system number.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServeBackend {

    /** cardId → {fromImCode, fromNumber, to, card, checked, content, styleType} */
    private static final Map<String, JsonObject> cards = new ConcurrentHashMap<>();

    private ServeBackend() {
    }

    /**
     * The system account {@code from} (number {@code fromNumber}) sends {@code to} a card with a title and
     * buttons given as key → text pairs; returns the card id.
     */
    public static String sendCard(String from, String fromNumber, String to, String title, String... buttons) {
        String cardId = UUID.randomUUID().toString().replace("-", "");
        JsonObject card = new JsonObject();
        card.addProperty("cardId", cardId);
        JsonObject t = new JsonObject();
        t.addProperty("text", title);
        card.add("title", t);
        JsonArray bs = new JsonArray();
        for (int i = 0; i + 1 < buttons.length; i += 2) {
            JsonObject b = new JsonObject();
            b.addProperty("key", buttons[i]);
            b.addProperty("text", buttons[i + 1]);
            bs.add(b);
        }
        card.add("buttons", bs);
        JsonObject state = new JsonObject();
        state.addProperty("fromImCode", from);
        state.addProperty("fromNumber", fromNumber);
        state.addProperty("to", to);
        state.add("card", card);
        state.addProperty("checked", false);
        state.add("content", content("", "", ""));
        state.addProperty("styleType", 0);
        cards.put(cardId, state);
        JsonObject wire = new JsonObject();
        wire.addProperty("type", 48);
        wire.add("data", card);
        StandInIM.send(from, MessageBuilder.createCustomMessage(to, SessionTypeEnum.P2P, send -> wire.toString()));
        return cardId;
    }

    private static JsonObject content(String link, String buttonText, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("buttonLink", link);
        c.addProperty("buttonText", buttonText);
        c.addProperty("text", text);
        return c;
    }

    static void register() {
        LocalBackend.route("ei-serve-management-logic/reactiveCard/query", req -> {
            JsonObject body = req.json();
            String number = body.has("fromNumber") ? body.get("fromNumber").getAsString() : "";
            List<JsonObject> out = new ArrayList<>();
            if (body.has("cardIds")) for (JsonElement id : body.getAsJsonArray("cardIds")) {
                JsonObject s = cards.get(id.getAsString());
                if (s == null || !number.equals(s.get("fromNumber").getAsString())) continue;
                JsonObject status = new JsonObject();
                status.addProperty("cardId", id.getAsString());
                status.add("checked", s.get("checked"));
                status.add("content", s.get("content"));
                status.add("styleType", s.get("styleType"));
                out.add(status);
            }
            return out;
        });
        LocalBackend.route("ei-serve-management-logic/reactiveCard/click", req -> {
            JsonObject body = req.json();
            JsonObject s = body.has("cardId") ? cards.get(body.get("cardId").getAsString()) : null;
            if (s == null) throw new LocalBackend.Fail(3001, "no such card");
            if (s.get("checked").getAsBoolean()) throw new LocalBackend.Fail(3002, "the card was answered already");
            String key = body.has("buttonKey") ? body.get("buttonKey").getAsString() : "";
            JsonObject button = null;
            for (JsonElement b : s.getAsJsonObject("card").getAsJsonArray("buttons")) {
                if (key.equals(b.getAsJsonObject().get("key").getAsString())) button = b.getAsJsonObject();
            }
            if (button == null) throw new LocalBackend.Fail(3003, "the card has no button " + key);
            String text = button.get("text").getAsString();
            s.addProperty("checked", true);
            s.add("content", content("", text, text));
            s.addProperty("styleType", 1);
            JsonObject notify = new JsonObject();
            notify.addProperty("cardId", body.get("cardId").getAsString());
            notify.add("content", s.get("content"));
            notify.add("fromImCode", s.get("fromImCode"));
            notify.add("fromNumber", s.get("fromNumber"));
            notify.add("styleType", s.get("styleType"));
            StandInIM.sendCustomNotification(s.get("fromImCode").getAsString(), s.get("to").getAsString(), SessionTypeEnum.P2P, notify.toString());
            return null;
        });
    }
}
