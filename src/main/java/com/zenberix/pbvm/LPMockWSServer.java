package com.zenberix.pbvm;

import com.zenberix.pbvm.utils.LPJsonUtils;
import com.zenberix.sae.SAEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room "socket" of a playback: instead of a connection it receives the recorded messages the
 * SAEngine replays, parses each into the model registered for its message type and hands it to
 * that type's listener (one per type).
 */
public class LPMockWSServer implements BaseServer {

    public interface OnResponseModelListener<T> {
        void onResponseModel(T response);
    }

    private static class Registration<T> {
        final Class<T> clazz;
        final OnResponseModelListener<T> listener;

        Registration(Class<T> clazz, OnResponseModelListener<T> listener) {
            this.clazz = clazz;
            this.listener = listener;
        }

        void deliver(String json) {
            T model = LPJsonUtils.parseString(json, clazz);
            if (model != null) {
                listener.onResponseModel(model);
            }
        }
    }

    private final Map<String, Registration<?>> registrations = new ConcurrentHashMap<>();
    private SAEngine engine;

    public LPMockWSServer(SAEngine engine) {
        this.engine = engine;
        if (engine != null) {
            engine.setSignalReceiver(this::onMessage);
        }
    }

    public <T> void registerResponseListenerAndModel(Class<T> clazz, OnResponseModelListener<T> listener, String responseKey) {
        registrations.put(responseKey, new Registration<>(clazz, listener));
    }

    public void unregisterResponseListener(String responseKey) {
        registrations.remove(responseKey);
    }

    /**
     * One message of type messageType (its JSON text) arrives.
     */
    protected void onMessage(String messageType, String json) {
        Registration<?> registration = registrations.get(messageType);
        if (registration != null) {
            registration.deliver(json);
        }
    }

    @Override
    public void release() {
        registrations.clear();
        if (engine != null) {
            engine.setSignalReceiver(null);
            engine = null;
        }
    }
}
