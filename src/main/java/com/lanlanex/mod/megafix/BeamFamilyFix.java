/*
 * Removes from BeamManager.TRACKED every beam whose key, as text, equals the family or starts with
 * the family followed by ":". It also discards each removed beam's entity unless that entity is
 * already removed.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayList;
import java.util.Map;

public final class BeamFamilyFix {
    private BeamFamilyFix() {}

    public static void clear(String family) {
        if (family == null) return;
        try {
            Object map = R.field(R.c("com.lanlanex.mod.effect.BeamManager"), "TRACKED");
            if (!(map instanceof Map<?, ?> tracked)) return;
            String prefix = family + ":";
            // Iterates over a copy of the keys, so removing entries does not disturb the
            // iteration.
            for (Object key : new ArrayList<>(tracked.keySet())) {
                String text = String.valueOf(key);
                // For family "a", the keys "a" and "a:1" match, but "ab" does not.
                if (!text.equals(family) && !text.startsWith(prefix)) continue;
                Object beam = tracked.remove(key);
                if (beam == null) continue;
                Object entity = R.call(beam, "entity");
                if (entity != null && !R.b(entity, "isRemoved")) R.callVoid(entity, "discard");
            }
        } catch (Throwable ignored) {
        }
    }
}
