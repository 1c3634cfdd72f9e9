/*
 * JSONObject subclass whose string and array getters map JSONObject.NULL and the text "null" to
 * Java null. The constructors only delegate to JSONObject.
 */
package com.ralsadex.account.sdk.util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSONObject that treats the literal "null" and JSONObject.NULL as null.
 */
public class SafeJsonObject extends JSONObject {

    public SafeJsonObject() {
        super();
    }

    public SafeJsonObject(Map copyFrom) {
        super(copyFrom);
    }

    public SafeJsonObject(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public SafeJsonObject(String json) throws JSONException {
        super(json);
    }

    public SafeJsonObject(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    @Override
    public String getString(String name) throws JSONException {
        String value = super.getString(name);
        // The superclass renders a stored JSONObject.NULL as "null", so this test catches it along
        // with a literal "null" string.
        return value == null || value.equals("null") ? null : value;
    }

    @Override
    public String optString(String name, String fallback) {
        String value = super.optString(name, fallback);
        // A fallback of "null" is also returned as null.
        return value == null || value.equals("null") ? null : value;
    }

    public JSONArray optJSONArray(String name) {
        Object o = opt(name);
        // Returns null for a missing name, JSONObject.NULL or any non-array value.
        return o == JSONObject.NULL ? null : o instanceof JSONArray ? (JSONArray) o : null;
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        // get throws JSONException for a missing name, so only an explicit null value yields null.
        // Other non-array values still throw from the superclass.
        return get(name) == JSONObject.NULL ? null : super.getJSONArray(name);
    }
}
