/*
 * Handles a tooltip event and, for items whose registry namespace is energyfield only, keeps the
 * first line matching one of three mod-title strings and removes every later match. All reflective
 * failures are caught as RuntimeException and passed to TechAccess.report.
 */
package com.lanlanex.mod.tech;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class TooltipCleanup {

    private TooltipCleanup() {
    }

    public static void gather(Object event) {
        try {
            Object stack = TechAccess.call(event, "getItemStack");
            Object item = TechAccess.call(stack, "getItem");
            Object registry = TechAccess.constant("net.minecraft.core.registries.BuiltInRegistries", "ITEM");
            Object key = TechAccess.call(registry, "getKey", item);
            if (!"energyfield".equals(TechAccess.call(key, "getNamespace"))) {
                return;
            }
            List<?> elements = (List<?>) TechAccess.call(event, "getTooltipElements");
            boolean firstTitle = false;
            Iterator<?> iterator = elements.iterator();
            while (iterator.hasNext()) {
                Object left = TechAccess.call(iterator.next(), "left");
                // Elements whose left side is empty are skipped, so non-text entries never match.
                if (!((Optional<?>) left).isPresent()) {
                    continue;
                }
                // Normalising strips section-sign formatting codes, trims, collapses whitespace
                // and lowercases. For example, "§9Oblecat  Field Systems " becomes "oblecat field
                // systems".
                String text = String.valueOf(TechAccess.call(((Optional<?>) left).get(), "getString"))
                        .replaceAll("§.", "").strip().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
                if (text.equals("oblecat field systems") || text.equals("силовые поля oblecat")
                        || text.equals("energyfield")) {
                    // Removal goes through the iterator, so the list can be changed safely during
                    // the loop.
                    if (firstTitle) {
                        iterator.remove();
                    } else {
                        firstTitle = true;
                    }
                }
            }
        } catch (RuntimeException failure) {
            TechAccess.report("tooltip cleanup", failure);
        }
    }
}
