/*
 * Tests the force-field blocks that an active energy-field generator places, using only the
 * field's own block states, collision shapes and section stress. Each test first calls field(),
 * which builds a powered radius-3 cube and ticks the world until the generator is active. It then
 * sends damage in by three routes: direct block attacks, ProjectileImpactEvents posted on the
 * NeoForge bus, and explosions. The results are read back through the STAGE, POWERED and PHASED
 * properties and, by reflection, through SectionalFieldManager's stress per section. SECTIONS is
 * read as a static field, so each test uses its own x origin, 20 apart, and no field shares a
 * section with another test's field.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import com.lanlanex.mod.block.CloakFieldBlock;
import com.lanlanex.mod.block.ForceFieldBlock;
import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.feature.SectionalFieldManager;
import com.lanlanex.mod.megafix.DamageStageFix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import org.junit.jupiter.api.Test;

/** Issue 5: force-field blocks of an active generator's field (all placed at x 5000-5999). */
class ForceFieldTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own world and
     * player.
     */
    private final TestWorld w = new TestWorld();

    /** A generator with a cube field of radius 3, a high bucket in its battery and a powered lever below. */
    private EnergyFieldBlockEntity field(BlockPos gen, boolean cloak) {
        // The generator block must be placed before getBlockEntity can return the block entity
        // that is configured below.
        w.level.setBlock(gen, ModBlocks.ENERGY_FIELD_GENERATOR.get().defaultBlockState(), 3);
        EnergyFieldBlockEntity be = (EnergyFieldBlockEntity) w.level.getBlockEntity(gen);
        be.setFieldShape(2);
        be.setFieldRadius(3);
        be.setCloakMode(cloak);
        be.getItemHandler().setStackInSlot(0, new ItemStack(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get()));
        // The lever goes directly under the generator; one use switches it on and supplies the
        // redstone signal the field needs.
        BlockPos lever = gen.offset(0, -1, 0);
        w.level.setBlock(lever, ModBlocks.ENERGY_LEVER.get().defaultBlockState(), 3);
        w.use(lever);
        // Sixty ticks lets the generator take its energy from the bucket and put up the walls that
        // the tests then probe at offset 3, for example gen.offset(3, 0, 0). The assert stops the
        // test early if the battery or the lever did not take.
        w.tick(60);
        assertTrue(be.isActive());
        return be;
    }

    private BlockState at(BlockPos pos) {
        return w.level.getBlockState(pos);
    }

    /**
     * An empty collision shape in the entity's own CollisionContext means that this entity walks
     * through the block, so the same block can answer differently for a player and for an item.
     */
    private boolean passes(BlockPos pos, Entity entity) {
        return at(pos).getCollisionShape(w.level, pos, CollisionContext.of(entity)).isEmpty();
    }

    private void attack(BlockPos pos, int times) {
        for (int i = 0; i < times; i++) at(pos).attack(w.level, pos, w.player);
    }

    /**
     * No projectile moves: the hit is built on the block's west face, half a block up and centred
     * in z, and posted straight to the bus where the mod's impact listener reads it.
     */
    private void shoot(Projectile projectile, BlockPos pos) {
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, new BlockHitResult(new Vec3(pos.getX(), pos.getY() + 0.5, pos.getZ() + 0.5), Direction.WEST, pos, false)));
    }

    /**
     * Reads the private static SECTIONS map using the key that the private sectionKey method makes
     * for this level and position. It returns 0 when no section has been recorded yet, as for a
     * block that has never been hit.
     */
    private static int stress(ServerLevel level, BlockPos pos) throws Exception {
        Method key = SectionalFieldManager.class.getDeclaredMethod("sectionKey", ServerLevel.class, BlockPos.class);
        Field sections = SectionalFieldManager.class.getDeclaredField("SECTIONS");
        key.setAccessible(true);
        sections.setAccessible(true);
        Object section = ((Map<?, ?>) sections.get(null)).get(key.invoke(null, level, pos));
        if (section == null) return 0;
        Method stress = section.getClass().getDeclaredMethod("stress");
        stress.setAccessible(true);
        return (Integer) stress.invoke(section);
    }

    /**
     * One entity type shared by every test projectile, so the class name is the only thing that
     * tells the kinds apart.
     */
    private static final EntityType<Projectile> SHOT = new EntityType<>("shot", null, 0.25F, 0.25F);
    // The mod tells projectile kinds apart by their class's simple name.
    static class Snowball extends Projectile { Snowball(Level l) { super(SHOT, l); } }
    /**
     * The subclasses extend Snowball only to reuse its one-argument constructor; it is their
     * simple names that the mod matches.
     */
    static class Arrow extends Snowball { Arrow(Level l) { super(l); } }
    static class ThrownTrident extends Snowball { ThrownTrident(Level l) { super(l); } }
    static class ShulkerBullet extends Snowball { ShulkerBullet(Level l) { super(l); } }
    static class SmallFireball extends Snowball { SmallFireball(Level l) { super(l); } }
    static class LargeFireball extends Snowball { LargeFireball(Level l) { super(l); } }

    @Test
    void playersPassUnpoweredFieldOthersAreBlockedAndShipModeBlocksAll() {
        BlockPos gen = new BlockPos(5000, 64, 0), wall = gen.offset(3, 0, 0);
        EnergyFieldBlockEntity be = field(gen, false);
        // The item sits at x 5004.5, one block beyond the wall at x 5003, so it touches the wall
        // from outside.
        ItemEntity item = new ItemEntity(w.level, 5004.5, 64, 0.5, ItemStack.EMPTY);
        assertTrue(passes(wall, w.player));
        assertFalse(passes(wall, item));

        // POWERED is read with no tick in between, so switching on ship mode must update the
        // blocks that are already placed.
        be.setShipProtectionMode(true);
        assertTrue(at(wall).getValue(ForceFieldBlock.POWERED));
        assertFalse(passes(wall, w.player));
        assertFalse(passes(wall, item));
    }

    @Test
    void playerInsideFieldPhasesItAndIsSlowedButNotInShipMode() {
        BlockPos gen = new BlockPos(5020, 64, 0), wall = gen.offset(3, 0, 0);
        EnergyFieldBlockEntity be = field(gen, false);
        // The player stands inside the wall block. After one tick that block and the one above it,
        // where the player's upper half is, are phased, but the block two further along z is not.
        w.player.setPos(wall.getX() + 0.5, wall.getY(), wall.getZ() + 0.5);
        w.tick(1);
        assertTrue(at(wall).getValue(ForceFieldBlock.PHASED));
        assertTrue(at(wall.offset(0, 1, 0)).getValue(ForceFieldBlock.PHASED));
        assertFalse(at(wall.offset(0, 0, 2)).getValue(ForceFieldBlock.PHASED));
        assertTrue(w.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(w.player.hasEffect(MobEffects.WEAKNESS));

        // Moved ten blocks away; 12 ticks is enough for the phased state to lapse.
        w.player.setPos(5030.5, 64, 0.5);
        w.tick(12);
        assertFalse(at(wall).getValue(ForceFieldBlock.PHASED));

        be.setShipProtectionMode(true);
        BlockPos other = gen.offset(-3, 0, 0);
        // In ship mode a second player stands inside the opposite wall and does not phase it.
        w.player("Alex", other.getX() + 0.5, other.getY(), other.getZ() + 0.5);
        w.tick(1);
        assertFalse(at(other).getValue(ForceFieldBlock.PHASED));
    }

    @Test
    void attacksProjectilesAndExplosionsStressASectionUntilItBreaksAndReturns() {
        // The wall and its mate lie in one 4x4x4 section and share that section's stress; the
        // block at outside lies on the far side of the cube, in another section.
        BlockPos gen = new BlockPos(5040, 64, 0), wall = gen.offset(3, 0, 0), mate = wall.offset(0, 1, 1), outside = gen.offset(-3, 0, 0);
        field(gen, false);
        // 252 is at least 240, so both blocks of the section reach stage 1, while the other
        // section stays at 0.
        attack(wall, 14); // 14 x 18 = 252
        assertEquals(1, at(wall).getValue(ForceFieldBlock.STAGE));
        assertEquals(1, at(mate).getValue(ForceFieldBlock.STAGE));
        assertEquals(0, at(outside).getValue(ForceFieldBlock.STAGE));

        // A large fireball adds 330, giving 582, which is stage 2 because 480 <= 582 < 720.
        shoot(new LargeFireball(w.level), mate); // + 330 = 582
        assertEquals(2, at(wall).getValue(ForceFieldBlock.STAGE));

        // The blast centre lies a block and a half past the wall's x, outside the field. 1202
        // passes 1200 for stage 5; the next blast, at 1822, passes 1680 for stage 7; the third
        // reaches 2000.
        w.level.explode(null, 5044.5, 64.5, 0.5, 4.0F, false, Level.ExplosionInteraction.TNT); // + 620 = 1202
        assertEquals(5, at(mate).getValue(ForceFieldBlock.STAGE));
        w.level.explode(null, 5044.5, 64.5, 0.5, 4.0F, false, Level.ExplosionInteraction.TNT); // 1822: stage 7
        assertEquals(7, at(mate).getValue(ForceFieldBlock.STAGE));
        w.level.explode(null, 5044.5, 64.5, 0.5, 4.0F, false, Level.ExplosionInteraction.TNT); // 2000: broken
        // A broken section removes all of its blocks, while the other section's blocks stay in
        // place.
        assertTrue(at(wall).isAir());
        assertTrue(at(mate).isAir());
        assertTrue(ModBlocks.isAnyForceField(at(outside).getBlock()));

        // The broken section stays empty for DESTROYED_TICKS. Stopping 100 ticks short and then
        // ticking 101 more brackets the moment of return; the blocks come back at stage 2, not at
        // 0.
        w.tick(SectionalFieldManager.DESTROYED_TICKS - 100);
        assertTrue(at(wall).isAir());
        w.tick(101);
        assertEquals(2, at(wall).getValue(ForceFieldBlock.STAGE));
        assertEquals(2, at(mate).getValue(ForceFieldBlock.STAGE));
    }

    @Test
    void repairPutsMissingBlocksBackOutsideBrokenSectionsAndKeepsStages() {
        BlockPos gen = new BlockPos(5060, 64, 0), wall = gen.offset(3, 0, 0), hole = gen.offset(-3, 0, 0);
        // brokenHole and broken are in the same corner section; hole is in an intact section.
        BlockPos brokenHole = gen.offset(-3, -3, -3), broken = gen.offset(-3, -2, -2);
        field(gen, false);
        shoot(new LargeFireball(w.level), wall);
        w.level.removeBlock(hole, false);
        w.level.removeBlock(brokenHole, false);
        // Seven fireballs make 2310 stress, which is past 2000, so the corner section breaks.
        for (int i = 0; i < 7; i++) shoot(new LargeFireball(w.level), broken);
        assertTrue(at(broken).isAir());

        // After 120 ticks the intact section's missing block is back. The wall keeps stage 1 from
        // its one fireball (330). The removed block of the broken section is not put back.
        w.tick(120);
        assertTrue(ModBlocks.isAnyForceField(at(hole).getBlock()));
        assertEquals(1, at(wall).getValue(ForceFieldBlock.STAGE));
        assertTrue(at(brokenHole).isAir());
    }

    @Test
    void cloakFieldIsInvisibleAndTakesTheSameRules() {
        BlockPos gen = new BlockPos(5080, 64, 0), wall = gen.offset(3, 0, 0);
        field(gen, true);
        BlockState state = at(wall);
        assertSame(ModBlocks.FORCE_FIELD_CLOAK.get(), state.getBlock());
        // Cloak blocks draw nothing but keep the same collision, stage and phasing rules as the
        // visible field.
        assertEquals(RenderShape.INVISIBLE, ((CloakFieldBlock) state.getBlock()).getRenderShape(state));
        assertTrue(passes(wall, w.player));
        assertFalse(passes(wall, new ItemEntity(w.level, 5084.5, 64, 0.5, ItemStack.EMPTY)));
        attack(wall, 14);
        assertEquals(1, at(wall.offset(0, 1, 1)).getValue(ForceFieldBlock.STAGE));
        w.player.setPos(wall.getX() + 0.5, wall.getY(), wall.getZ() + 0.5);
        w.tick(1);
        assertTrue(at(wall).getValue(ForceFieldBlock.PHASED));
    }

    @Test
    void stageAndBreakThresholdsAndProjectileDamageTable() throws Exception {
        // Stages change every 240 stress: for each stage from 1 to 7, one below 240 times the
        // stage is still the previous stage.
        for (int stage = 1; stage <= 7; stage++) {
            assertEquals(stage - 1, DamageStageFix.stage(240 * stage - 1));
            assertEquals(stage, DamageStageFix.stage(240 * stage));
        }
        BlockPos gen = new BlockPos(5100, 64, 0);
        field(gen, false);
        // One corner block in each of the field's eight 4x4x4 sections.
        Projectile[] shots = {new LargeFireball(w.level), new SmallFireball(w.level), new ShulkerBullet(w.level),
                new Arrow(w.level), new ThrownTrident(w.level), new Snowball(w.level)};
        int[] damage = {330, 220, 120, 65, 65, 85};
        for (int i = 0; i < shots.length; i++) {
            // Bits 0, 1 and 2 of i choose the sign of x, y and z, so each shot lands on a
            // different corner and a different section; for example i = 5 gives (3, -3, 3). With
            // six shots the (3, 3, 3) corner stays untouched for the checks that follow.
            BlockPos corner = gen.offset((i & 1) == 0 ? -3 : 3, (i & 2) == 0 ? -3 : 3, (i & 4) == 0 ? -3 : 3);
            shoot(shots[i], corner);
            // The failure message names the projectile class, so a wrong entry in the damage table
            // shows its kind.
            assertEquals(damage[i], stress(w.level, corner), shots[i].getClass().getSimpleName());
        }
        BlockPos last = gen.offset(3, 3, 3);
        // Just under MAX_STRESS the block shows stage 7 and is not broken, so 7 is the highest
        // stage.
        SectionalFieldManager.damageAt(w.level, last, SectionalFieldManager.MAX_STRESS - 1);
        assertEquals(7, at(last).getValue(ForceFieldBlock.STAGE));
        // A hit of zero still breaks a section sitting at MAX_STRESS - 1.
        SectionalFieldManager.damageAt(w.level, last, 0); // a hit adds at least 1
        assertTrue(at(last).isAir());
        // After the break the section's stress is still recorded and is not 0.
        assertNotEquals(0, stress(w.level, last));
    }
}
