/*
 * Stand-in for the analytics SDK's hit builders (com.google.android.gms.b.f), which cannot be had here.
 * Own code: each builder collects its values into the map the tracker sends.
 */
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** Event hit: category, action, label, value. */
    public static class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("hitType", "event");
        }

        public a b(String category) {
            hit.put("category", category);
            return this;
        }

        public a a(String action) {
            hit.put("action", action);
            return this;
        }

        public a a(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public a c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** Exception hit: description, fatal. */
    public static class b {
        private final Map<String, String> hit = new HashMap<>();

        public b() {
            hit.put("hitType", "exception");
        }

        public b a(String description) {
            hit.put("description", description);
            return this;
        }

        public b a(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** Screen view hit, with custom dimensions. */
    public static class d {
        private final Map<String, String> hit = new HashMap<>();

        public d() {
            hit.put("hitType", "screenview");
        }

        public d a(int index, String dimension) {
            hit.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** Timing hit: category, value, variable, label. */
    public static class e {
        private final Map<String, String> hit = new HashMap<>();

        public e() {
            hit.put("hitType", "timing");
        }

        public e b(String category) {
            hit.put("category", category);
            return this;
        }

        public e a(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public e a(String variable) {
            hit.put("variable", variable);
            return this;
        }

        public e c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
