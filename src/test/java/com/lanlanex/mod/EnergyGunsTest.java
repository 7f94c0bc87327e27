/*
 * Plays through energy buckets, the held laser gun and the gravity gun as a server player would
 * use them. Items carry their energy and module levels in item data, and each test reads the
 * energy back after every action. Beams are found as TransientBeamDisplay entities by name prefix
 * and kind letter, so their presence shows whether a laser or a grab session is live. Throws are
 * started by posting the input events the client and the server would see. The tests keep in step
 * with the tick order: actions, then ticks, then assertions on health, motion, energy and
 * messages.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.feature.EMPManager;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.megafix.DamageStageFix;
import com.lanlanex.mod.megafix.FinalGameplayFix;
import com.lanlanex.mod.tech.TransientBeamDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Issue 7: energy buckets, the continuous laser gun and the gravity gun, as a player uses them. */
class EnergyGunsTest {
    /**
     * Every test runs at its own x near 7000 to 7400, inside the box that beams searches.
     */
    private final TestWorld w = new TestWorld();
    private final ServerPlayer p = w.player;

    EnergyGunsTest() {
        // The server runs before anyone acts (the laser drops sessions of an earlier server on its tick).
        w.tick(1);
    }

    /** The player at x, looking along +Z, holding main and off. */
    private void hold(double x, ItemStack main, ItemStack off) {
        p.setPos(x, 64, 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, main);
        p.setItemInHand(InteractionHand.OFF_HAND, off);
    }

    private static ItemStack charged(Item item, int energy, String module, int level) {
        ItemStack stack = new ItemStack(item);
        FinalGameplayFix.setEnergy(stack, energy);
        // Writes a module level, such as MRange or MPower, as an integer entry in the stack's
        // custom data; a null module leaves the data untouched.
        if (module != null) CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(module, level));
        return stack;
    }

    private InteractionResult use(ItemStack stack) {
        return stack.use(w.level, p, InteractionHand.MAIN_HAND).getResult();
    }

    private List<String> beams(String kind) {
        // The box covers every x the tests use, from 6990 to 8010, and the filter keeps named
        // displays whose name starts with the prefix and the given kind.
        return w.level.getEntities(null, new AABB(6990, 0, -200, 8010, 300, 200)).stream()
                .filter(e -> e instanceof TransientBeamDisplay && e.getCustomName() != null)
                .map(e -> e.getCustomName().getString()).filter(n -> n.startsWith("OFSB1|" + kind + "|")).toList();
    }

    private String lastMessage() {
        // Returns an empty string when no message has been sent, so the tests can compare text
        // without a null check.
        return p.messages.isEmpty() ? "" : p.messages.get(p.messages.size() - 1).getString();
    }

    @Test
    void bucketChargesTheToolInTheOffHandUpToItsCapacity() {
        ItemStack bucket = new ItemStack(ModBlocks.ENERGY_FLUID_MED_BUCKET.get());
        ItemStack laser = charged(ModBlocks.LASER_GUN.get(), 20000, null, 0);
        hold(7000.5, bucket, laser);
        use(bucket);
        // 20000 plus the medium bucket stops at 24000, the laser's capacity, and the bucket is
        // used up anyway.
        assertEquals(24000, FinalGameplayFix.getEnergy(laser));
        assertTrue(bucket.isEmpty());
        assertTrue(lastMessage().contains("24000"));

        ItemStack high = new ItemStack(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get());
        ItemStack tablet = new ItemStack(ModBlocks.ENERGY_TABLET.get());
        hold(7000.5, high, tablet);
        use(high);
        // The high bucket fills an empty tablet to 50000.
        assertEquals(50000, FinalGameplayFix.getEnergy(tablet));
    }

    @Test
    void heldLaserBurnsTheTargetInRangeThenStressesTheFieldBehindIt() {
        // Range module 1 reaches 104 blocks; power module 1 hits for 12.
        ItemStack laser = charged(ModBlocks.LASER_GUN.get(), 24000, "MRange", 1);
        CustomData.update(DataComponents.CUSTOM_DATA, laser, tag -> tag.putInt("MPower", 1));
        hold(7100.5, laser, ItemStack.EMPTY);
        // The target stands 100 blocks ahead, within the 104 reached with range module 1.
        ServerPlayer target = w.player("Target", 7100.5, 64, 100.5);
        BlockPos field = new BlockPos(7100, 65, 102);
        w.level.setBlock(field, ModBlocks.FORCE_FIELD_CYAN.get().defaultBlockState(), 3);

        assertEquals(InteractionResult.CONSUME, use(laser));
        assertTrue(p.isUsingItem());
        w.tick(1);
        // One tick of 12 damage leaves 20 − 12 = 8 health, and the energy falls by 800, from 24000
        // to 23200.
        assertEquals(8.0F, target.getHealth());
        assertTrue(target.getRemainingFireTicks() > 0);
        assertEquals(23200, FinalGameplayFix.getEnergy(laser));
        assertEquals(1, beams("L").size());
        w.tick(10);
        // Within the next 10 ticks the target dies, and the beam goes on to the field block behind
        // it.
        assertFalse(target.isAlive());

        // The beam now rests on the field: 100 ticks of contact reach its next damage stage.
        w.tick(100);
        assertEquals(1, DamageStageFix.readStage(w.level.getBlockState(field)));
        // 111 ticks have charged 6 × 800 in all, which fits a charge on the first tick and then
        // once every 20 ticks (ticks 1, 21, 41, 61, 81 and 101).
        assertEquals(24000 - 6 * 800, FinalGameplayFix.getEnergy(laser));

        p.releaseUsingItem();
        w.tick(30);
        // After release no more energy is drawn, and the beam entity is gone.
        assertEquals(24000 - 6 * 800, FinalGameplayFix.getEnergy(laser));
        assertTrue(beams("L").isEmpty());
    }

    @Test
    void gravityGunGrabsHoldsReleasesAndThrowsThroughThePacket() {
        ItemStack gun = charged(FeatureRegistry.GRAVITY_GUN, 30000, null, 0);
        hold(7200.5, gun, ItemStack.EMPTY);
        ServerPlayer target = w.player("Target", 7200.5, 64, 8.5);

        use(gun);
        // A grab costs 400 (30000 → 29600), and holding for 10 ticks costs another 40.
        assertEquals(29600, FinalGameplayFix.getEnergy(gun));
        w.tick(10);
        assertEquals(29560, FinalGameplayFix.getEnergy(gun));
        assertTrue(target.getZ() < 8.5 && target.getY() > 64, "pulled toward the spot 5 blocks ahead");
        assertEquals(1, beams("G").size());

        use(gun);
        // A second use lets go and leaves the target with zero motion; the beam ends with it.
        assertEquals(Vec3.ZERO, target.getDeltaMovement());
        assertTrue(beams("G").isEmpty());

        // A left click on air on the client sends PacketGravityThrow; the server throws.
        use(gun);
        int before = FinalGameplayFix.getEnergy(gun);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(p));
        // A throw launches the held target at (0, 0.25, 2.8), forward along +Z, and costs 600.
        assertEquals(new Vec3(0, 0.25, 2.8), target.getDeltaMovement());
        assertEquals(before - 600, FinalGameplayFix.getEnergy(gun));
        assertTrue(beams("G").isEmpty());
    }

    @Test
    void blockClickAttackAndAttackKeyThrowTooAndCancelTheirEvent() {
        ItemStack gun = charged(FeatureRegistry.GRAVITY_GUN, 30000, null, 0);
        hold(7300.5, gun, ItemStack.EMPTY);
        ServerPlayer target = w.player("Target", 7300.5, 64, 6.5);
        List<Event> entries = List.of(
                new PlayerInteractEvent.LeftClickBlock(p, new BlockPos(7300, 63, 3), PlayerInteractEvent.LeftClickBlock.Action.START),
                new AttackEntityEvent(p, target),
                new InputEvent.InteractionKeyMappingTriggered(Minecraft.getInstance().options.keyAttack, InteractionHand.MAIN_HAND));
        // The target is reset and grabbed again before each event, so each of the three throws
        // starts from the same state.
        for (Event entry : entries) {
            target.setPos(7300.5, 64, 6.5);
            target.setDeltaMovement(Vec3.ZERO);
            use(gun);
            int before = FinalGameplayFix.getEnergy(gun);
            NeoForge.EVENT_BUS.post(entry);
            // Each event must be canceled, so that the block is not broken, the entity is not hit
            // and no swing happens as well as the throw.
            assertTrue(((ICancellableEvent) entry).isCanceled(), entry.getClass().getSimpleName());
            assertEquals(new Vec3(0, 0.25, 2.8), target.getDeltaMovement(), entry.getClass().getSimpleName());
            assertEquals(before - 600, FinalGameplayFix.getEnergy(gun));
        }
    }

    @Test
    void refusalsWithoutEnergyWrongItemFullToolOrUnderEmp() {
        // Buckets: a full tool or an item that stores no energy takes nothing and keeps the bucket.
        for (Item off : List.of(ModBlocks.LASER_GUN.get(), FeatureRegistry.EMP_EMITTER)) {
            ItemStack bucket = new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get());
            ItemStack tool = charged(off, 24000, null, 0);
            hold(7400.5, bucket, tool);
            use(bucket);
            // A laser that is already full, or an emitter that stores no energy, leaves the bucket
            // whole.
            assertEquals(1, bucket.getCount());
        }

        // Laser below 800: refused. At 1600 it fires two seconds, then stops for want of energy.
        ItemStack laser = charged(ModBlocks.LASER_GUN.get(), 799, null, 0);
        hold(7400.5, laser, ItemStack.EMPTY);
        // 799 is below the 800 needed for the first tick, so use fails at once with the empty
        // message.
        assertEquals(InteractionResult.FAIL, use(laser));
        assertEquals("message.energyfield.laser.empty", lastMessage());
        FinalGameplayFix.setEnergy(laser, 1600);
        use(laser);
        // 1600 covers the charges on ticks 1 and 21; at tick 41 nothing is left, so the laser
        // stops and the empty message is sent.
        w.tick(41);
        assertFalse(p.isUsingItem());
        assertEquals("message.energyfield.laser.empty", lastMessage());

        // Gravity gun below 400 grabs nothing; holding with less than 600 it cannot throw.
        w.player("Target", 7400.5, 64, 6.5);
        ItemStack gun = charged(FeatureRegistry.GRAVITY_GUN, 399, null, 0);
        hold(7400.5, gun, ItemStack.EMPTY);
        use(gun);
        // 399 is under the grab cost of 400, so nothing is charged.
        assertEquals(399, FinalGameplayFix.getEnergy(gun));
        FinalGameplayFix.setEnergy(gun, 999);
        use(gun);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(p));
        assertEquals("text.energyfield.056", lastMessage());
        // 999 − 400 for the grab leaves 599, which is under the 600 a throw costs, so the throw is
        // refused and the energy stays the same.
        assertEquals(599, FinalGameplayFix.getEnergy(gun));

        // Under an EMP pulse the held entity drops (no beam), and neither gun starts.
        EMPManager.pulse(w.level, p.blockPosition(), 4, 1000);
        w.tick(1);
        assertTrue(beams("G").isEmpty());
        FinalGameplayFix.setEnergy(gun, 30000);
        use(gun);
        // With full energy under the pulse, the gravity gun still takes nothing, and the laser
        // fails with the suppressed message.
        assertEquals(30000, FinalGameplayFix.getEnergy(gun));
        FinalGameplayFix.setEnergy(laser, 24000);
        hold(7400.5, laser, ItemStack.EMPTY);
        assertEquals(InteractionResult.FAIL, use(laser));
        assertEquals("message.energyfield.laser.suppressed", lastMessage());
    }
}
