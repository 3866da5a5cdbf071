/*
 * Holds an ordered list of untyped JSON values, which are added and removed by equality, read by
 * 1-based position, or copied out as typed lists.
 */
package net.lanlelio.utilities.json;

import java.util.ArrayList;
import java.util.List;

public class JsonArray {
    /**
     * Elements may be of mixed types, but each typed getter below assumes every element has its
     * type.
     */
    private List<Object> data = new ArrayList<>();

    public void addValue(final Object value) {
        this.data.add(value);
    }

    public void removeValue(final Object value) {
        // Removes only the first element equal to value; an absent value leaves the list
        // unchanged.
        this.data.remove(value);
    }

    public Object get(final Integer position) {
        // Positions count from 1, so get(1) returns the first element, and any position above the
        // size returns null instead of throwing.
        if (this.data.size() >= position) return this.data.get(position-1);
        else return null;
    }

    public List<String> getStrings() {
        final List<String> tlist = new ArrayList<>();
        // Each element is cast, so a single element of another type throws ClassCastException; a
        // null element is added as null, and the same holds for the other typed getters.
        this.data.forEach(item -> tlist.add((String) item));
        return tlist;
    }

    public List<Integer> getIntegers() {
        final List<Integer> tlist = new ArrayList<>();
        this.data.forEach(item -> tlist.add((Integer) item));
        return tlist;
    }

    public List<Long> getLongs() {
        final List<Long> tlist = new ArrayList<>();
        this.data.forEach(item -> tlist.add((Long) item));
        return tlist;
    }

    public List<Boolean> getBooleans() {
        final List<Boolean> tlist = new ArrayList<>();
        this.data.forEach(item -> tlist.add((Boolean) item));
        return tlist;
    }

    public List<JsonObject> getObjects() {
        final List<JsonObject> tlist = new ArrayList<>();
        this.data.forEach(item -> tlist.add((JsonObject) item));
        return tlist;
    }

    public List<JsonArray> getArrays() {
        final List<JsonArray> tlist = new ArrayList<>();
        this.data.forEach(item -> tlist.add((JsonArray) item));
        return tlist;
    }

    /**
     * Returns the backing list itself, so changes made through it alter this array.
     */
    public List<Object> get() {
        return this.data;
    }
}
