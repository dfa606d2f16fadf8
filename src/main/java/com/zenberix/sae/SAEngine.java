/*
 * Reads a signal file into a set of selectors and replays it to one receiver as the video position
 * moves. In prepare, each message passes through a fixed chain of selectors: chat, then documents,
 * then shapes, then the other selectors in list order. The first selector that accepts a message
 * keeps it. updatePosition and seekTo then read time slices back out of those selectors and push
 * them through send. Three fields are shared by every public method: position (the last position
 * asked for), lastPosition (the last position whose state was delivered) and prepared. All public
 * methods except setSignalReceiver are synchronized on the engine, so a prepare, an update and a
 * seek never interleave.
 */
package com.zenberix.sae;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.sae.signal.BroadCastIframeSignalSelector;
import com.zenberix.sae.signal.DocSignalSelector;
import com.zenberix.sae.signal.ExtensionSignalSelector;
import com.zenberix.sae.signal.MediaInfoSignalSelector;
import com.zenberix.sae.signal.MessageSignalSelector;
import com.zenberix.sae.signal.NoticeSignalSelector;
import com.zenberix.sae.signal.PresenterChangeSelector;
import com.zenberix.sae.signal.ShapeSignal;
import com.zenberix.sae.signal.ShapeSignalSelector;
import com.zenberix.sae.signal.Signal;
import com.zenberix.sae.signal.SignalSelector;
import com.zenberix.sae.signal.UserSignalSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replays a recorded room (the signal file) along the video. The file holds the room's messages,
 * each with its message_type and offset_timestamp (seconds into the video), as a JSON array (or an
 * object whose "data" array holds them). prepare() sorts them into the selectors; as the position
 * moves, updatePosition() sends the messages of the passed seconds to the receiver (the mock room
 * server), and seekTo() (or a jump) sends the room's state at the new position: a clear, the
 * documents, the page and its shapes, and the last messages of the chat as one list.
 */
public class SAEngine {

    /** Receives each replayed message: its type and its JSON text. */
    public interface SignalReceiver {
        /**
         * Called directly from inside the engine's synchronized methods, on the caller's thread,
         * while the engine's lock is held.
         */
        void onSignal(String messageType, String json);
    }

    /** Chat messages sent in one list on a seek. */
    private static final int MESSAGE_LIST_COUNT = 200;
    /** A move larger than this (seconds) is taken as a seek. */
    private static final int MAX_STEP = 5;

    /**
     * The message_type values passed to the receiver. Chat steps go out as MESSAGE_SEND whatever
     * type the stored message had, and every seek starts with MOCK_CLEAR_CACHE.
     */
    private static final String MESSAGE_SEND = "message_send";
    private static final String MESSAGE_SEND_LIST = "message_send_list";
    private static final String MOCK_CLEAR_CACHE = "mock_clear_cache";
    private static final String DOC_ALL_RES = "doc_all_res";
    private static final String PAGE_CHANGE = "page_change";
    private static final String SHAPE_ALL_RES = "shape_all_res";
    private static final String SHAPE_ADD = "shape_add";
    private static final String SHAPE_DEL = "shape_del";
    private static final String SHAPE_UPDATE = "shape_update";

    /**
     * send reads this field once into a local. While it is null, every replayed message is dropped
     * without error.
     */
    private SignalReceiver receiver;
    /**
     * The three typed selectors are null until the first prepare, which is why setTaOnly and
     * clearSelectors check for null.
     */
    private MessageSignalSelector messageSelector;
    private DocSignalSelector docSelector;
    private ShapeSignalSelector shapeSelector;
    /**
     * Refilled on each prepare. Order matters because the loop in prepare stops at the first
     * selector whose doSelector returns true.
     */
    private final List<SignalSelector> otherSelectors = new ArrayList<>();
    private boolean prepared;
    /**
     * Kept on the engine so that the setting carries over into the new chat selector that each
     * prepare creates.
     */
    private boolean taOnly;
    /**
     * The last position given to updatePosition or seekTo, or -1 for none. It is stored even
     * before prepare, so that prepare can seek to it once the file is read.
     */
    private int position = -1;
    /**
     * -1 makes the next updatePosition do a full seek instead of an incremental step.
     */
    private int lastPosition = -1;

    public void setSignalReceiver(SignalReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Reads the signal file; messages of other groups (and, for students, of other app groups) are
     * left out of the chat.
     */
    public synchronized void prepare(File signalFile, int groupId, String appGroupId) {
        // The old selectors, including the reused otherSelectors, are cleared before being
        // replaced or refilled.
        clearSelectors();
        messageSelector = new MessageSignalSelector(groupId, appGroupId);
        messageSelector.setTaOnly(taOnly);
        docSelector = new DocSignalSelector();
        shapeSelector = new ShapeSignalSelector();
        otherSelectors.clear();
        otherSelectors.add(new ExtensionSignalSelector());
        otherSelectors.add(new MediaInfoSignalSelector());
        otherSelectors.add(new PresenterChangeSelector());
        otherSelectors.add(new NoticeSignalSelector());
        otherSelectors.add(new UserSignalSelector());
        otherSelectors.add(new BroadCastIframeSignalSelector());
        // readMessages returns the messages in time order, so each selector receives them in
        // ascending offset_timestamp.
        for (JsonObject message : readMessages(signalFile)) {
            if (!message.has("message_type")) {
                continue;
            }
            String event = message.get("message_type").getAsString();
            int time = message.has("offset_timestamp") ? message.get("offset_timestamp").getAsInt() : 0;
            // A message accepted by an earlier selector never reaches a later one, and a message
            // that no selector accepts is not kept anywhere.
            if (messageSelector.doSelector(event, time, message)) continue;
            if (docSelector.doSelector(event, time, message)) continue;
            if (shapeSelector.doSelector(event, time, message)) continue;
            for (SignalSelector selector : otherSelectors) {
                if (selector.doSelector(event, time, message)) break;
            }
        }
        // lastPosition is reset even when no seek follows, so the first updatePosition after
        // prepare always does a full seek.
        prepared = true;
        lastPosition = -1;
        // If the player reported a position before the file was ready, the room state for that
        // position is sent now.
        if (position >= 0) {
            seekTo(position);
        }
    }

    /**
     * A null or missing file gives an empty list. A read or parse error is printed and leaves the
     * list with whatever was collected before the error. An empty file parses to JSON null, which
     * is neither an array nor an object, so it also gives an empty list.
     */
    private static List<JsonObject> readMessages(File file) {
        List<JsonObject> list = new ArrayList<>();
        if (file == null || !file.exists()) {
            return list;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            JsonArray array = null;
            if (root.isJsonArray()) {
                array = root.getAsJsonArray();
            } else if (root.isJsonObject() && root.getAsJsonObject().has("data")
                    && root.getAsJsonObject().get("data").isJsonArray()) {
                array = root.getAsJsonObject().getAsJsonArray("data");
            }
            if (array != null) {
                for (JsonElement element : array) {
                    // Array elements that are not JSON objects, such as numbers or strings, are
                    // skipped.
                    if (element.isJsonObject()) {
                        list.add(element.getAsJsonObject());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the selectors keep their lists in time order
        list.sort((a, b) -> Integer.compare(time(a), time(b)));
        return list;
    }

    /**
     * Uses the same default of 0 as prepare, so the sort order agrees with the times handed to the
     * selectors.
     */
    private static int time(JsonObject message) {
        return message.has("offset_timestamp") ? message.get("offset_timestamp").getAsInt() : 0;
    }

    /**
     * The video is at position (seconds): sends what happened since the last position.
     */
    public synchronized void updatePosition(int position) {
        // The position is stored before the prepared check, so a prepare still running or not yet
        // called can catch up to it.
        this.position = position;
        if (!prepared) {
            return;
        }
        // A full seek happens on the first update after a reset, on any backward move, or on a
        // forward jump of more than MAX_STEP. For example, with lastPosition 10, a move to 16 (a
        // step of 6) seeks, while a move to 15 takes the incremental path below.
        if (lastPosition < 0 || position < lastPosition || position - lastPosition > MAX_STEP) {
            seekTo(position);
            return;
        }
        if (position == lastPosition) {
            return;
        }
        // The incremental path replays the window after from, up to and including position.
        int from = lastPosition;
        lastPosition = position;
        for (Signal signal : messageSelector.slice(from, position)) {
            send(MESSAGE_SEND, signal.getContent());
        }
        List<? extends Signal> docSignals = docSelector.slice(from, position);
        String pageDocId = null;
        int page = 0;
        // Document signals at or before from are not sent again. Every page change inside the
        // window is sent, and the last one overwrites pageDocId and page. For example, in the
        // window (10, 14], page changes at 11 and 13 are both sent, and the shapes that follow are
        // those of the page shown at 13.
        for (Signal signal : docSignals) {
            if (PAGE_CHANGE.equals(signal.getType())) {
                // the latest page up to now; sent when it was turned in these seconds
                if (signal.getTime() > from) {
                    send(PAGE_CHANGE, signal.getContent());
                    JsonObject json = JsonParser.parseString(signal.getContent()).getAsJsonObject();
                    pageDocId = json.get("doc_id").getAsString();
                    page = json.get("page").getAsInt();
                }
            } else if (signal.getTime() > from) {
                send(signal.getType(), signal.getContent());
            }
        }
        // After a page turn, the receiver gets a full shape snapshot of the new page. Otherwise
        // only the individual shape events are sent, asked up to position + 1 and then trimmed so
        // that none later than the current second goes out.
        if (pageDocId != null) {
            sendShapes(pageDocId, page, position);
        } else {
            for (Signal signal : shapeSelector.slice(from, position + 1)) {
                if (signal.getTime() <= position) {
                    send(signal.getType(), signal.getContent());
                }
            }
        }
        // Notices are replayed only by seekTo, and user signals are never sent by this class.
        // Every other selector has its window sent as is.
        for (SignalSelector selector : otherSelectors) {
            if (selector instanceof NoticeSignalSelector || selector instanceof UserSignalSelector) {
                continue;
            }
            for (Signal signal : selector.slice(from, position)) {
                send(signal.getType(), signal.getContent());
            }
        }
    }

    /**
     * The video jumped to position (seconds): sends the room's state there.
     */
    public synchronized void seekTo(int position) {
        // Also called from prepare and from updatePosition, so a seek is how the receiver's view
        // is rebuilt after any discontinuity.
        this.position = position;
        if (!prepared) {
            return;
        }
        // Setting lastPosition here lets the next updatePosition that lands within MAX_STEP
        // continue incrementally from this point.
        lastPosition = position;
        // The clear goes first so the receiver drops its old state. Then come the documents (with
        // the current page and its shapes), the chat list and the notices.
        send(MOCK_CLEAR_CACHE, "{\"message_type\":\"" + MOCK_CLEAR_CACHE + "\"}");
        sendDocs(position);
        sendMessageList(position);
        // NoticeSignalSelector is the only one of the other selectors that a seek replays.
        for (SignalSelector selector : otherSelectors) {
            if (selector instanceof NoticeSignalSelector) {
                for (Signal signal : selector.slice(-1, position)) {
                    send(signal.getType(), signal.getContent());
                }
            }
        }
    }

    /**
     * Sends every document opened by position (the "doc" field of each; entries without one are
     * left out). It adds the current doc_id and page only when a current document exists, and only
     * then sends the page change and that page's shapes.
     */
    private void sendDocs(int position) {
        JsonArray docList = new JsonArray();
        for (Signal signal : docSelector.getAllDocs(position)) {
            JsonObject json = JsonParser.parseString(signal.getContent()).getAsJsonObject();
            if (json.has("doc")) {
                docList.add(json.get("doc"));
            }
        }
        Signal current = docSelector.getCurrentDoc(position);
        JsonObject all = new JsonObject();
        all.addProperty("message_type", DOC_ALL_RES);
        all.add("doc_list", docList);
        String docId = null;
        int page = 0;
        if (current != null) {
            JsonObject json = JsonParser.parseString(current.getContent()).getAsJsonObject();
            docId = json.get("doc_id").getAsString();
            page = json.get("page").getAsInt();
            all.addProperty("doc_id", docId);
            all.addProperty("page", page);
        }
        send(DOC_ALL_RES, all.toString());
        if (current != null) {
            send(PAGE_CHANGE, current.getContent());
            sendShapes(docId, page, position);
        }
    }

    /**
     * The shapes on a page at position: adds, deletions and updates applied in order.
     */
    private void sendShapes(String docId, int page, int position) {
        // The map is keyed by shape id. Re-putting an existing id replaces its value but keeps its
        // first place in the LinkedHashMap, so the snapshot keeps the order in which shapes were
        // first added.
        Map<String, JsonElement> shapes = new LinkedHashMap<>();
        // Asks from -1 up to position + 1, then skips anything later than position, so only shapes
        // drawn by the current second count.
        for (Signal signal : shapeSelector.getAllShapes(docId, page, -1, position + 1)) {
            if (signal.getTime() > position) {
                continue;
            }
            JsonObject json = JsonParser.parseString(signal.getContent()).getAsJsonObject();
            // An add is keyed by getShapeId of the ShapeSignal, so a later delete or update only
            // affects it when its shape_id or id matches that value.
            if (SHAPE_ADD.equals(signal.getType()) && json.has("shape")) {
                shapes.put(((ShapeSignal) signal).getShapeId(), json.get("shape"));
            } else if (SHAPE_DEL.equals(signal.getType())) {
                // A delete without a shape_id, or with an empty one, wipes the whole page. For
                // example, add a, add b, delete "", add c leaves only c.
                String shapeId = json.has("shape_id") ? json.get("shape_id").getAsString() : "";
                if (shapeId.isEmpty()) {
                    shapes.clear();
                } else {
                    shapes.remove(shapeId);
                }
            } else if (SHAPE_UPDATE.equals(signal.getType()) && json.has("shape_list")) {
                for (JsonElement shape : json.getAsJsonArray("shape_list")) {
                    JsonObject s = shape.getAsJsonObject();
                    if (s.has("id")) {
                        shapes.put(s.get("id").getAsString(), s);
                    }
                }
            }
        }
        // The snapshot is sent even when the map is empty, so an empty shape_list reaches the
        // receiver for a blank page.
        JsonObject all = new JsonObject();
        all.addProperty("message_type", SHAPE_ALL_RES);
        all.addProperty("doc_id", docId);
        all.addProperty("page", page);
        JsonArray list = new JsonArray();
        for (JsonElement shape : shapes.values()) {
            list.add(shape);
        }
        all.add("shape_list", list);
        send(SHAPE_ALL_RES, all.toString());
    }

    /**
     * Up to MESSAGE_LIST_COUNT chat messages come from sliceWithCount. Each content string is
     * parsed back into JSON so the list embeds objects rather than quoted strings.
     */
    private void sendMessageList(int position) {
        JsonArray list = new JsonArray();
        for (Signal signal : messageSelector.sliceWithCount(position, MESSAGE_LIST_COUNT)) {
            list.add(JsonParser.parseString(signal.getContent()));
        }
        JsonObject json = new JsonObject();
        json.addProperty("message_type", MESSAGE_SEND_LIST);
        json.add("message_list", list);
        send(MESSAGE_SEND_LIST, json.toString());
    }

    private void send(String type, String json) {
        SignalReceiver r = receiver;
        if (r != null) {
            r.onSignal(type, json);
        }
    }

    /**
     * Only the teacher's and assistants' chat messages (or all again); the chat is sent anew.
     */
    public synchronized void setTaOnly(boolean taOnly) {
        // Stored on the engine so the next prepare applies it to its new chat selector as well.
        this.taOnly = taOnly;
        if (messageSelector != null) {
            messageSelector.setTaOnly(taOnly);
        }
        // Only the chat list is resent. lastPosition stays as it was, so the next updatePosition
        // continues incrementally.
        if (prepared && position >= 0) {
            sendMessageList(position);
        }
    }

    /**
     * Forgets the signal file (another video follows).
     */
    public synchronized void clear() {
        // The receiver and taOnly are kept. Until the next prepare, updatePosition and seekTo only
        // record the position.
        clearSelectors();
        prepared = false;
        position = -1;
        lastPosition = -1;
    }

    private void clearSelectors() {
        if (messageSelector != null) messageSelector.clear();
        if (docSelector != null) docSelector.clear();
        if (shapeSelector != null) shapeSelector.clear();
        for (SignalSelector selector : otherSelectors) {
            selector.clear();
        }
    }

    /**
     * Dropping the receiver makes any later send a no-op, even if prepare is called again.
     */
    public synchronized void destroy() {
        clear();
        receiver = null;
    }
}
