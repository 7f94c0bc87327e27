/*
 * Opens a shared TabletMenu on the server for machine blocks and items, and each menu is
 * identified by a context string. openBlock builds the string as ef:kind:x:y:z and adds the
 * current mode for relays and transformers. openMenu wraps the string in a runtime MenuProvider
 * proxy whose createMenu binds the new menu through TechMenuHooks. openPortal and useEMP handle
 * held items and return an InteractionResultHolder.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class MegaFixHooks {
    private MegaFixHooks() {}

    public static Object openCharger(Object level, Object pos, Object player) {
        return openBlock(level, pos, player, "charger");
    }

    public static Object openHologram(Object level, Object pos, Object player) {
        return openBlock(level, pos, player, "hologram");
    }

    public static Object openBlock(Object level, Object pos, Object player, String kind) {
        // Both sides return success, but only the server opens the menu.
        if (!isClient(level)) {
            String context = context(kind, pos);
            // For example, a relay at 1,64,-3 gets ef:relay:1:64:-3, then a colon and its mode.
            if (kind.equals("relay")) context += ":" + EnergyGridFix.relayMode(level, pos);
            else if (kind.equals("transformer")) context += ":" + EnergyGridFix.transformerMode(level, pos);
            openMenu(player, context, level, pos);
        }
        return success();
    }

    public static Object openPortal(Object level, Object player, Object hand) {
        Object stack = R.call(player, "getItemInHand", hand);
        // The portal menu has no block, so its position is null.
        if (!isClient(level)) openMenu(player, "ef:portal", level, null);
        // sidedSuccess receives the client flag. If it yields null, a holder is built from
        // success() and the stack.
        Object result = R.call(R.c("net.minecraft.world.InteractionResultHolder"), "sidedSuccess", stack, isClient(level));
        return result != null ? result : R.construct("net.minecraft.world.InteractionResultHolder", success(), stack);
    }

    public static Object useEMP(Object level, Object player, Object hand) {
        Object stack = R.call(player, "getItemInHand", hand);
        if (!isClient(level)) {
            // View distance defaults to 10 chunks and never goes below 2. Multiplying by 16 turns
            // chunks into blocks, so a view distance of 12 covers 192 blocks.
            int view = 10;
            Object server = R.call(level, "getServer");
            Object list = server == null ? null : R.call(server, "getPlayerList");
            Object distance = list == null ? null : R.call(list, "getViewDistance");
            if (distance instanceof Number n) view = Math.max(2, n.intValue());
            double range = view * 16.0;
            int affected = EMPFix.fire(level, player, range, view);
            // The pulse centre is the player's block position, floored from the exact coordinates.
            Object center = R.construct("net.minecraft.core.BlockPos", (int) Math.floor(R.d(player, "getX")), (int) Math.floor(R.d(player, "getY")), (int) Math.floor(R.d(player, "getZ")));
            R.callVoid(R.c("com.lanlanex.mod.feature.EMPManager"), "pulse", level, center, range, 240);
            R.msg(player, "" + (int) range + "" + affected + "", false);
            // One EMP item is used up per use, in any game mode.
            R.callVoid(stack, "shrink", 1);
        }
        Object result = R.call(R.c("net.minecraft.world.InteractionResultHolder"), "sidedSuccess", stack, isClient(level));
        return result != null ? result : R.construct("net.minecraft.world.InteractionResultHolder", success(), stack);
    }

    public static void openMenu(Object player, String context, Object level, Object pos) {
        try {
            Class<?> providerType = R.c("net.minecraft.world.MenuProvider");
            // equals and hashCode use the proxy's identity, and toString shows the context.
            Object provider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType}, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("toString")) return "EnergyFieldMachineMenu[" + context + "]";
                if (name.equals("hashCode")) return System.identityHashCode(proxy);
                if (name.equals("equals")) return args != null && args.length == 1 && proxy == args[0];
                if (name.equals("getDisplayName")) return R.component(context);
                if (name.equals("createMenu")) {
                    // createMenu's first two arguments are the container id and the player
                    // inventory. The context, level, position and player come from the enclosing
                    // call.
                    Object menu = R.construct("com.lanlanex.mod.gui.TabletMenu", args[0], args[1]);
                    TechMenuHooks.bind(menu, context, level, pos, player);
                    return menu;
                }
                // Any other interface method returns null.
                return null;
            });
            // The loop prefers a public single-argument openMenu that accepts MenuProvider, so
            // overloads with extra parameters are skipped.
            for (Method method : player.getClass().getMethods()) {
                if (method.getName().equals("openMenu") && method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(providerType)) {
                    method.invoke(player, provider);
                    return;
                }
            }
            R.callVoid(player, "openMenu", provider);
        } catch (Throwable t) {
            // On failure only the exception's simple class name reaches the player, and nothing is
            // rethrown.
            R.msg(player, "" + t.getClass().getSimpleName() + "", true);
        }
    }

    static String context(String kind, Object pos) {
        return "ef:" + kind + ":" + R.i(pos, "getX") + ":" + R.i(pos, "getY") + ":" + R.i(pos, "getZ");
    }

    static Object success() {
        // Falls back to CONSUME when there is no SUCCESS constant.
        Object success = R.statField("net.minecraft.world.InteractionResult", "SUCCESS");
        return success != null ? success : R.statField("net.minecraft.world.InteractionResult", "CONSUME");
    }

    static boolean isClient(Object level) {
        // Reads the isClientSide field first. The same-named method is used only when the field
        // yields no Boolean.
        Object field = R.field(level, "isClientSide");
        return field instanceof Boolean b ? b : R.b(level, "isClientSide");
    }
}
