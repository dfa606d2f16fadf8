/*
 * Pairs a Gson JsonObject with a cache flag and customises Java serialization around it:
 * writeObject and readObject must read and write in the same order, first isCache and then the
 * JSON text.
 */
package com.zenberix.pbvm.models;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

public class PBJsonModel extends BaseDataModel implements Serializable {
    public JsonObject data;

    public boolean isCache;

    /**
     * JsonObject is not Serializable: the default form holds isCache alone, and data follows as
     * its JSON text.
     */
    private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("isCache", boolean.class)};

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Writes the JSON text or null; for data {"a":1}, the string {"a":1} is written.
        out.writeObject(data == null ? null : data.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        // A null string restores null data; otherwise the text must parse to a JSON object, or
        // getAsJsonObject throws IllegalStateException.
        data = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }
}
