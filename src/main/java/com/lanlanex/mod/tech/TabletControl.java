/*
 * Handles the tablet on both the client and the server. Menus are created with their slot lists
 * emptied, so a TabletMenu with no slots marks a tablet session. Player-list requests from such a
 * session are rate limited per player and answered with the living, non-spectator players in the
 * same level, sorted by name. Other requests go to the packet's ofs$old$handle. launch validates
 * an orbital strike target and spends 10,000 tablet energy, then plays the beam, the sound and a
 * block-breaking explosion.
 */
package com.lanlanex.mod.tech;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TabletControl {
    private static final String GAME = "com.lanlanex.mod.megafix.FinalGameplayFix";
    private static final String NET = "com.lanlanex.mod.network.";
    private TabletControl() {}

    /**
     * Clearing all three slot lists leaves the menu without inventory slots. tabletMenu relies on
     * this empty slots list to recognise menus built here.
     */
    public static void detachInventory(Object menu) {
        for (String name : new String[]{"slots", "lastSlots", "remoteSlots"}) {
            ((List<?>) TechAccess.field(menu, name)).clear();
        }
    }

    public static Object createMenu(Object type, int id, Object inventory, Object holder) {
        // Builds the menu through the type's ofs$old$createMenu, then strips its slots before
        // returning it.
        Object menu = TechAccess.call(type, "ofs$old$createMenu", id, inventory, holder);
        detachInventory(menu);
        return menu;
    }

    private static boolean tabletMenu(Object player) {
        Object menu = TechAccess.field(player, "containerMenu");
        return TechAccess.type("com.lanlanex.mod.gui.TabletMenu").isInstance(menu)
            && ((List<?>) TechAccess.field(menu, "slots")).isEmpty();
    }

    public static Object emptyPayloads() {
        return Array.newInstance(TechAccess.type("net.minecraft.network.protocol.common.custom.CustomPacketPayload"), 0);
    }

    public static void send(Object packet) {
        TechAccess.call(TechAccess.type("net.neoforged.neoforge.network.PacketDistributor"), "sendToServer",
            packet, emptyPayloads());
    }

    /**
     * Holds each player's last answered request time. Weak keys let an entry go once its player
     * object is no longer referenced.
     */
    private static final Map<Object, Long> LAST_REQUEST = new WeakHashMap<>();

    public static void requestPlayers(Object packet, Object context) {
        // The whole reply is deferred through the context's enqueueWork rather than built inline.
        TechAccess.call(context, "enqueueWork", (Runnable)() -> {
            Object player = TechAccess.call(context, "player");
            if (!tabletMenu(player)) { TechAccess.call(packet, "ofs$old$handle", context); return; }
            Object level = TechAccess.call(player, "level");
            long now = TechAccess.time(level);
            Long last = LAST_REQUEST.get(player);
            // Requests less than 5 apart are dropped: with last 100, now 103 is ignored and now
            // 105 is answered. A time earlier than last is not throttled.
            if (last != null && now >= last && now - last < 5L) return;
            LAST_REQUEST.put(player, now);
            @SuppressWarnings("unchecked") List<Object> players = new ArrayList<>();
            for (Object value : (Iterable<Object>) TechAccess.call(TechAccess.call(TechAccess.field(player, "server"), "getPlayerList"), "getPlayers")) {
                // Only players whose level is the very same object as the requester's are listed.
                if (TechAccess.call(value, "level") == level && TechAccess.yes(TechAccess.call(value, "isAlive"))
                    && !TechAccess.yes(TechAccess.call(value, "isSpectator"))) {
                    players.add(TechAccess.make(NET + "PacketPlayerList$PlayerData",
                        TechAccess.call(TechAccess.call(value, "getName"), "getString"),
                        number(value, "getX"), number(value, "getY"), number(value, "getZ")));
                }
            }
            // Sorted by name without regard to case, so "alex" comes before "Bob".
            players.sort(Comparator.comparing(entry -> String.valueOf(TechAccess.call(entry, "name")),
                String.CASE_INSENSITIVE_ORDER));
            TechAccess.call(TechAccess.type("net.neoforged.neoforge.network.PacketDistributor"), "sendToPlayer",
                player, TechAccess.make(NET + "PacketPlayerList", players), emptyPayloads());
        });
    }

    private static double number(Object value, String method) {
        return ((Number)TechAccess.call(value, method)).doubleValue();
    }

    /**
     * Rejects NaN, infinities and anything beyond 29,999,984 on either axis. It then asks the
     * world border whether the floored column, taken at minimum build height, lies inside it.
     */
    public static boolean validCoordinates(Object level, double x, double z) {
        if (!Double.isFinite(x) || !Double.isFinite(z)
            || Math.abs(x) > 29_999_984.0D || Math.abs(z) > 29_999_984.0D) return false;
        Object border = TechAccess.call(level, "getWorldBorder");
        // Flooring maps a coordinate to the block it lies in: -0.5 becomes block -1, not 0.
        Object pos = TechAccess.make("net.minecraft.core.BlockPos", (int)Math.floor(x),
            TechAccess.integer(TechAccess.call(level, "getMinBuildHeight")), (int)Math.floor(z));
        return TechAccess.yes(TechAccess.call(border, "isWithinBounds", pos));
    }

    private static void message(Object player, String key, Object... args) {
        TechAccess.call(player, "displayClientMessage", TechLanguage.translated("message.energyfield.tablet." + key, args), true);
    }

    public static void launch(Object packet, Object context) {
        Object player = TechAccess.call(context, "player");
        try {
            Object level = TechAccess.call(player, "level");
            // A strike fires only in a server level for a living, non-spectator player; otherwise
            // it returns silently.
            if (!TechAccess.type("net.minecraft.server.level.ServerLevel").isInstance(level)
                || !TechAccess.yes(TechAccess.call(player, "isAlive")) || TechAccess.yes(TechAccess.call(player, "isSpectator"))) return;
            double x = number(packet, "x");
            double z = number(packet, "z");
            int color = TechAccess.integer(TechAccess.call(packet, "colorIdx"));
            // colorIdx must be a BeamPalette index from 0 to COUNT-1, and an out-of-range colour
            // reports the same invalid message as bad coordinates.
            if (color < 0 || color >= BeamPalette.COUNT || !validCoordinates(level, x, z)) { message(player, "invalid"); return; }
            if (TechAccess.yes(TechAccess.call(TechAccess.type(GAME), "suppressed", player))) { message(player, "suppressed"); return; }
            Object tablet = TechAccess.call(TechAccess.type(GAME), "findItem", player, "energy_tablet");
            // The strike costs 10,000 tablet energy. A missing tablet or a failed consume stops
            // before anything fires.
            if (tablet == null || !TechAccess.yes(TechAccess.call(TechAccess.type(GAME), "consume", tablet, 10_000))) {
                message(player, "empty"); return;
            }
            int top = TechAccess.integer(TechAccess.call(TechAccess.type(GAME), "findTopFullBlockY", level,
                (int)Math.floor(x), (int)Math.floor(z), TechAccess.integer(TechAccess.call(level, "getMinBuildHeight")),
                TechAccess.integer(TechAccess.call(level, "getMaxBuildHeight")) - 1));
            // The strike point is one block above the topmost full block found between minimum
            // build height and maximum build height minus one.
            double y = top + 1.0D;
            BeamVisuals.orbital(level, new BeamMath.V(x, y, z), color);
            Object explodeSound = TechAccess.call(
                TechAccess.constant("net.minecraft.sounds.SoundEvents", "GENERIC_EXPLODE"), "value");
            TechAccess.call(level, "playSound", null, x, y, z, explodeSound,
                TechAccess.constant("net.minecraft.sounds.SoundSource", "PLAYERS"), 1F, 1F);
            // The explosion has power 4, starts fires and uses BLOCK interaction, centred on the
            // strike point.
            TechAccess.call(level, "explode", null, x, y, z, 4F, true,
                TechAccess.constant("net.minecraft.world.level.Level$ExplosionInteraction", "BLOCK"));
            // Reports the tablet energy left after the 10,000 was consumed.
            message(player, "fired", TechAccess.integer(TechAccess.call(TechAccess.type(GAME), "getEnergy", tablet)));
        } catch (RuntimeException exception) {
            // Any runtime failure is logged under this label and the player is sent the failed
            // message.
            TechAccess.report("tablet orbital strike", exception);
            message(player, "failed");
        }
    }
}
