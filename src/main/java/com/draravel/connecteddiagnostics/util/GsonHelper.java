/*
 * Builds a Gson instance whose Date handling goes through custom adapters, and offers a fromJson
 * that logs syntax errors instead of throwing them. Each create call makes a fresh helper with its
 * own Gson. Dates are written as epoch-millisecond numbers. They are read by parsing their string
 * form with the default locale's date format.
 */
package com.draravel.connecteddiagnostics.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Wraps a Gson instance configured with Date adapters.
 */
public class GsonHelper {

    private Gson gson;

    /**
     * Instance field initializers run before this constructor body, so both adapters are already
     * non-null when they are registered.
     */
    private GsonHelper() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, dateSerializer);
        gsonBuilder.registerTypeAdapter(Date.class, dateDeserializer);
        gson = gsonBuilder.create();
    }

    public static GsonHelper create() {
        return new GsonHelper();
    }

    private JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>() {

        @Override
        public JsonElement serialize(final Date date, final Type type,
                                            final JsonSerializationContext jsonSerializationContext) {
            // Writes the Date as its epoch milliseconds, a JSON number.
            return date == null ? null : new JsonPrimitive(date.getTime());
        }

    };

    private JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {

        @Override
        public Date deserialize(final JsonElement jsonElement, final Type type,
                                              final JsonDeserializationContext jsonDeserializationContext) {

            Date date = null;
            if (jsonElement != null) {

                // Default-locale medium date style; text that doesn't match leaves date null
                // instead of raising an error.
                DateFormat df = DateFormat.getDateInstance();
                try {
                    date = df.parse(jsonElement.getAsString());
                } catch (ParseException e) {
                    // just return null
                }
            }
            return date;
        }
    };


    /**
     * If JsonSyntaxException is thrown, the message is logged and null returned, so callers must handle null.
     */
    public Object fromJson(String json, Class<?> classOfT) {
        // Only JsonSyntaxException is caught, so other exceptions from Gson still propagate;
        // callers cast the returned Object to classOfT.
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
            return null;
        }
    }
}
