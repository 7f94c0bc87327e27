/*
 * Checks that an EMP emitter shuts down generators and device use near the player for a fixed
 * time. Each test builds a live setup: charged tools, a shield amulet, a capacitor with one
 * battery and an adjacent cable, and two generators, one near and one far. devicesWork exercises
 * all six devices in a fixed order and undoes each use where it can, so it can be called again and
 * again and must give the same answers while the state is unchanged. The test compares its results
 * before the pulse, during suppression and after suppression ends.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.feature.SectionalFieldManager;
import com.lanlanex.mod.megafix.FinalGameplayFix;
import com.lanlanex.mod.network.PacketTabletLaunch;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import top.theillusivec4.curios.api.CuriosApi;

import org.junit.jupiter.api.Test;

class EmpTest {
    private final TestWorld w = new TestWorld();
    /**
     * Each tool starts at the same energy the gun tests show as its full capacity: 24000, 30000
     * and 50000.
     */
    private final ItemStack laser = charged(new ItemStack(ModBlocks.LASER_GUN.get()), 24000);
    private final ItemStack gravity = charged(new ItemStack(FeatureRegistry.GRAVITY_GUN), 30000);
    private final ItemStack tablet = charged(new ItemStack(ModBlocks.ENERGY_TABLET.get()), 50000);
    /**
     * The capacitor and the cable are placed side by side, so the cable reports the grid reached
     * through that capacitor.
     */
    private final BlockPos cap = w.place(FeatureRegistry.ENERGY_CAPACITOR, 10990, 64, 0);
    private final BlockPos cable = w.place(FeatureRegistry.ENERGY_CABLE, 10991, 64, 0);

    private static ItemStack charged(ItemStack stack, int energy) {
        FinalGameplayFix.setEnergy(stack, energy);
        return stack;
    }

    /** A generator filled through its menu and switched on by a lever on top. */
    private EnergyFieldBlockEntity generator(int x) {
        BlockPos pos = w.place(ModBlocks.ENERGY_FIELD_GENERATOR.get(), x, 64, 0);
        // Using the block opens its menu; the high energy bucket is put into slot 0, and closing
        // the menu applies it before the lever is placed on top and switched.
        w.use(pos);
        w.player.containerMenu.getSlot(0).set(new ItemStack(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get()));
        w.player.closeContainer();
        BlockPos lever = w.place(ModBlocks.ENERGY_LEVER.get(), x, 65, 0);
        w.use(lever);
        return (EnergyFieldBlockEntity) w.level.getBlockEntity(pos);
    }

    private ItemStack hold(ItemStack stack) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Which devices did their work when used now: laser, gravity gun, tablet, shield, capacitor, grid. */
    private List<Boolean> devicesWork() {
        // A laser counts as fired unless use returns FAIL; releasing it straight away ends the
        // session so that the next call starts fresh.
        boolean fired = hold(laser).use(w.level, w.player, InteractionHand.MAIN_HAND).getResult() != InteractionResult.FAIL;
        laser.releaseUsing(w.level, w.player, 0);
        int energy = FinalGameplayFix.getEnergy(gravity);
        hold(gravity).use(w.level, w.player, InteractionHand.MAIN_HAND);
        // A grab is detected only by the energy it costs; a successful grab is used again to let
        // go, so that no entity stays held into the next call.
        boolean grabbed = FinalGameplayFix.getEnergy(gravity) < energy;
        if (grabbed) gravity.use(w.level, w.player, InteractionHand.MAIN_HAND);
        energy = FinalGameplayFix.getEnergy(tablet);
        hold(tablet);
        PacketDistributor.sendToServer(new PacketTabletLaunch(11000.5, 64, 60.5, 0));
        boolean launched = FinalGameplayFix.getEnergy(tablet) < energy;
        w.player.setHealth(20);
        w.player.hurt(w.level.damageSources().generic(), 2);
        // The player is reset to 20 health before 2 damage, so health still at 20 means the
        // equipped amulet absorbed the hit.
        boolean shielded = w.player.getHealth() == 20;
        ItemStack battery = new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get());
        w.level.getBlockState(cap).useItemOn(battery, w.level, w.player, InteractionHand.MAIN_HAND, TestWorld.hit(cap));
        // If the capacitor took the battery, using the capacitor gives it back, which keeps the
        // grid in the same state for the next call.
        if (battery.isEmpty()) w.use(cap);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(w.player, InteractionHand.MAIN_HAND, cable));
        MutableComponent status = (MutableComponent) w.lastMessage().getSiblings().get(0);
        // The grid counts as working only when the cable's status argument is "3125"; with no
        // energy reaching it the argument differs.
        return List.of(fired, grabbed, launched, shielded, battery.isEmpty(), "3125".equals(status.getArgs()[0]));
    }

    @Test
    void empSwitchesOffGeneratorsInRangeAndSuppressesDevicesFor240Ticks() {
        w.player.setPos(11000.5, 64, 0.5);
        // A second player stands 6 blocks away along z.
        w.player("Target", 11000.5, 64, 6.5);
        CuriosApi.getCuriosInventory(w.player).get().setEquippedCurio("necklace", 0, new ItemStack(ModBlocks.SHIELD_AMULET.get()));
        w.store(cap, 0, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        // The generator at x 11010 is 10 blocks from the player, and the one at x 11600 is about
        // 600 blocks away; only the first is expected to be inside the pulse.
        EnergyFieldBlockEntity inside = generator(11010), outside = generator(11600);
        // 100 ticks let both generators build their fields before the field size is measured.
        w.tick(100);
        int field = w.fieldBlocks(inside.getBlockPos(), 6).size();
        BlockPos section = inside.getBlockPos().offset(5, 0, 0);
        // The section 5 blocks east of the inside generator is stressed by 10 but not broken.
        SectionalFieldManager.damageAt(w.level, section, 10);
        assertEquals(List.of(true, true, true, true, true, true), devicesWork());

        ItemStack emp = hold(new ItemStack(FeatureRegistry.EMP_EMITTER));
        emp.use(w.level, w.player, InteractionHand.MAIN_HAND);
        // The emitter is used up by a single use.
        assertTrue(emp.isEmpty());
        // The reported text is built from the inside field's block count plus one.
        assertEquals("160" + (field + 1), w.lastMessage().getString());
        assertFalse(inside.isActive());
        assertEquals(0, w.fieldBlocks(inside.getBlockPos(), 6).size());
        // The EMP breaches the section that was only stressed before.
        assertTrue(SectionalFieldManager.isBreached(w.level, section));
        assertTrue(outside.isActive());
        assertEquals(field, w.fieldBlocks(outside.getBlockPos(), 6).size());

        assertEquals(List.of(false, false, false, false, false, false), devicesWork());
        // 239 ticks after the pulse everything is still off; one more tick, 240 in all, restores
        // all six devices at once.
        w.tick(239);
        assertEquals(List.of(false, false, false, false, false, false), devicesWork());
        w.tick(1);
        assertEquals(List.of(true, true, true, true, true, true), devicesWork());
    }
}
