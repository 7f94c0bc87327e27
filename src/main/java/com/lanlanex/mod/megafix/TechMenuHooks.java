/*
 * Backs machine menus with a four-slot SimpleContainer and keeps per-menu context in weak maps
 * keyed by the menu. init must run first to build the container and slots; bind then records the
 * block context and loads the container from the block's item-display storage. tick and removed
 * dispatch on the context prefix (charger, coal, capacitor, other). For charger and capacitor they
 * sanitize the slots, push them into display entities and, on tick, read the entities back.
 * Invalid or surplus items go back to the player, and button ids carry coordinate and text input
 * for portal and hologram actions.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TechMenuHooks {
  private static final int MACHINE_SLOTS = 4;

  /**
   * Weak keys let entries vanish once a menu is unreachable. Iterating these synchronized maps
   * requires holding the map's lock, as reloadFuel and isOpen do.
   */
  private static final Map<Object, Object> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());
  private static final Map<Object, Ctx> CTX = Collections.synchronizedMap(new WeakHashMap<>());
  private static final Map<Object, Input> INPUT = Collections.synchronizedMap(new WeakHashMap<>());

  private TechMenuHooks() {}

  /**
   * Menu slot order: 0-3 machine, 4-30 main inventory, 31-39 hotbar. Example: row 1, col 2 maps
   * inventory index 2+9+9=20 to (44,120). A failure partway leaves the menu with fewer slots.
   */
  public static void init(Object menu, Object inventory) {
    try {
      Object container = R.construct("net.minecraft.world.SimpleContainer", MACHINE_SLOTS);
      CONTAINERS.put(menu, container);
      int[] xs = new int[]{50, 104, 158, 212};
      for (int i = 0; i < MACHINE_SLOTS; i++) addSlot(menu, container, i, xs[i], 60);
      for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(menu, inventory, col + row * 9 + 9, 8 + col * 18, 102 + row * 18);
      for (int col = 0; col < 9; col++) addSlot(menu, inventory, col, 8 + col * 18, 160);
    } catch (Throwable ignored) {}
  }

  /**
   * The menu's one-argument addSlot is found and invoked reflectively. The slot is skipped if Slot
   * cannot be constructed.
   */
  private static void addSlot(Object menu, Object container, int slot, int x, int y) throws Exception {
    Object menuSlot = R.construct("net.minecraft.world.inventory.Slot", container, slot, x, y);
    if (menuSlot == null) return;
    Method add = R.method(menu.getClass(), "addSlot", 1);
    if (add != null) add.invoke(menu, menuSlot);
  }

  /**
   * Must follow init, because the loaders read CONTAINERS. A fresh Input replaces any earlier one,
   * and unknown contexts return container contents at once.
   */
  public static void bind(Object menu, String type, Object level, Object pos, Object player) {
    Ctx ctx = new Ctx(type, level, pos, player);
    CTX.put(menu, ctx);
    INPUT.put(menu, new Input());
    if (type.startsWith("ef:charger")) loadCharger(menu, ctx);
    else if (type.startsWith("ef:coal")) {
      CoalGeneratorFix.track(level, pos);
      CoalGeneratorFix.loadFuel(menu, ctx);
    }
    else if (type.startsWith("ef:capacitor")) loadCapacitor(menu, ctx);
    else returnTransient(menu, ctx);
  }

  public static Object quickMove(Object menu, Object player, int index) {
    // Shift-click désactivé : renvoie toujours une pile vide.
    return R.statField("net.minecraft.world.item.ItemStack", "EMPTY");
  }

  /**
   * Skipped once the block is orphaned, so slot contents are not pushed into storage for a removed
   * machine. For the charger, slots are pushed before charging and reloaded afterwards, so the
   * container mirrors whatever tryCharge left. ticks counts from bind.
   */
  public static void tick(Object menu) {
    Ctx ctx = CTX.get(menu);
    if (ctx == null || orphaned(ctx)) return;
    ctx.ticks++;
    if (ctx.context.startsWith("ef:charger")) {
      sanitizeCharger(menu, ctx);
      syncCharger(menu, ctx, true);
      // Tentative de charge toutes les 20 ticks.
      if (ctx.ticks % 20 == 0) invokeCharge(ctx);
      syncCharger(menu, ctx, false);
    } else if (ctx.context.startsWith("ef:coal")) {
      sanitizeCoal(menu, ctx);
      CoalGeneratorFix.syncFuel(menu, ctx);
    } else if (ctx.context.startsWith("ef:capacitor")) {
      sanitizeCapacitor(menu, ctx);
      syncCapacitor(menu, ctx, true);
      syncCapacitor(menu, ctx, false);
    } else {
      returnTransient(menu, ctx);
    }
  }

  /**
   * A last push keeps items left in the slots in the block. The map entries are removed even when
   * the context is missing or orphaned.
   */
  public static void removed(Object menu, Object player) {
    Ctx ctx = CTX.get(menu);
    if (ctx != null && !orphaned(ctx)) {
      if (ctx.context.startsWith("ef:charger")) { sanitizeCharger(menu, ctx); syncCharger(menu, ctx, true); }
      else if (ctx.context.startsWith("ef:coal")) { sanitizeCoal(menu, ctx); CoalGeneratorFix.syncFuel(menu, ctx); }
      else if (ctx.context.startsWith("ef:capacitor")) { sanitizeCapacitor(menu, ctx); syncCapacitor(menu, ctx, true); }
      else returnTransient(menu, ctx);
    }
    CTX.remove(menu); INPUT.remove(menu); CONTAINERS.remove(menu);
  }

  /**
   * Returns true when the id is consumed. Coordinates: 100000001-3 arm x, y or z, and the next id
   * in [0,60000000] stores id-30000000. For example, 100000002 then 30000064 sets y=64, and
   * 29999990 would give -10. Text: 100000004 clears and starts string mode, ids
   * 200000000-200000999 append the char id-200000000 only while in that mode, and 100000005 ends
   * it.
   */
  public static boolean button(Object menu, Object player, int id) {
    Ctx ctx = CTX.get(menu);
    if (ctx == null) return false;
    Input in = INPUT.computeIfAbsent(menu, k -> new Input());
    if (id == 100000001) { in.next = 1; return true; }
    if (id == 100000002) { in.next = 2; return true; }
    if (id == 100000003) { in.next = 3; return true; }
    if (id == 100000004) { in.text.setLength(0); in.stringMode = true; return true; }
    if (id >= 200000000 && id < 200001000 && in.stringMode) { in.text.append((char) (id - 200000000)); return true; }
    if (id == 100000005) { in.stringMode = false; return true; }
    if (id == 100000006) { PortalFix.openCoordinate(ctx.level, player, in.x, in.y, in.z); return true; }
    if (id == 100000007) { PortalFix.openPlayer(ctx.level, player, in.text.toString()); return true; }
    // Names must be 1 to 16 letters, digits or underscores; anything else is ignored, yet the id
    // still counts as consumed.
    if (id == 100000008) { if (ctx.context.startsWith("ef:hologram") && in.text.toString().matches("[A-Za-z0-9_]{1,16}")) R.callVoid(R.c("com.lanlanex.mod.feature.HologramManager"), "update", ctx.level, ctx.pos, in.text.toString()); return true; }
    if (id == 100000009) { if (ctx.context.startsWith("ef:hologram")) R.callVoid(R.c("com.lanlanex.mod.feature.HologramManager"), "toggleTactical", ctx.level, ctx.pos, player); return true; }
    if (id == 100000020 && ctx.context.startsWith("ef:relay")) { EnergyGridFix.cycleRelay(ctx.level, ctx.pos); return true; }
    if (id == 100000021 && ctx.context.startsWith("ef:transformer")) { EnergyGridFix.cycleTransformer(ctx.level, ctx.pos); return true; }
    // With nothing armed, ids in this range fall through and return false.
    if (in.next != 0 && id >= 0 && id <= 60000000) {
      int value = id - 30000000;
      if (in.next == 1) in.x = value; else if (in.next == 2) in.y = value; else in.z = value;
      in.next = 0; return true;
    }
    return false;
  }

  /** A menu opened on a block stays valid while the block is there and within the player's reach. */
  public static boolean stillValid(Object menu, Object player) { Ctx ctx = CTX.get(menu); return ctx == null || ctx.pos == null || !gone(ctx) && Boolean.TRUE.equals(R.call(player, "canInteractWithBlock", ctx.pos, 4.0D)); }
  /**
   * A null position is never gone; otherwise, an air block at the position means the block is
   * gone.
   */
  private static boolean gone(Ctx ctx) { return ctx.pos != null && R.b(R.call(ctx.level, "getBlockState", ctx.pos), "isAir"); }
  /** Charger, coal and capacitor slots show what the block keeps; once the block is gone, that was dropped with it. */
  private static boolean orphaned(Ctx ctx) { return gone(ctx) && ctx.context.matches("ef:(charger|coal|capacitor).*"); }
  /** Open coal menus at this block show the fuel left in the slot, so their next sync does not put burned fuel back. */
  static void reloadFuel(Object level, Object pos, int slot, Object stack) { synchronized (CTX) { CTX.forEach((menu, ctx) -> { if (ctx.level == level && pos.equals(ctx.pos) && ctx.context.startsWith("ef:coal")) setSlot(CONTAINERS.get(menu), slot, copy(stack)); }); } }
  public static String context(Object menu) { Ctx ctx = CTX.get(menu); return ctx == null ? "" : ctx.context; }
  /** True while a player has the menu of the block at this position open. */
  public static boolean isOpen(Object level, Object pos) { synchronized (CTX) { for (Ctx ctx : CTX.values()) if (ctx.level == level && pos.equals(ctx.pos)) return true; } return false; }
  public static Object container(Object menu) { return CONTAINERS.get(menu); }

  /**
   * Slot 0 accepts only the shield amulet and slot 1 only a battery; slots 2-3 are always emptied
   * back to the player.
   */
  private static void sanitizeCharger(Object menu, Ctx ctx) {
    Object container = CONTAINERS.get(menu); if (container == null) return;
    sanitizeSingle(container, 0, ctx, 0); sanitizeSingle(container, 1, ctx, 1); clearUnused(container, ctx, 2);
  }

  /**
   * A wrong item is returned and the slot cleared. A valid stack is trimmed to one, so 5 batteries
   * leave 1 in the slot and return 4.
   */
  private static void sanitizeSingle(Object container, int slot, Ctx ctx, int type) {
    Object stack = getSlot(container, slot); if (empty(stack)) return;
    boolean valid = type == 0 ? isShield(stack) : isBattery(stack);
    if (!valid) { giveBack(ctx, stack); setSlot(container, slot, emptyStack()); return; }
    int count = count(stack);
    if (count > 1) {
      Object rest = copy(stack); R.callVoid(rest, "setCount", count - 1); giveBack(ctx, rest);
      R.callVoid(stack, "setCount", 1); setSlot(container, slot, stack);
    }
  }

  /**
   * Slots 0-1 accept only items whose registry path is coal or charcoal, with no count limit.
   * Slots 2-3 are emptied.
   */
  private static void sanitizeCoal(Object menu, Ctx ctx) {
    Object container = CONTAINERS.get(menu); if (container == null) return;
    for (int i=0;i<2;i++) { Object s=getSlot(container,i); if(!empty(s)) { String id=R.registryPath(R.call(s,"getItem")); if(!id.equals("coal")&&!id.equals("charcoal")){giveBack(ctx,s); setSlot(container,i,emptyStack());}}}
    clearUnused(container, ctx, 2);
  }

  /**
   * All four slots accept batteries only, one per slot, with the surplus returned.
   */
  private static void sanitizeCapacitor(Object menu, Ctx ctx) {
    Object container = CONTAINERS.get(menu); if (container == null) return;
    for (int slot=0; slot<MACHINE_SLOTS; slot++) { Object stack = getSlot(container, slot); if (empty(stack)) continue;
      if (!isBattery(stack)) { giveBack(ctx, stack); setSlot(container, slot, emptyStack()); continue; }
      int count = count(stack); if (count > 1) { Object rest = copy(stack); R.callVoid(rest, "setCount", count - 1); giveBack(ctx, rest); R.callVoid(stack, "setCount", 1); setSlot(container, slot, stack); } }
  }

  private static void clearUnused(Object container, Ctx ctx, int from) {
    for (int i=from;i<MACHINE_SLOTS;i++){Object s=getSlot(container,i); if(!empty(s)){giveBack(ctx,s); setSlot(container,i,emptyStack());}}
  }

  /**
   * Non-machine contexts keep nothing; all four slots are returned.
   */
  private static void returnTransient(Object menu, Ctx ctx) {
    Object container = CONTAINERS.get(menu); if (container == null) return;
    clearUnused(container, ctx, 0);
  }

  private static boolean isShield(Object stack) {
    Object shield = R.call(R.statField("com.lanlanex.mod.block.ModBlocks", "SHIELD_AMULET"), "get");
    return Boolean.TRUE.equals(R.call(stack, "is", shield));
  }
  private static boolean isBattery(Object stack) {
    return Boolean.TRUE.equals(R.call(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"), "isBattery", stack));
  }

  /**
   * Nothing is given when there is no player. The manager receives a copy, not the slot's own
   * stack.
   */
  private static void giveBack(Ctx ctx, Object stack) {
    if (empty(stack) || ctx.player == null) return;
    Object copy = copy(stack);
    R.callVoid(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"), "giveOrDrop", ctx.level, ctx.player, copy);
  }

  /**
   * Fills slots 0 and 1 from the charger's FIELD and BATTERY display entries.
   */
  private static void loadCharger(Object menu, Ctx ctx) {
    Object container = CONTAINERS.get(menu); if (container == null || ctx.pos == null) return;
    setSlot(container,0,copyItem(findStorage(ctx,"FIELD"))); setSlot(container,1,copyItem(findStorage(ctx,"BATTERY"))); clearUnused(container,ctx,2);
  }

  /**
   * With toStorage true, the slots are written to display entities at offsets (0.34,0.92,0.50) and
   * (0.66,0.92,0.50). With it false, the slots are reloaded from those entities.
   */
  private static void syncCharger(Object menu, Ctx ctx, boolean toStorage) {
    Object container = CONTAINERS.get(menu); if (container == null || ctx.pos == null) return;
    if (toStorage) { syncStorage(ctx,"FIELD",getSlot(container,0),0.34,0.92,0.50); syncStorage(ctx,"BATTERY",getSlot(container,1),0.66,0.92,0.50); }
    else { setSlot(container,0,copyItem(findStorage(ctx,"FIELD"))); setSlot(container,1,copyItem(findStorage(ctx,"BATTERY"))); }
  }

  /**
   * Resolves the Slot enum constant by name and calls the block's private static tag(BlockPos,
   * Slot) to get the storage tag used by find. Any failure gives null, which syncStorage treats as
   * no entity.
   */
  private static Object findStorage(Ctx ctx, String slot) {
    try { Class<?> slotClass = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock$Slot"); Object slotValue = Enum.valueOf((Class) slotClass, slot);
      Method tag = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock").getDeclaredMethod("tag", R.c("net.minecraft.core.BlockPos"), slotClass); tag.setAccessible(true);
      String s = (String) tag.invoke(null, ctx.pos, slotValue); return R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "find", ctx.level, ctx.pos, s);
    } catch (Throwable ignored) { return null; }
  }

  /**
   * Same tag lookup as findStorage, but falls back to a fixed tag if reflection fails.
   */
  private static String chargerTag(Ctx ctx, String slot) {
    try { Class<?> slotClass = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock$Slot"); Object slotValue = Enum.valueOf((Class) slotClass, slot);
      Method tag = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock").getDeclaredMethod("tag", R.c("net.minecraft.core.BlockPos"), slotClass); tag.setAccessible(true);
      return (String) tag.invoke(null, ctx.pos, slotValue);
    } catch (Throwable ignored) { return "ef_charger"; }
  }

  /**
   * An empty slot discards the existing entity. Otherwise a one-item copy replaces the entity's
   * item, or a new entity is spawned with scale 0.72.
   */
  private static void syncStorage(Ctx ctx, String slot, Object stack, double ox, double oy, double oz) {
    Class<?> storage = R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"); Object existing = findStorage(ctx, slot);
    if (empty(stack)) { if (existing != null) R.callVoid(storage, "discard", existing); return; }
    Object keep = copy(stack); R.callVoid(keep, "setCount", 1);
    if (existing == null) R.call(storage, "spawn", ctx.level, ctx.pos, keep, chargerTag(ctx, slot), ox, oy, oz, 0.72F);
    else R.callVoid(storage, "setItem", existing, keep);
  }

  /**
   * Calls the block's private static tryCharge reflectively; failures are ignored.
   */
  private static void invokeCharge(Ctx ctx) {
    try { Method m = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock").getDeclaredMethod("tryCharge", R.c("net.minecraft.server.level.ServerLevel"), R.c("net.minecraft.core.BlockPos"), R.c("net.minecraft.world.entity.player.Player")); m.setAccessible(true); m.invoke(null, ctx.level, ctx.pos, ctx.player); } catch (Throwable ignored) {}
  }

  /**
   * Also registers the capacitor with the energy network on every bind.
   */
  private static void loadCapacitor(Object menu, Ctx ctx) {
    Object c=CONTAINERS.get(menu); if(c==null||ctx.pos==null) return; for(int i=0;i<MACHINE_SLOTS;i++) setSlot(c,i,copyItem(findCap(ctx,i))); R.callVoid(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"),"registerCapacitor",ctx.level,ctx.pos);
  }
  private static void syncCapacitor(Object menu, Ctx ctx, boolean toStorage) {
    Object c=CONTAINERS.get(menu); if(c==null||ctx.pos==null) return; for(int i=0;i<MACHINE_SLOTS;i++) if(toStorage) syncCapSlot(ctx,i,getSlot(c,i)); else setSlot(c,i,copyItem(findCap(ctx,i)));
  }
  private static Object findCap(Ctx ctx, int slot) { Object tag=R.call(R.c("com.lanlanex.mod.block.EnergyCapacitorBlock"),"tag",ctx.pos,slot); return R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"find",ctx.level,ctx.pos,String.valueOf(tag)); }
  /**
   * Displays form a 2x2 grid: slot%2 picks the column and slot/2 the row. Slot 0 sits at
   * (0.30,0.42) and slot 3 at (0.70,0.84). An empty slot discards its entity.
   */
  private static void syncCapSlot(Ctx ctx,int slot,Object stack){ Class<?> storage=R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"); Object existing=findCap(ctx,slot); if(empty(stack)){if(existing!=null)R.callVoid(storage,"discard",existing);return;} Object keep=copy(stack); R.callVoid(keep,"setCount",1); String tag=String.valueOf(R.call(R.c("com.lanlanex.mod.block.EnergyCapacitorBlock"),"tag",ctx.pos,slot)); double x=0.30+(slot%2)*0.40,y=0.42+(slot/2)*0.42; if(existing==null)R.call(storage,"spawn",ctx.level,ctx.pos,keep,tag,x,y,0.50,0.34F); else R.callVoid(storage,"setItem",existing,keep); }

  /**
   * Returns a copy, so the container and the display entity never share one stack.
   */
  private static Object copyItem(Object stored) { Object stack=R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"item",stored); return empty(stack)?emptyStack():copy(stack); }
  /**
   * Helpers: null counts as empty and is stored as ItemStack.EMPTY. copy falls back to the same
   * stack if copying fails, and count defaults to 1 when unreadable.
   */
  private static Object getSlot(Object c,int i){return R.call(c,"getItem",i);} private static void setSlot(Object c,int i,Object s){R.callVoid(c,"setItem",i,s==null?emptyStack():s);} private static Object emptyStack(){return R.statField("net.minecraft.world.item.ItemStack","EMPTY");} private static boolean empty(Object s){return s==null||R.b(s,"isEmpty");} private static Object copy(Object s){Object c=R.call(s,"copy"); return c==null?s:c;} private static int count(Object s){Object v=R.call(s,"getCount"); return v instanceof Number n?n.intValue():1;}

  /**
   * context, level, pos and player are fixed at bind. ticks advances only on ticks where the
   * context is not orphaned.
   */
  public static final class Ctx { public final String context; public final Object level,pos,player; int ticks; Ctx(String t,Object l,Object p,Object u){context=t;level=l;pos=p;player=u;} }
  /**
   * next is 0 when no coordinate is armed, and 1, 2 or 3 selects x, y or z. text collects
   * characters only while stringMode is set.
   */
  private static final class Input { int x,y,z,next; boolean stringMode; final StringBuilder text=new StringBuilder(); }
}
