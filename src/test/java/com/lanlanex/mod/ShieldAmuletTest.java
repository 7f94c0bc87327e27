/*
 * Tests the shield amulet worn in the Curios necklace slot, along with the shield charging stand
 * and its menu. Amulet state lives in the stack: charge is read as 500 minus the damage value, and
 * mode, stress, the broken-until time and module levels are ints in the stack's custom data tag,
 * which the tests write directly to set up cases. Damage goes through player.hurt, where a false
 * result means the shield absorbed the hit. World ticks drive recharge, cloaking, the module aura
 * and the stand's charging. Each test works at its own x coordinate, and the near() lookups are
 * centred there.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.item.ModuleSupport;
import com.lanlanex.mod.item.ShieldAmuletItem;
import com.lanlanex.mod.megafix.TechMenuHooks;
import com.lanlanex.mod.tech.TransientBeamDisplay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.CuriosApi;

import org.junit.jupiter.api.Test;

/** Issue 9: the shield amulet worn in a Curios slot, and the shield charging stand. */
class ShieldAmuletTest {

    /** A shot arrow, as the module aura sees it (by its class name). */
    static class Arrow extends Projectile {
        Arrow(Level level) {
            super(new EntityType<Arrow>("arrow", null, 0.5F, 0.5F), level);
        }
    }

    /**
     * A new TestWorld per test method, since JUnit creates a new class instance for each test.
     */
    private final TestWorld w = new TestWorld();

    /**
     * Places the player at height 64 and z 0.5, optionally writes one int into the amulet's custom
     * data, and equips it. The stack is returned so a test can keep changing the worn amulet
     * through the same object.
     */
    private ItemStack wear(ServerPlayer p, double x, String key, int value) {
        p.setPos(x, 64, 0.5);
        ItemStack amulet = new ItemStack(ModBlocks.SHIELD_AMULET.get());
        if (key != null) CustomData.update(DataComponents.CUSTOM_DATA, amulet, tag -> tag.putInt(key, value));
        CuriosApi.getCuriosInventory(p).get().setEquippedCurio("necklace", 0, amulet);
        return amulet;
    }

    private static CompoundTag tag(ItemStack stack) {
        // Returns a copy of the custom data, or an empty tag when the stack has none, so reading
        // never changes the stack.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private <T extends Entity> List<T> near(Class<T> type, double x) {
        // Looks 3 blocks either way on x and z around the given x, at heights 60 to 70, and keeps
        // only entities of the requested class.
        return w.level.getEntities(null, new AABB(x - 3, 60, -3, x + 3, 70, 3)).stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void wornAmuletAbsorbsHitsBreaksWhenEmptyAndGuardsOnlyTheFrontInFrontalMode() {
        ItemStack amulet = wear(w.player, 9000.5, null, 0);
        LivingEntity front = w.mob(9000.5, 64, 2.5);
        DamageSource hit = new DamageSource("mob", front, front);

        // The absorbed hit leaves health at 20. Four points of damage cost 8 charge and add 8
        // stress.
        assertFalse(w.player.hurt(hit, 4.0F));
        assertEquals(20.0F, w.player.getHealth());
        assertEquals(500 - 8, ShieldAmuletItem.getCharge(amulet));
        assertEquals(8, ShieldAmuletItem.stress(amulet));
        assertFalse(near(TransientBeamDisplay.class, 9000.5).isEmpty(), "honeycomb panels drawn");

        // Frontal mode: the hit from behind goes through, the one from the front is held.
        CustomData.update(DataComponents.CUSTOM_DATA, amulet, tag -> tag.putInt("ShieldMode", 1));
        // The player is at z 0.5, so this mob at z −1.5 is behind and the one at z 2.5 is in
        // front. In frontal mode only the behind hit lands, taking health from 20 to 18.
        LivingEntity behind = w.mob(9000.5, 64, -1.5);
        assertTrue(w.player.hurt(new DamageSource("mob", behind, behind), 2.0F));
        assertEquals(18.0F, w.player.getHealth());
        assertFalse(w.player.hurt(hit, 2.0F));
        assertEquals(18.0F, w.player.getHealth());

        // Overload mode at no charge: the field breaks for its timer, the hit lands and mobs are pushed.
        CustomData.update(DataComponents.CUSTOM_DATA, amulet, tag -> tag.putInt("ShieldMode", 3));
        // Damage 499 leaves a charge of 1. The 4-point hit lands in full, taking health from 18 to
        // 14, and the field is marked broken until the current game time plus BROKEN_TICKS.
        amulet.setDamageValue(499);
        assertTrue(w.player.hurt(hit, 4.0F));
        assertEquals(14.0F, w.player.getHealth());
        assertTrue(ShieldAmuletItem.isBroken(amulet, w.level));
        assertEquals(w.level.getGameTime() + ShieldAmuletItem.BROKEN_TICKS, tag(amulet).getLong("ShieldBrokenUntil"));
        // Both mobs are pushed away from the player along z, the front one to +z and the one
        // behind to −z.
        assertTrue(front.getDeltaMovement().z > 1.0 && behind.getDeltaMovement().z < -1.0, "overload pushes mobs away");
        // Even at full charge, the broken field lets this hit through.
        amulet.setDamageValue(0);
        assertTrue(w.player.hurt(hit, 1.0F), "a broken field holds nothing");
    }

    @Test
    void usingTheAmuletCyclesModesShowsStatusAndInstallsAModule() {
        ItemStack amulet = wear(w.player, 9100.5, null, 0);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, amulet);
        w.player.setShiftKeyDown(true);
        // Sneaking use cycles through five modes, going 1, 2, 3, 4 and back to 0.
        for (int mode = 1; mode <= 5; mode++) {
            amulet.use(w.level, w.player, InteractionHand.MAIN_HAND);
            assertEquals(mode % 5, ShieldAmuletItem.mode(amulet));
        }
        w.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FeatureRegistry.RANGE_MODULE, 2));
        // With a module in the off hand, the same sneaking use installs it, takes one of the two,
        // and leaves the mode alone.
        amulet.use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertEquals(1, ModuleSupport.range(amulet));
        assertEquals(1, w.player.getItemInHand(InteractionHand.OFF_HAND).getCount());
        assertEquals(0, ShieldAmuletItem.mode(amulet), "installing does not cycle");

        w.player.setShiftKeyDown(false);
        int shown = w.player.messages.size();
        // A plain use adds exactly one chat message and does not change the mode. The message
        // starts with the current charge, which is 500 here.
        amulet.use(w.level, w.player, InteractionHand.MAIN_HAND);
        assertEquals(shown + 1, w.player.messages.size());
        assertTrue(w.player.messages.get(shown).getString().startsWith("500"), "status starts with the charge");
        assertEquals(0, ShieldAmuletItem.mode(amulet));
    }

    @Test
    void cloakModeMakesTheWearerInvisibleDrainsChargeAndHidesHimOnTheClient() {
        // Mode 4 is the cloaking mode under test. The second player wears a default amulet as the
        // control.
        ItemStack amulet = wear(w.player, 9200.5, "ShieldMode", 4);
        ServerPlayer other = w.player("Alex", 9201.5, 64, 0.5);
        wear(other, 9201.5, null, 0);
        w.tick(10);
        assertTrue(w.player.hasEffect(MobEffects.INVISIBILITY));
        assertFalse(other.hasEffect(MobEffects.INVISIBILITY));
        // Cloaking spends charge while it runs.
        assertTrue(ShieldAmuletItem.getCharge(amulet) < 500);

        // The cloaked wearer's player render and the hand render are cancelled, while the other
        // player's render goes ahead.
        assertTrue(NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(w.player)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(other)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND)).isCanceled());
    }

    @Test
    void wornAmuletRechargesRestartsAfterBreakingAndLosesStress() {
        ItemStack amulet = wear(w.player, 9300.5, "ShieldStress", 100);
        // Damage 100 means a charge of 400.
        amulet.setDamageValue(100);
        w.tick(59);
        assertEquals(400, ShieldAmuletItem.getCharge(amulet), "no recharge within 60 ticks of the last hit");
        // At 62 ticks since the last hit, charge has risen and stress has started to fall.
        w.tick(3);
        assertTrue(ShieldAmuletItem.getCharge(amulet) > 400);
        assertTrue(ShieldAmuletItem.stress(amulet) < 100);

        ShieldAmuletItem.breakField(amulet, w.level);
        // Charge stays at 0 until the break ends. One tick past BROKEN_TICKS, the field restarts
        // at 312 charge and 650 stress, not at full charge and with stress raised instead of
        // cleared.
        w.tick(ShieldAmuletItem.BROKEN_TICKS - 1);
        assertEquals(0, ShieldAmuletItem.getCharge(amulet));
        w.tick(2);
        assertEquals(312, ShieldAmuletItem.getCharge(amulet));
        assertEquals(650, ShieldAmuletItem.stress(amulet));
        assertFalse(ShieldAmuletItem.isBroken(amulet, w.level));
    }

    @Test
    void moduleAuraRemovesProjectilesHurtsAndPushesNearbyMobs() {
        // Cooling, range and power are each set to level 1.
        ItemStack amulet = wear(w.player, 9400.5, "MCooling", 1);
        CustomData.update(DataComponents.CUSTOM_DATA, amulet, tag -> { tag.putInt("MRange", 1); tag.putInt("MPower", 1); });
        Arrow arrow = new Arrow(w.level);
        // The arrow is half a block from the wearer and the close mob one block, so both fall
        // inside the aura. The far mob, 4 blocks away, must stay untouched.
        arrow.setPos(9401.0, 64.5, 0.5);
        w.level.addFreshEntity(arrow);
        LivingEntity close = w.mob(9401.5, 64, 0.5);
        LivingEntity far = w.mob(9404.5, 64, 0.5);
        w.tick(1);
        assertTrue(arrow.isRemoved());
        assertTrue(close.getHealth() < 20.0F);
        // The close mob is pushed along +x, away from the wearer.
        assertTrue(close.getDeltaMovement().x > 0.1);
        assertEquals(20.0F, far.getHealth());
    }

    @Test
    void chargingStandChargesFromItsBatteryOpenOrClosedAndDropsBothWhenBroken() {
        BlockPos pos = new BlockPos(9500, 64, 0);
        w.player.setPos(9500.5, 65, 2.5);
        w.level.setBlock(pos, ((Block) ModBlocks.SHIELD_CHARGING_STAND.get()).defaultBlockState(), 3);
        // Using the block opens its menu, whose context string includes the stand's position.
        w.use(pos);
        assertTrue(TechMenuHooks.context(w.player.containerMenu).startsWith("ef:charger:9500:64:0"));
        // Slot 0 holds the amulet and slot 1 the battery.
        SimpleContainer slots = (SimpleContainer) TechMenuHooks.container(w.player.containerMenu);

        // Menu open: a broken amulet is restored, the battery is used up and its bucket comes back.
        ItemStack amulet = new ItemStack(ModBlocks.SHIELD_AMULET.get());
        ShieldAmuletItem.breakField(amulet, w.level);
        slots.setItem(0, amulet);
        slots.setItem(1, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        w.tick(1);
        // One tick after the slots are filled, the stand shows each stored item as an ItemDisplay
        // entity.
        assertEquals(2, near(Display.ItemDisplay.class, 9500).size(), "amulet and battery shown on the stand");
        w.tick(20);
        assertEquals(500, ShieldAmuletItem.getCharge(slots.getItem(0)));
        assertFalse(ShieldAmuletItem.isBroken(slots.getItem(0), w.level));
        assertTrue(slots.getItem(1).isEmpty());
        // With a user present, the empty bucket from the spent battery goes into that player's
        // inventory.
        assertTrue(w.player.getInventory().getItem(0).is(Items.BUCKET), "the bucket goes to the user");

        // Menu closed: the stand's own tick charges a drained amulet.
        ItemStack drained = new ItemStack(ModBlocks.SHIELD_AMULET.get());
        // Damage 300 means a charge of 200.
        drained.setDamageValue(300);
        slots.setItem(0, drained);
        slots.setItem(1, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        w.player.closeContainer();
        w.tick(11);
        // With the menu closed, the empty bucket drops as an item entity at the stand.
        assertEquals(1, dropped(Items.BUCKET), "with no user the bucket drops at the stand");
        // With the battery used up, the test takes the first display as the amulet and reads its
        // charge from the displayed stack.
        ItemStack stored = ((Display.ItemDisplay) near(Display.ItemDisplay.class, 9500).get(0)).getItemStack();
        assertEquals(500, ShieldAmuletItem.getCharge(stored));

        // A full amulet takes nothing; breaking the stand drops the amulet and the battery.
        w.use(pos);
        ((SimpleContainer) TechMenuHooks.container(w.player.containerMenu)).setItem(1, new ItemStack(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
        w.player.closeContainer();
        w.tick(11);
        // The full amulet did not use the new battery, so both are still shown.
        assertEquals(2, near(Display.ItemDisplay.class, 9500).size());
        w.level.removeBlock(pos, false);
        // Breaking the stand removes its displays and drops one amulet entity and one battery
        // entity.
        assertTrue(near(Display.ItemDisplay.class, 9500).isEmpty());
        assertEquals(1, dropped(ModBlocks.SHIELD_AMULET.get()));
        assertEquals(1, dropped(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()));
    }

    @Test
    void chargerMenuHandsBackWhatItCannotHoldAndClosesWhenTheStandIsBroken() {
        BlockPos pos = new BlockPos(9600, 64, 0);
        w.player.setPos(9600.5, 65, 2.5);
        w.level.setBlock(pos, ((Block) ModBlocks.SHIELD_CHARGING_STAND.get()).defaultBlockState(), 3);
        w.use(pos);
        SimpleContainer slots = (SimpleContainer) TechMenuHooks.container(w.player.containerMenu);

        // The third slot is not the stand's: 16 buckets go back to an inventory with room for 6, the other 10 drop.
        for (int i = 0; i < 36; i++) w.player.getInventory().items.set(i, new ItemStack(Items.BUCKET, i == 0 ? 10 : 16));
        slots.setItem(2, new ItemStack(Items.BUCKET, 16));
        w.tick(1);
        // Slot 2 is emptied on the next tick instead of holding the buckets.
        assertTrue(slots.getItem(2).isEmpty());
        assertEquals(36 * 16, w.player.getInventory().items.stream().mapToInt(ItemStack::getCount).sum());
        assertEquals(10, near(ItemEntity.class, 9600).stream().mapToInt(drop -> drop.getItem().getCount()).sum());

        // Broken with its menu open: the amulet drops once and is not stored on the stand again.
        slots.setItem(0, new ItemStack(ModBlocks.SHIELD_AMULET.get()));
        // The tick stores the amulet on the stand before the block is broken.
        w.tick(1);
        w.level.removeBlock(pos, false);
        w.tick(1);
        // The tick after the break closes the open menu. The amulet drops exactly once and is not
        // shown on the stand again.
        assertEquals(null, w.player.containerMenu);
        assertTrue(near(Display.ItemDisplay.class, 9600).isEmpty());
        assertEquals(1, near(ItemEntity.class, 9600).stream().filter(drop -> drop.getItem().is(ModBlocks.SHIELD_AMULET.get())).count());
    }

    /**
     * Counts item entities, not item totals, and always around x 9500, the first stand test's
     * position.
     */
    private int dropped(net.minecraft.world.item.Item item) {
        return (int) near(ItemEntity.class, 9500).stream().filter(drop -> drop.getItem().is(item)).count();
    }
}
