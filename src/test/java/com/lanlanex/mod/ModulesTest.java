/*
 * Tests how upgrade modules and the field marker act on the energy field generator and on handheld
 * tools. Sneaking right-clicks on a generator are posted on the NeoForge event bus, and each
 * result is judged by whether the event was cancelled. Tools instead get a module through their
 * own use call, with the module held in the other hand. Generator levels are read back through
 * GeneratorUpgradeFix and through a private cursor field read by reflection, then checked against
 * what a set number of ticks produces. Each test places its generator at its own x coordinate so
 * fields built in one test stay clear of the others.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.item.FieldMarkerItem;
import com.lanlanex.mod.item.ModuleSupport;
import com.lanlanex.mod.megafix.GeneratorUpgradeFix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class ModulesTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test starts with a
     * fresh TestWorld and its own player state.
     */
    private final TestWorld w = new TestWorld();

    /**
     * Places the generator at height 64 on row z 0 and returns its block entity. Flag 3 makes the
     * placement update neighbours and notify clients, and the cast assumes the block always
     * creates an EnergyFieldBlockEntity.
     */
    private EnergyFieldBlockEntity generator(int x) {
        BlockPos pos = new BlockPos(x, 64, 0);
        w.level.setBlock(pos, ModBlocks.ENERGY_FIELD_GENERATOR.get().defaultBlockState(), 3);
        return (EnergyFieldBlockEntity) w.level.getBlockEntity(pos);
    }

    /** The sneaking player right-clicks the generator with the stack in the main hand. */
    private boolean click(EnergyFieldBlockEntity be, ItemStack stack) {
        // The tests later read the count off their own stack object, so these assertions rely on
        // the handler shrinking the held stack in place. A cancelled event means a handler took
        // the click.
        w.player.setShiftKeyDown(true);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        var event = new PlayerInteractEvent.RightClickBlock(w.player, InteractionHand.MAIN_HAND, be.getBlockPos());
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    /**
     * Looks the field up only on the runtime class, not on its superclasses, and unboxes it as
     * Integer. A missing name throws NoSuchFieldException, and a field that is not an int fails
     * the cast.
     */
    private static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Integer) f.get(o);
    }

    @Test
    void sneakClickWithModuleUpgradesGeneratorToThree() {
        EnergyFieldBlockEntity be = generator(6000);
        ItemStack modules = new ItemStack(FeatureRegistry.RANGE_MODULE, 5);
        // Each of the three clicks must be taken. Five modules minus three used leaves 2, and the
        // radius is the base 5 plus 8 for each of three levels, which gives 29.
        for (int i = 0; i < 3; i++) assertTrue(click(be, modules));
        assertEquals(2, modules.getCount());
        assertEquals(5 + 24, GeneratorUpgradeFix.effectiveRadius(be));
        // At the top level the click is still cancelled, so no other interaction runs, but no
        // module is taken.
        assertTrue(click(be, modules));
        assertEquals(2, modules.getCount(), "no fourth level, nothing used");
        assertEquals(5 + 24, GeneratorUpgradeFix.effectiveRadius(be));

        assertTrue(click(be, new ItemStack(FeatureRegistry.COLOR_MODULE)));
        assertEquals(6, be.getFieldColor());
    }

    @Test
    void upgradeRulesCreativeStandingAndOtherItems() {
        EnergyFieldBlockEntity be = generator(6010);
        // instabuild is the creative ability flag. It is reset below so the later clicks go down
        // the survival path.
        w.player.getAbilities().instabuild = true;
        ItemStack power = new ItemStack(FeatureRegistry.POWER_MODULE);
        assertTrue(click(be, power));
        assertEquals(1, power.getCount(), "creative keeps the module");
        w.player.getAbilities().instabuild = false;

        ItemStack cooling = new ItemStack(FeatureRegistry.COOLING_MODULE);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, cooling);
        // Without sneaking the event is left alone, so module upgrades need the shift key. The
        // gravity gun below is not a module and is refused even when sneaking.
        w.player.setShiftKeyDown(false);
        var standing = new PlayerInteractEvent.RightClickBlock(w.player, InteractionHand.MAIN_HAND, be.getBlockPos());
        NeoForge.EVENT_BUS.post(standing);
        assertFalse(standing.isCanceled());
        assertFalse(click(be, new ItemStack(FeatureRegistry.GRAVITY_GUN)));
        assertEquals(1, cooling.getCount());
        // Neither refused click spent the cooling module, so generation speed stays at the base
        // value of 4.
        assertEquals(4, GeneratorUpgradeFix.generationSpeed(be));
    }

    @Test
    void generatorLevelsTakeEffectOnItsTick() throws Exception {
        EnergyFieldBlockEntity be = generator(6100);
        // A fuel bucket in slot 0 and activate() are needed before the generator ticks and builds.
        be.getItemHandler().setStackInSlot(0, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        be.activate(w.level);
        // Each round above level 0 installs one of each of the four module kinds, so all stats
        // rise one level together before being measured.
        for (int level = 0; level <= 3; level++) {
            if (level > 0)
                for (Item module : List.of(FeatureRegistry.RANGE_MODULE, FeatureRegistry.POWER_MODULE,
                        FeatureRegistry.COOLING_MODULE, FeatureRegistry.RECOVERY_MODULE))
                    click(be, new ItemStack(module));
            assertEquals(5 + 8 * level, GeneratorUpgradeFix.effectiveRadius(be));
            // The repair batch doubles per level: 4, 8, 16, 32.
            assertEquals(4 << level, GeneratorUpgradeFix.repairBatch(be));
            int placed = field(be, "generationIndex");
            int energy = be.getEnergyStored();
            w.tick(20);
            // The cursor advances 4 blocks per tick at level 0 plus 4 per level, so at level 2
            // twenty ticks move it 20 × 12 = 240.
            assertEquals(20 * (4 + 4 * level), field(be, "generationIndex") - placed);
            // Energy changes by 3 per level less 1 of upkeep per second: −1 at level 0 and +8 at
            // level 3.
            assertEquals(3 * level - 1, be.getEnergyStored() - energy, "gain less the upkeep of a second");
        }
    }

    @Test
    void sneakUseInstallsModuleFromOtherHand() {
        w.player.setShiftKeyDown(true);
        ItemStack laser = new ItemStack(ModBlocks.LASER_GUN.get());
        ItemStack range = new ItemStack(FeatureRegistry.RANGE_MODULE, 5);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, laser);
        w.player.setItemInHand(InteractionHand.OFF_HAND, range);
        // Four uses with the laser in the main hand take modules from the off hand. The range
        // level stops at 3, so 5 − 3 = 2 modules remain.
        for (int i = 0; i < 4; i++) laser.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertEquals(3, ModuleSupport.range(laser));
        assertEquals(2, range.getCount());

        ItemStack gravity = new ItemStack(FeatureRegistry.GRAVITY_GUN);
        ItemStack power = new ItemStack(FeatureRegistry.POWER_MODULE);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, gravity);
        w.player.setItemInHand(InteractionHand.OFF_HAND, power);
        gravity.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertEquals(1, ModuleSupport.power(gravity));
        assertTrue(power.isEmpty());

        // Here the roles are swapped: the amulet is used from the off hand and the modules come
        // from the main hand.
        ItemStack amulet = new ItemStack(ModBlocks.SHIELD_AMULET.get());
        ItemStack colors = new ItemStack(FeatureRegistry.COLOR_MODULE, 7);
        w.player.setItemInHand(InteractionHand.OFF_HAND, amulet);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, colors);
        for (int i = 0; i < 6; i++) {
            amulet.getItem().use(w.level, w.player, InteractionHand.OFF_HAND);
            // Color cycles through six values, going 1, 2, 3, 4, 5 and back to 0. The wrapping
            // sixth use still takes a module, so 7 − 6 = 1 is left.
            assertEquals((i + 1) % 6, ModuleSupport.color(amulet));
        }
        assertEquals(1, colors.getCount());
    }

    /**
     * Aims the hit at the block centre on the given face, the way a player click would, and calls
     * useOn directly instead of going through the event bus.
     */
    private void mark(ItemStack marker, BlockPos pos, Direction face) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, marker);
        var hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
        marker.getItem().useOn(new UseOnContext(w.player, InteractionHand.MAIN_HAND, hit));
    }

    @Test
    void markerTogglesPositionsAndAppliesThemToGenerator() {
        w.player.setShiftKeyDown(false);
        ItemStack marker = new ItemStack(ModBlocks.FIELD_MARKER.get());
        BlockPos wall = new BlockPos(6200, 64, 0);
        w.level.setBlock(wall, Blocks.WHITE_CONCRETE.defaultBlockState(), 3);
        // A marker records the neighbour on the clicked face. The second EAST click removes the
        // position the first one added, so only the block above the wall remains, and the item
        // name shows the count as [1].
        mark(marker, wall, Direction.UP);
        mark(marker, wall, Direction.EAST);
        mark(marker, wall, Direction.EAST);
        assertEquals(List.of(wall.relative(Direction.UP)), FieldMarkerItem.loadPositions(marker));
        assertTrue(marker.getHoverName().getString().contains("[1]"));

        EnergyFieldBlockEntity be = generator(6210);
        be.setShipProtectionMode(true);
        assertTrue(be.isShipProtectionMode());
        // Applying the list to a generator switches it to manual mode and turns ship protection
        // off.
        mark(marker, be.getBlockPos(), Direction.UP);
        assertTrue(be.isManualMode());
        assertFalse(be.isShipProtectionMode());
        be.getItemHandler().setStackInSlot(0, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        be.activate(w.level);
        // One tick after fuelling, the marked position already holds a force field block.
        w.tick(1);
        assertTrue(ModBlocks.isAnyForceField(w.level.getBlockState(wall.relative(Direction.UP)).getBlock()));

        w.player.setShiftKeyDown(true);
        // A sneaking use in the air clears the stored list.
        marker.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertTrue(FieldMarkerItem.loadPositions(marker).isEmpty());
    }

    @Test
    void markerRefusesEmptyListLockedGeometryAndFullList() {
        w.player.setShiftKeyDown(false);
        ItemStack marker = new ItemStack(ModBlocks.FIELD_MARKER.get());
        EnergyFieldBlockEntity empty = generator(6300);
        // With nothing marked yet, applying the marker leaves the generator in its normal mode.
        mark(marker, empty.getBlockPos(), Direction.UP);
        assertFalse(empty.isManualMode(), "empty list");

        EnergyFieldBlockEntity built = generator(6320);
        built.getItemHandler().setStackInSlot(0, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        built.activate(w.level);
        // After 150 ticks the field is built. Removing the block five above the generator leaves
        // the gap this case needs.
        w.tick(150);
        w.level.removeBlock(built.getBlockPos().offset(0, 5, 0), false);
        // This gives the marker one position, the block above (6340, 64, 0), so the refusal below
        // comes from the gap and not from an empty list.
        mark(marker, new BlockPos(6340, 64, 0), Direction.UP);
        mark(marker, built.getBlockPos(), Direction.UP);
        assertFalse(built.isManualMode(), "geometry locked while a built field has a gap");

        List<BlockPos> full = new ArrayList<>();
        // Exactly 1024 distinct positions, 500 per row along x with rows at y 70, 71 and 72. For
        // example, i = 1023 gives (6423, 72, 0).
        for (int i = 0; i < 1024; i++) full.add(new BlockPos(6400 + i % 500, 70 + i / 500, 0));
        FieldMarkerItem.savePositions(marker, full);
        // Marking another block when the list is full adds nothing, so the size stays 1024.
        mark(marker, new BlockPos(6350, 64, 0), Direction.UP);
        assertEquals(1024, FieldMarkerItem.loadPositions(marker).size());
    }
}
