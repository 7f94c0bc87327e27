/*
 * Typed wrappers that cast TechLanguage's literal and translated results to MutableComponent. The
 * key-only translatable passes an empty argument array.
 */
package com.lanlanex.mod.tech;

import net.minecraft.network.chat.MutableComponent;

public final class LocalizedComponents {
    public static MutableComponent literal(String text) {
        return (MutableComponent) TechLanguage.component(text);
    }

    public static MutableComponent translatable(String key, Object[] arguments) {
        return (MutableComponent) TechLanguage.translated(key, arguments);
    }

    public static MutableComponent translatable(String key) {
        return (MutableComponent) TechLanguage.translated(key, new Object[0]);
    }
}
