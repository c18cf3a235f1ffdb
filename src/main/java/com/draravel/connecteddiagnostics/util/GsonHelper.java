package com.draravel.connecteddiagnostics.util;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.q;
import com.google.a.r;
import com.google.a.s;
import com.google.a.t;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Wraps a Gson instance configured with Date adapters.
 */
public class GsonHelper {

    private com.google.a.f gson;

    /**
     * The adapter fields declared below are already assigned here, because field initializers run
     * before the constructor body.
     */
    private GsonHelper() {
        com.google.a.g gsonBuilder = new com.google.a.g();
        gsonBuilder.a(Date.class, dateSerializer);
        gsonBuilder.a(Date.class, dateDeserializer);
        gson = gsonBuilder.a();
    }

    /**
     * Builds a new instance on every call; nothing is cached.
     */
    public static GsonHelper create() {
        return new GsonHelper();
    }

    private s<Date> dateSerializer = new s<Date>() {

        @Override
        public l a(final Date date, final Type type,
                                            final r jsonSerializationContext) {
            // A null date writes null. Otherwise it writes date.getTime() in epoch milliseconds.
            return date == null ? null : new q(date.getTime());
        }

    };

    private k<Date> dateDeserializer = new k<Date>() {

        @Override
        public Date b(final l jsonElement, final Type type,
                                              final j jsonDeserializationContext) {

            Date date = null;
            if (jsonElement != null) {

                // Parses with the default-locale date style, so accepted text depends on the
                // device locale. A parse failure yields null instead of an exception.
                DateFormat df = DateFormat.getDateInstance();
                try {
                    date = df.parse(jsonElement.b());
                } catch (ParseException e) {
                    // just return null
                }
            }
            return date;
        }
    };


    /**
     * If t is thrown, the message is logged and null returned, so callers must handle null.
     */
    public Object fromJson(String json, Class<?> classOfT) {
        try {
            return gson.a(json, classOfT);
        } catch (t e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
            return null;
        }
    }
}
