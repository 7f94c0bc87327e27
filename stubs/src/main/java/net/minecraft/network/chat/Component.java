// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.Component (not the real game): chat text kept as literal text or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The literal text or the translation key (there is no lang file), followed by the appended parts. */
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
