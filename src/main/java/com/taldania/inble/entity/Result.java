/*
 * Holds a reply of code, message and optional data and prints it as a JSON object; the
 * two-argument constructor leaves data null, which prints as an empty string.
 */
package com.taldania.inble.entity;

import static org.json.JSONObject.quote;

public class Result {
    public final int code;
    public final String message;
    public final String data;

    public Result(int code, String message) {
        this(code, message, null);
    }

    public Result(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + ",\"data\":" + quote(data) + "}";
    }
}
