/*
 * Converts strings carrying private-use marker characters into nested chat components, resolving
 * each marker as a translation key under PREFIX with its arguments, via reflective calls on
 * Component through TechAccess. component scans a message, appends plain runs as literal
 * components and hands each marker to translated; translated in turn sends any marker-bearing
 * string argument back through component, so the two recurse for nested markers.
 */
package com.lanlanex.mod.tech;

import java.util.ArrayList;
import java.util.List;

public final class TechLanguage {

    /**
     * Private-use code points, so ordinary text does not contain them by accident.
     */
    private static final char START = '\uE000';
    private static final char SEP = '\uE001';
    private static final char END = '\uE002';
    private static final String PREFIX = "text.energyfield.";

    private TechLanguage() {
    }

    private static Object literal(String text) {
        return TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "literal", text);
    }

    public static Object translated(String key, Object... args) {
        // Arguments are replaced in a copy, so the caller's varargs array keeps its strings.
        Object[] call = args.clone();
        for (int i = 0; i < call.length; i++) {
            Object value = call[i];
            if (value instanceof String string && string.indexOf(START) >= 0) {
                call[i] = component(string);
            }
        }
        return TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "translatable", key, call);
    }

    // Markers look like START key SEP arg SEP arg ... END and may nest; keys are prefixed with PREFIX.
    public static Object component(String message) {
        // Null becomes an empty literal; text without START stays a single literal.
        if (message == null || message.indexOf(START) < 0) {
            return literal(message == null ? "" : message);
        }
        // An empty literal acts as the parent that every piece is appended to, in source order.
        Object result = literal("");
        int pos = 0;
        while (pos < message.length()) {
            int token = message.indexOf(START, pos);
            if (token < 0) {
                TechAccess.call(result, "append", literal(message.substring(pos)));
                break;
            }
            if (token > pos) {
                TechAccess.call(result, "append", literal(message.substring(pos, token)));
            }
            int cursor = token + 1;
            // Depth counts nested START/END pairs, so SEP and END inside an inner marker do not
            // split or close the outer one.
            int depth = 1;
            int start = cursor;
            List<String> parts = new ArrayList<>();
            while (cursor < message.length()) {
                char character = message.charAt(cursor);
                if (character == START) {
                    depth++;
                } else if (character == END) {
                    depth--;
                    if (depth == 0) {
                        parts.add(message.substring(start, cursor));
                        break;
                    }
                } else if (character == SEP && depth == 1) {
                    parts.add(message.substring(start, cursor));
                    start = cursor + 1;
                }
                cursor++;
            }
            // An unterminated marker ends parsing, and everything from its START onward is
            // appended as raw literal text.
            if (depth != 0) {
                TechAccess.call(result, "append", literal(message.substring(token)));
                break;
            }
            // The first part is the key. For example, START "a" SEP "x" END yields key PREFIX +
            // "a" with the single argument "x"; START END yields key PREFIX with no arguments.
            String key = PREFIX + parts.get(0);
            Object[] args = new Object[parts.size() - 1];
            for (int i = 1; i < parts.size(); i++) {
                args[i - 1] = parts.get(i).indexOf(START) >= 0 ? component(parts.get(i)) : parts.get(i);
            }
            TechAccess.call(result, "append", translated(key, args));
            // Resume just past the closing END.
            pos = cursor + 1;
        }
        return result;
    }
}
