/*
 * Links lasers to force field sections. laserContact feeds an Exposure with the section under the
 * beam each tick and, when it fires, damages that section up to its next stress stage unless the
 * section is broken. Also maps the lit property to light 15 or 0, and gives every cloak state an
 * invisible render shape.
 */
package com.lanlanex.mod.tech;

import java.util.Map;
import java.util.Objects;

public final class FieldSystems {
    private static final String MANAGER = "com.lanlanex.mod.feature.SectionalFieldManager";
    private static final String PROPERTIES = "net.minecraft.world.level.block.state.properties.BlockStateProperties";
    private FieldSystems() { }

    /** Counts consecutive ticks of contact with one field section; fires once every 100 ticks. */
    public static final class Exposure {
        private Object section;
        private long last = Long.MIN_VALUE;
        private int ticks;
        public boolean contact(Object section, long time) {
            if (section == null) {
                this.section = null;
                ticks = 0;
                last = time;
                return false;
            }
            // A repeat call in the same tick on the same section is ignored, so that tick counts
            // only once.
            if (Objects.equals(this.section, section) && last == time) return false;
            // A different section, or any skipped tick, restarts the count from zero.
            if (!Objects.equals(this.section, section) || time != last + 1L) ticks = 0;
            this.section = section;
            last = time;
            if (++ticks < 100) return false;
            ticks = 0;
            return true;
        }
    }

    /**
     * Returns the damage needed to reach the next multiple of 240, or 2000 once stress is at 1680
     * or more, and 0 at 2000 or more. For example, stress 500 gives 720-500=220 and stress 1700
     * gives 300. Negative stress counts as 0 and gives 240.
     */
    public static int nextStageDamage(int stress) {
        if (stress >= 2000) return 0;
        int clamped = Math.max(0, stress);
        int next = clamped >= 1680 ? 2000 : (clamped / 240 + 1) * 240;
        return next - clamped;
    }

    public static void laserContact(Exposure exposure, Object level, Object position, Object state, long time) {
        if (state != null && TechAccess.yes(TechAccess.call(TechAccess.type("com.lanlanex.mod.block.ModBlocks"),
                "isAnyForceField", TechAccess.call(state, "getBlock")))) {
            Class<?> fields = TechAccess.type(MANAGER);
            Object key = TechAccess.call(fields, "sectionKey", level, position);
            if (!exposure.contact(key, time)) return;
            Object data = ((Map<?, ?>) TechAccess.field(fields, "SECTIONS")).get(key);
            int stress = data == null ? 0 : TechAccess.integer(TechAccess.call(data, "stress"));
            // A section whose brokenUntil is later than now takes no damage, and this contact's
            // count is still lost because the exposure has already fired and reset.
            if (data != null && ((Number) TechAccess.call(data, "brokenUntil")).longValue() > time) return;
            int damage = nextStageDamage(stress);
            if (damage > 0) TechAccess.call(fields, "damageAt", level, position, damage);
        } else exposure.contact(null, time);
    }

    public static int light(Object state) {
        return TechAccess.yes(TechAccess.call(state, "getValue",
                TechAccess.constant(PROPERTIES, "LIT"))) ? 15 : 0;
    }

    /**
     * The state is ignored, and every state renders invisible.
     */
    public static Object cloakRenderShape(Object state) {
        return TechAccess.constant("net.minecraft.world.level.block.RenderShape", "INVISIBLE");
    }
}
