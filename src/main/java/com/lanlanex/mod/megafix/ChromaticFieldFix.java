/*
 * Handles a sneaking player's right click on an energy field generator on the server by applying
 * the held module item to that generator's module levels, then saving them, taking one item unless
 * the player's instabuild ability is set, and cancelling the event. Module index 4 sets the
 * chromatic colour, and every other index raises its level by one up to 3. setFieldColor stores a
 * colour and rebuilds the field only when it is active. desiredState picks the block state a field
 * should show, cycling through the colours over game time when the stored colour is chromatic.
 * Every method swallows any failure.
 */
package com.lanlanex.mod.megafix;

public final class ChromaticFieldFix {
  /**
   * Colour value one past the six ordinary colours 0 to 5; it marks a field whose colour cycles
   * instead of staying fixed.
   */
  public static final int CHROMATIC = 6;

  private ChromaticFieldFix() {}

  public static void onGeneratorRightClick(Object event) {
    try {
      Object level = R.call(event, "getLevel");
      // The handler only continues on the server level class, and the check compares the exact
      // class name, so a subclass would not pass.
      if (level == null || !"net.minecraft.server.level.ServerLevel".equals(level.getClass().getName())) {
        return;
      }
      Object player = R.call(event, "getEntity");
      // Only an exact Boolean.TRUE from isShift lets the click through; null or any other result
      // returns without touching the event.
      if (!Boolean.TRUE.equals(R.call(R.c("com.lanlanex.mod.item.ModuleSupport"), "isShift", player))) {
        return;
      }
      Object pos = R.call(event, "getPos");
      Object state = R.call(level, "getBlockState", pos);
      Object generatorBlock = R.call(
        R.statField("com.lanlanex.mod.block.ModBlocks", "ENERGY_FIELD_GENERATOR"),
        "get"
      );
      if (!Boolean.TRUE.equals(R.call(state, "", generatorBlock))) {
        return;
      }

      Object hand = R.call(event, "getHand");
      Object stack = R.call(player, "getItemInHand", hand);
      // With no stack the item passed on is null, and moduleType decides what that means; any
      // non-Number result becomes -1 and ends the handler.
      Object item = stack == null ? null : R.call(stack, "getItem");
      Class moduleFix = R.c("com.lanlanex.mod.megafix.GeneratorModuleFix");
      int moduleIndex = R.call(moduleFix, "moduleType", item) instanceof Number number ? number.intValue() : -1;
      if (moduleIndex < 0) {
        return;
      }

      Object blockEntity = R.call(level, "getBlockEntity", pos);
      if (blockEntity == null || !"com.lanlanex.mod.blockentity.EnergyFieldBlockEntity".equals(blockEntity.getClass().getName())) {
        return;
      }
      // Indices 0 to 4 are read and written below, so an array shorter than five is rejected
      // before any change.
      if (!(R.call(moduleFix, "levels", level, pos, blockEntity) instanceof int[] levels) || levels.length < 5) {
        return;
      }

      // The colour module is not counted: it overwrites slot 4 with CHROMATIC and applies that
      // colour straight away.
      if (moduleIndex == 4) {
        levels[4] = CHROMATIC;
        R.callVoid(blockEntity, "setFieldColor", CHROMATIC);
        R.msg(player, "", true);
      } else {
        // Level 3 is the cap. For example, a level of 2 becomes 3 on this click, and the next
        // click is refused: the event is cancelled, but nothing is saved and no item is taken.
        if (levels[moduleIndex] >= 3) {
          R.msg(player, "", true);
          R.call(moduleFix, "cancel", event);
          return;
        }
        levels[moduleIndex] = levels[moduleIndex] + 1;
        Object name = R.call(moduleFix, "moduleName", moduleIndex);
        Object numeral = R.call(moduleFix, "roman", levels[moduleIndex]);
        R.msg(player, "" + name + "" + numeral + "", true);
      }

      // The changed array is written back first, then one item is taken unless instabuild reads
      // exactly TRUE, and the event is cancelled so the normal block interaction does not also
      // run.
      R.call(moduleFix, "saveLevels", level, pos, blockEntity, levels);
      if (!Boolean.TRUE.equals(R.field(R.call(player, "getAbilities"), "instabuild"))) {
        R.callVoid(stack, "shrink", 1);
      }
      R.call(moduleFix, "cancel", event);
    } catch (Throwable ignored) {}
  }

  public static void setFieldColor(Object blockEntity, int color) {
    try {
      // Colours other than CHROMATIC wrap into 0 to 5 with floorMod, so -1 becomes 5 and 7 becomes
      // 1, while 6 stays chromatic instead of wrapping to 0.
      R.setField(blockEntity, color == CHROMATIC ? CHROMATIC : Math.floorMod(color, 6), "fieldColor");
      if (Boolean.TRUE.equals(R.call(blockEntity, "isActive"))) R.callVoid(blockEntity, "rebuildField");
      R.callVoid(blockEntity, "setChanged");
    } catch (Throwable ignored) {}
  }

  public static Object desiredState(Object blockEntity) {
    try {
      int color;
      // Missing or non-Boolean flags count as false.
      boolean cloak = Boolean.TRUE.equals(R.field(blockEntity, "cloakMode"));
      boolean glow = Boolean.TRUE.equals(R.field(blockEntity, "glowMode"));
      Object fieldBlock;
      // Cloak mode overrides colour entirely, so the stored colour is not read in this branch.
      if (cloak) {
        fieldBlock = R.call(R.statField("com.lanlanex.mod.block.ModBlocks", "FORCE_FIELD_CLOAK"), "get");
      } else {
        // A missing or non-numeric colour falls back to 0.
        color = R.field(blockEntity, "fieldColor") instanceof Number number ? number.intValue() : 0;
        if (color == CHROMATIC) {
          // Chromatic fields cycle through the six colours, one step every five game ticks.
          Object level = R.call(blockEntity, "getLevel");
          long gameTime = 0L;
          if (R.call(level, "getGameTime") instanceof Number time) gameTime = time.longValue();
          // Worked example: at game time 37, 37 / 5 is 7, and floorMod(7, 6) gives colour 1.
          // Missing game time stays 0, which shows colour 0.
          color = Math.floorMod((int) (gameTime / 5L), 6);
        }
        fieldBlock = R.call(R.c("com.lanlanex.mod.block.ModBlocks"), "getForceFieldByColor", color);
      }

      Object state = R.call(fieldBlock, "defaultBlockState");
      // Callers get null both here and on any exception, so null means no state could be built.
      if (state == null) return null;
      Object glowProperty = R.statField(
        "net.minecraft.world.level.block.state.properties.BlockStateProperties",
        "LIT"
      );
      Object withGlow = R.call(state, "setValue", glowProperty, glow);
      // When setting LIT yields nothing, the default state is returned without the glow value.
      return withGlow != null ? withGlow : state;
    } catch (Throwable ignored) {
      return null;
    }
  }
}
