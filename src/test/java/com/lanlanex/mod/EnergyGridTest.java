/*
 * Covers the energy grid blocks: capacitors, cables, relays, transformers, a charging stand,
 * generators and coal generators. Batteries (low energy buckets) are stored in capacitor slots,
 * and cables report the energy that reaches them through a status message. click mirrors the
 * game's right click: it posts the event, then falls back to the block's own use, so the tests can
 * tell menus opened by event handlers from menus opened by the block. Menu slots are filled by
 * hand, and ticks are run so that server-side logic such as displays, restoring, charging and
 * burning can act.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import com.lanlanex.mod.block.EnergyCapacitorBlock;
import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.feature.PhysicalItemDisplayStorage;
import com.lanlanex.mod.feature.SectionalFieldManager;
import com.lanlanex.mod.item.ShieldAmuletItem;
import com.lanlanex.mod.megafix.TechMenuHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

class EnergyGridTest {
    private final TestWorld w = new TestWorld();

    /** A right click as the game does it: the event first, then the block's own use unless denied. */
    private boolean click(BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(w.player, InteractionHand.MAIN_HAND, pos);
        NeoForge.EVENT_BUS.post(event);
        // A canceled event means a handler took the click, as when a mod menu opens, and the
        // block's own use is skipped just as in the game.
        if (event.isCanceled()) return true;
        BlockState state = w.level.getBlockState(pos);
        ItemStack held = w.player.getItemInHand(InteractionHand.MAIN_HAND);
        // With an empty hand, or when the item use passes, the block's use without an item runs,
        // so one click covers both paths.
        if (held.isEmpty() || state.useItemOn(held, w.level, w.player, InteractionHand.MAIN_HAND, TestWorld.hit(pos)) == InteractionResult.PASS)
            state.useWithoutItem(w.level, w.player, TestWorld.hit(pos));
        return false;
    }

    private static ItemStack battery() {
        return new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get());
    }

    private List<Item> drops(BlockPos pos) {
        // The box spans two blocks below the position to three above on each axis, so items
        // scattered around the broken block are found.
        return w.level.getEntities(null, new AABB(pos.getX() - 2, pos.getY() - 2, pos.getZ() - 2, pos.getX() + 3, pos.getY() + 3, pos.getZ() + 3)).stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).getItem().getItem()).toList();
    }

    @Test
    void capacitorMenuStoresBatteriesAsDisplaysAndDropsThemWhenBroken() {
        BlockPos cap = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10000, 64, 0);
        assertTrue(click(cap));
        // The menu context begins with the capacitor's kind and its x, y and z, which shows that
        // the menu is bound to this block.
        assertTrue(TechMenuHooks.context(w.player.containerMenu).startsWith("ef:capacitor:10000:64:0"));
        w.player.containerMenu.getSlot(0).set(battery());
        w.player.containerMenu.getSlot(1).set(new ItemStack(Items.BUCKET));
        // One tick is needed before the displays reflect the slots: the battery in slot 0 gets a
        // display, and the plain bucket in slot 1 gets none.
        w.tick(1);
        assertNotNull(PhysicalItemDisplayStorage.find(w.level, cap, EnergyCapacitorBlock.tag(cap, 0)));
        assertNull(PhysicalItemDisplayStorage.find(w.level, cap, EnergyCapacitorBlock.tag(cap, 1)));
        w.player.closeContainer();

        BlockPos other = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10000, 64, 4);
        BlockState state = w.level.getBlockState(other);
        ItemStack held = battery();
        state.useItemOn(held, w.level, w.player, InteractionHand.MAIN_HAND, TestWorld.hit(other));
        // Using a battery on the block inserts it directly without a menu, and the held stack is
        // emptied.
        assertTrue(held.isEmpty());
        assertNotNull(PhysicalItemDisplayStorage.find(w.level, other, EnergyCapacitorBlock.tag(other, 0)));
        // An empty-handed use takes the battery back out and removes its display.
        state.useWithoutItem(w.level, w.player, TestWorld.hit(other));
        assertNull(PhysicalItemDisplayStorage.find(w.level, other, EnergyCapacitorBlock.tag(other, 0)));
        assertEquals(2, w.player.getInventory().items.stream().filter(s -> !s.isEmpty()).count());

        w.level.removeBlock(cap, false);
        // Breaking the first capacitor drops only its stored battery, not the plain bucket that
        // was put into slot 1.
        assertEquals(List.of(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()), drops(cap));
    }

    /** The energy the cable at pos reports on the action bar (the status argument of its message). */
    private String cableStatus(BlockPos cable) {
        // The click has to be handled by an event for the status message to be sent.
        assertTrue(click(cable));
        MutableComponent shown = (MutableComponent) w.lastMessage().getSiblings().get(0);
        // The message's first sibling is a translatable component, and its first argument is the
        // reported energy, as text; it is empty when no energy reaches the cable.
        return String.valueOf(shown.getArgs()[0]);
    }

    /** Clicks the mode button of the open relay/transformer screen, at the place its screen draws it. */
    private void clickModeButton(int dx, int dy) throws Exception {
        Screen screen = Minecraft.getInstance().screen;
        // leftPos and topPos are not public, so reflection reads the top-left corner of the
        // screen; the offsets passed in are relative to it.
        Field left = AbstractContainerScreen.class.getDeclaredField("leftPos"), top = AbstractContainerScreen.class.getDeclaredField("topPos");
        left.setAccessible(true);
        top.setAccessible(true);
        // The click must report that it was handled, or the button was not under the given point.
        assertTrue(screen.mouseClicked(left.getInt(screen) + dx, top.getInt(screen) + dy, 0));
    }

    @Test
    void cableShowsTheBatteryEnergyTheGridReaches() {
        BlockPos cap = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10100, 64, 0);
        w.place(FeatureRegistry.ENERGY_CABLE, 10101, 64, 0);
        BlockPos end = w.place(FeatureRegistry.ENERGY_CABLE, 10102, 64, 0);
        // A capacitor without a battery gives an empty status, even with the cable joined.
        assertEquals("", cableStatus(end));
        w.store(cap, 2, battery());
        assertEquals("3125", cableStatus(end));
    }

    @Test
    void relayAndTransformerModesCycleWithTheirMenuButtons() throws Exception {
        BlockPos cap = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10200, 64, 0);
        w.store(cap, 0, battery());
        BlockPos relay = w.place(FeatureRegistry.ENERGY_RELAY, 10201, 64, 0);
        BlockPos cable = w.place(FeatureRegistry.ENERGY_CABLE, 10202, 64, 0);
        // With the relay in its first mode, the battery's reading passes through to the cable.
        assertEquals("3125", cableStatus(cable));
        BlockPos lever = w.place(ModBlocks.ENERGY_LEVER.get(), 10201, 65, 0);
        click(lever);
        // Switching the lever on the relay cuts the cable off.
        assertEquals("", cableStatus(cable));
        assertTrue(click(relay));
        clickModeButton(70, 120);
        assertEquals("3125", cableStatus(cable));
        assertTrue(click(relay));
        // After one press the context ends with mode 1, which shows that the mode is kept in the
        // block and handed to the menu.
        assertTrue(TechMenuHooks.context(w.player.containerMenu).endsWith(":1"));
        clickModeButton(70, 120);
        click(lever);
        assertEquals("", cableStatus(cable));

        cap = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10300, 64, 0);
        w.store(cap, 0, battery());
        BlockPos transformer = w.place(FeatureRegistry.ENERGY_TRANSFORMER, 10301, 64, 0);
        cable = w.place(FeatureRegistry.ENERGY_CABLE, 10302, 64, 0);
        // Each pass checks the reading and then presses once, so the reading goes 3906, 6250, 3438
        // and then back to 3906: the transformer has three modes and returns to the first after
        // the third press.
        for (String energy : List.of("3906", "6250", "3438", "3906")) {
            assertEquals(energy, cableStatus(cable));
            assertTrue(click(transformer));
            clickModeButton(80, 130);
        }
    }

    @Test
    void gridBatteriesRestoreBrokenSectionsChargeShieldsAndFeedGenerators() {
        BlockPos field = w.place(ModBlocks.FORCE_FIELD_CYAN.get(), 10400, 64, 0);
        w.place(FeatureRegistry.ENERGY_TRANSFORMER, 10399, 64, 0);
        BlockPos cap = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10398, 64, 0);
        w.store(cap, 0, battery());
        // Stress at MAX_STRESS breaks the section, and the block becomes air.
        SectionalFieldManager.damageAt(w.level, field, SectionalFieldManager.MAX_STRESS);
        assertTrue(w.level.getBlockState(field).isAir());
        // Within 20 ticks the grid spends the battery to rebuild the section, and the spent
        // battery comes out as an empty bucket dropped at the capacitor.
        w.tick(20);
        assertFalse(SectionalFieldManager.isBreached(w.level, field));
        assertTrue(ModBlocks.isAnyForceField(w.level.getBlockState(field).getBlock()));
        assertEquals(List.of(Items.BUCKET), drops(cap));

        BlockPos stand = w.place((Block) ModBlocks.SHIELD_CHARGING_STAND.get(), 10500, 64, 0);
        w.store(w.place(FeatureRegistry.ENERGY_CAPACITOR, 10501, 64, 0), 1, battery());
        // The stand's menu is opened by the block itself, not by an event, so click returns false.
        assertFalse(click(stand));
        ItemStack amulet = new ItemStack(ModBlocks.SHIELD_AMULET.get());
        // Damage 300 drains part of the amulet's charge, so the stand has something to restore.
        amulet.setDamageValue(300);
        w.player.containerMenu.getSlot(0).set(amulet);
        w.player.closeContainer();
        w.tick(10);
        // After 10 ticks the battery in the neighbouring capacitor has been used up and drops as
        // an empty bucket, which shows it went into the amulet.
        assertEquals(List.of(Items.BUCKET), drops(new BlockPos(10501, 64, 0)));
        click(stand);
        assertEquals(ShieldAmuletItem.MAX_CHARGE, ShieldAmuletItem.getCharge(w.player.containerMenu.getSlot(0).getItem()));
        w.player.closeContainer();

        BlockPos generator = w.place(ModBlocks.ENERGY_FIELD_GENERATOR.get(), 10600, 64, 0);
        w.store(w.place(FeatureRegistry.ENERGY_CAPACITOR, 10601, 64, 0), 3, battery());
        w.tick(16);
        // A battery in slot 3 of an adjacent capacitor fills the generator to 3125 within 16
        // ticks, the same figure a cable reports for one battery.
        assertEquals(3125, ((EnergyFieldBlockEntity) w.level.getBlockEntity(generator)).getEnergyStored());
    }

    @Test
    void coalGeneratorBurnsFuelIntoCellsAndDropsThemWhenBroken() {
        ResourceLocation coalId = ResourceLocation.withDefaultNamespace("coal");
        // Coal is registered only when the test registry lacks it, so reruns do not register the
        // same id twice.
        if (!BuiltInRegistries.ITEM.containsKey(coalId)) Registry.register(BuiltInRegistries.ITEM, coalId, new Item(new Item.Properties()));
        BlockPos gen = w.place(FeatureRegistry.COAL_GENERATOR, 10700, 64, 0);
        BlockPos cable = w.place(FeatureRegistry.ENERGY_CABLE, 10701, 64, 0);
        assertTrue(click(gen));
        assertTrue(TechMenuHooks.context(w.player.containerMenu).startsWith("ef:coal"));
        w.player.containerMenu.getSlot(0).set(new ItemStack(BuiltInRegistries.ITEM.get(coalId), 2));
        w.player.containerMenu.getSlot(1).set(battery());
        // Burning starts while the menu is open: the slot shows the coal left, so closing does not put the burned one back.
        w.player.setPos(10700.5, 64, 2.5);
        w.tick(1);
        // One of the two coals is taken on the first tick while the menu is still open.
        assertEquals(1, w.player.containerMenu.getSlot(0).getItem().getCount());
        w.player.closeContainer();
        // Closing the menu hands the battery placed in slot 1 back to the player.
        assertTrue(w.player.getInventory().items.stream().anyMatch(s -> s.is(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get())));
        // 79 ticks in all are not enough to finish the burn; the 80th produces a cell that the
        // cable reports as 3125.
        w.tick(78);
        assertEquals("", cableStatus(cable));
        w.tick(1);
        assertEquals("3125", cableStatus(cable));

        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(w.level, gen, w.level.getBlockState(gen), w.player);
        NeoForge.EVENT_BUS.post(event);
        w.level.removeBlock(gen, false);
        // The break event followed by removal drops the coal that was left and the cell made by
        // burning, in that order.
        assertEquals(List.of(BuiltInRegistries.ITEM.get(coalId), ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()), drops(gen));
    }
}
