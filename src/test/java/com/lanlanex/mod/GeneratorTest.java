/*
 * Drives the energy-field generator through the paths a player would use: placing the generator
 * item, using the block to open its menu, shift-clicking a bucket into the battery, placing and
 * toggling a lever, clicking the screen's buttons and sending PacketUpdateField. Each test
 * compares the positions the field occupies, from w.fieldBlocks, with sets built by expected() and
 * shell() or by AeronauticsCompat. Each test has its own x origin. The save/load test replaces w
 * with a second world part way through, which is why w is not final.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.lanlanex.mod.block.ForceFieldBlock;
import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.compat.AeronauticsCompat;
import com.lanlanex.mod.gui.EnergyFieldScreen;
import com.lanlanex.mod.network.PacketUpdateField;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GeneratorTest {
    /**
     * Top-left corner of the 256x246 generator screen centred in the GUI; the offsets passed to
     * click() are measured from it.
     */
    private static final int LEFT = (Minecraft.GUI_WIDTH - 256) / 2, TOP = (Minecraft.GUI_HEIGHT - 246) / 2;
    private TestWorld w = new TestWorld();

    /**
     * Puts the item in the main hand and calls its useOn with a hit at the top centre of pos on
     * the given face, as a right click would.
     */
    private void useOn(Item item, BlockPos pos, Direction face) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        item.useOn(new UseOnContext(w.player, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), face, pos, false)));
    }

    /** Stands within reach of a new generator, opens it and shift-clicks the bucket from the hotbar into its battery slot. */
    private EnergyFieldBlockEntity generator(BlockPos g, Item bucket) {
        // The player stands 6.5 blocks north of the generator, in reach. The menu-closing test
        // relies on this distance when it later moves the player away.
        w.player.setPos(g.getX() + 0.5, g.getY(), g.getZ() - 6.5);
        useOn(ModBlocks.ENERGY_FIELD_GENERATOR_ITEM.get(), g, Direction.UP);
        w.use(g);
        w.player.getInventory().items.set(0, new ItemStack(bucket));
        // Shift-clicks the menu slot that holds hotbar item 0, sending the bucket to the battery
        // slot. The tick lets the generator empty the bucket into its reservoir, so a low bucket
        // reads 6000 and the slot is left empty.
        w.player.containerMenu.quickMoveStack(w.player, 28);
        w.tick(1);
        return (EnergyFieldBlockEntity) w.level.getBlockEntity(g);
    }

    private BlockPos lever(BlockPos g) {
        // The lever goes one block east of the generator and is switched on by a single use.
        BlockPos lever = g.offset(1, 0, 0);
        useOn(ModBlocks.ENERGY_LEVER_ITEM.get(), lever, Direction.UP);
        w.use(lever);
        return lever;
    }

    /**
     * Collects every offset in the cube of side 2r + 1 that the predicate accepts, as absolute
     * positions around g.
     */
    private Set<BlockPos> expected(BlockPos g, int r, Predicate<int[]> inShape) {
        Set<BlockPos> all = new HashSet<>();
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++)
            if (inShape.test(new int[]{x, y, z})) all.add(g.offset(x, y, z));
        return all;
    }

    /**
     * Accepts integer offsets whose distance from the centre is within half a block of r. For r =
     * 5, (5, 0, 0) and (4, 3, 0) are at distance 5 and are in the shell, while (4, 2, 0), at about
     * 4.47, is not.
     */
    private static boolean shell(int[] p, int r) {
        double d = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
        return d >= r - 0.5 && d <= r + 0.5;
    }

    private void click(EnergyFieldScreen screen, int x, int y, int button) {
        // After the click, one tick lets the server apply the change before the caller asserts.
        screen.mouseClicked(LEFT + x, TOP + y, button);
        w.tick(1);
    }

    @Test
    void batteryAndRedstoneRaiseTheFieldAndTakeItDown() {
        BlockPos g = new BlockPos(4100, 64, 0);
        EnergyFieldBlockEntity be = generator(g, ModBlocks.ENERGY_FLUID_LOW_BUCKET.get());
        EnergyFieldScreen screen = assertInstanceOf(EnergyFieldScreen.class, Minecraft.getInstance().screen);
        assertEquals(6000, be.getEnergyStored());
        assertTrue(be.getItemHandler().getStackInSlot(0).isEmpty());
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        assertEquals(6000, screen.fieldMenu().getEnergyStored());
        assertEquals(5, screen.fieldMenu().getRadius());
        assertTrue(graphics.strings.stream().anyMatch(t -> t.text().equals("gui.energyfield.generator.energy")));

        // With no redstone the generator stays inactive even with energy, and places no blocks.
        w.tick(30);
        assertFalse(be.isActive());
        assertTrue(w.fieldBlocks(g, 6).isEmpty());
        BlockPos lever = lever(g);
        // The generator becomes active as soon as the lever is used, but blocks appear over
        // several ticks: after 1 tick there are between 1 and 19, and after 90 more the full
        // radius-5 sphere shell is there.
        assertTrue(be.isActive());
        w.tick(1);
        assertTrue(w.fieldBlocks(g, 6).size() > 0 && w.fieldBlocks(g, 6).size() < 20);
        w.tick(90);
        assertEquals(expected(g, 5, p -> shell(p, 5)), w.fieldBlocks(g, 6));
        int energy = be.getEnergyStored();
        w.tick(20);
        // Holding the field up for 20 ticks costs exactly 1 energy.
        assertEquals(energy - 1, be.getEnergyStored());

        // Switching the lever off removes every field block at once, with no tick.
        w.use(lever);
        assertFalse(be.isActive());
        assertTrue(w.fieldBlocks(g, 6).isEmpty());
    }

    @Test
    void bucketsFillTheReservoirUpToItsCapacity() {
        EnergyFieldBlockEntity be = generator(new BlockPos(4200, 64, 0), ModBlocks.ENERGY_FLUID_MED_BUCKET.get());
        // A medium bucket fills the reservoir to 24000. A high bucket added after that is left in
        // the slot, and the stored energy does not change.
        assertEquals(24000, be.getEnergyStored());
        w.player.getInventory().items.set(0, new ItemStack(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get()));
        w.player.containerMenu.quickMoveStack(w.player, 28);
        w.tick(1);
        assertEquals(24000, be.getEnergyStored());
        assertFalse(be.getItemHandler().getStackInSlot(0).isEmpty());
    }

    @Test
    void anEmptyReservoirRemovesTheField() {
        BlockPos g = new BlockPos(4250, 64, 0);
        EnergyFieldBlockEntity be = generator(g, ModBlocks.ENERGY_FLUID_LOW_BUCKET.get());
        lever(g);
        w.tick(100);
        assertFalse(w.fieldBlocks(g, 6).isEmpty());
        // As /data merge does: the block's own data with an almost empty reservoir, loaded into it.
        CompoundTag tag = new CompoundTag();
        // The block entity's own saved data, with only Energy replaced, is loaded back. With 1
        // unit and a cost of 1 per 20 ticks, the reservoir is empty after 20 ticks and the field
        // comes down.
        be.saveAdditional(tag, null);
        tag.putInt("Energy", 1);
        be.loadAdditional(tag, null);
        w.tick(20);
        assertEquals(0, be.getEnergyStored());
        assertFalse(be.isActive());
        assertTrue(w.fieldBlocks(g, 6).isEmpty());
    }

    @Test
    void screenControlsReshapeTheActiveFieldUnlessItIsLocked() {
        BlockPos g = new BlockPos(4300, 64, 0);
        EnergyFieldBlockEntity be = generator(g, ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get());
        assertEquals(72000, be.getEnergyStored());
        EnergyFieldScreen screen = (EnergyFieldScreen) Minecraft.getInstance().screen;
        lever(g);
        // Left column rows 26 apart from y 31: shape, radius, colour, cloak, glow; right column: manual, ship.
        click(screen, 20, 36, 0);
        w.tick(100);
        assertEquals(expected(g, 5, p -> p[1] == -1 ? p[0] * p[0] + p[2] * p[2] <= 25.5 : p[1] >= 0 && shell(p, 5)), w.fieldBlocks(g, 6));
        // A second left click on the shape row reaches the cube, and a right click on the radius
        // row lowers the radius to 4, giving every offset whose largest axis distance is exactly
        // 4.
        click(screen, 20, 36, 0);
        click(screen, 20, 62, 1);
        w.tick(120);
        assertEquals(expected(g, 4, p -> Math.max(Math.abs(p[0]), Math.max(Math.abs(p[1]), Math.abs(p[2]))) == 4), w.fieldBlocks(g, 6));

        // The colour row moves the field to colour 1, and the glow row sets LIT on its blocks.
        click(screen, 20, 88, 0);
        click(screen, 20, 140, 0);
        w.tick(120);
        BlockState state = w.level.getBlockState(g.offset(4, 0, 0));
        assertEquals(ModBlocks.getForceFieldByColor(1), state.getBlock());
        assertTrue(state.getValue(ForceFieldBlock.LIT));
        click(screen, 20, 114, 0);
        w.tick(120);
        assertEquals(ModBlocks.FORCE_FIELD_CLOAK.get(), w.level.getBlockState(g.offset(4, 0, 0)).getBlock());
        // The manual button is clicked on and then off again before the ship button is clicked.
        // Ship mode sets POWERED on every field block with no extra tick.
        click(screen, 140, 60, 0);
        assertTrue(be.isManualMode());
        click(screen, 140, 60, 0);
        click(screen, 140, 90, 0);
        assertTrue(be.isShipProtectionMode());
        assertTrue(w.fieldBlocks(g, 6).stream().allMatch(p -> w.level.getBlockState(p).getValue(ForceFieldBlock.POWERED)));

        w.tick(100);
        // With one field block removed, the packet is sent straight to the server. By the asserts,
        // the player gets one message, shape, radius and manual mode stay as they were, and the
        // colour becomes 2.
        w.level.removeBlock(w.fieldBlocks(g, 6).iterator().next(), false);
        int messages = w.player.messages.size();
        PacketDistributor.sendToServer(new PacketUpdateField(g, 0, 3, 2, false, true, true, true, true, true, 0));
        assertEquals(messages + 1, w.player.messages.size());
        assertEquals(2, be.getFieldShape());
        assertEquals(4, be.getFieldRadius());
        assertFalse(be.isManualMode());
        assertEquals(2, be.getFieldColor());
    }

    @Test
    void theMenuClosesOutOfReachOrWithTheBlockAndSettingsNeedItOpen() {
        BlockPos g = new BlockPos(4500, 64, 0);
        EnergyFieldBlockEntity be = generator(g, ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get());
        // Twenty blocks south of the generator is out of reach, and one tick closes the menu. The
        // packet sent after that changes nothing: shape stays 0 and radius stays 5.
        w.player.setPos(4500.5, 64, 20.5);
        w.tick(1);
        assertEquals(null, w.player.containerMenu);
        PacketDistributor.sendToServer(new PacketUpdateField(g, 2, 9, 3, false, false, false, false, false, false, 0));
        assertEquals(0, be.getFieldShape());
        assertEquals(5, be.getFieldRadius());

        // Back in reach, reopened, and a second bucket put in: the full reservoir leaves it in the slot.
        w.player.setPos(4500.5, 64, -6.5);
        w.use(g);
        w.player.getInventory().items.set(0, new ItemStack(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get()));
        w.player.containerMenu.quickMoveStack(w.player, 28);
        w.tick(1);
        assertFalse(be.getItemHandler().getStackInSlot(0).isEmpty(), "a full reservoir leaves the bucket in the slot");
        // Removing the generator closes its menu on the next tick.
        w.level.removeBlock(g, false);
        w.tick(1);
        assertEquals(null, w.player.containerMenu, "the bucket dropped with the block cannot be taken from the menu too");
    }

    @Test
    void manualPositionsAndChromaticColourSurviveSaveAndLoad() {
        BlockPos g = new BlockPos(4600, 64, 0);
        EnergyFieldBlockEntity be = generator(g, ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get());
        lever(g);
        List<BlockPos> manual = List.of(g.offset(3, 0, 0), g.offset(0, 0, 3), g.offset(-3, 1, 0));
        ItemStack marker = new ItemStack(ModBlocks.FIELD_MARKER.get());
        w.player.setItemInHand(InteractionHand.MAIN_HAND, marker);
        for (BlockPos p : manual)
            marker.getItem().useOn(new UseOnContext(w.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, Direction.UP, p.offset(0, -1, 0), false)));
        marker.getItem().useOn(new UseOnContext(w.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, Direction.UP, g, false)));
        PacketDistributor.sendToServer(new PacketUpdateField(g, 0, 5, 6, false, false, false, false, true, false, 0));
        w.tick(10);
        assertEquals(new HashSet<>(manual), w.fieldBlocks(g, 6));
        CompoundTag saved = new CompoundTag();
        be.saveAdditional(saved, null);

        TestWorld loaded = new TestWorld();
        // Copies the 13-cube of block states around g into a new world with flag 2 and then loads
        // the saved tag into the copied generator. One tick later the three manual positions are
        // back.
        for (int x = -6; x <= 6; x++) for (int y = -6; y <= 6; y++) for (int z = -6; z <= 6; z++)
            loaded.level.setBlock(g.offset(x, y, z), w.level.getBlockState(g.offset(x, y, z)), 2);
        EnergyFieldBlockEntity again = (EnergyFieldBlockEntity) loaded.level.getBlockEntity(g);
        again.loadAdditional(saved, null);
        w = loaded;
        w.tick(1);
        assertEquals(new HashSet<>(manual), w.fieldBlocks(g, 6));
        Set<Block> colours = new HashSet<>();
        // Over 40 ticks the block at a manual position changes type more than once, while the
        // stored colour stays 6, so the colour cycles without changing the saved setting.
        for (int i = 0; i < 40; i++) {
            w.tick(1);
            colours.add(w.level.getBlockState(manual.get(0)).getBlock());
        }
        assertEquals(6, again.getFieldColor());
        assertTrue(colours.size() > 1);
    }

    @Test
    void shipModePowersTheFieldAndFollowsTheStructure() {
        BlockPos g = new BlockPos(4800, 64, 0);
        // A 7x5 concrete platform under the generator, reaching x offset 3; in ship mode the field
        // wraps the structure instead of using a shape.
        for (int x = -3; x <= 3; x++) for (int z = -2; z <= 2; z++) w.level.setBlock(g.offset(x, -1, z), Blocks.WHITE_CONCRETE.defaultBlockState(), 3);
        EnergyFieldBlockEntity be = generator(g, ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get());
        click((EnergyFieldScreen) Minecraft.getInstance().screen, 140, 90, 0);
        assertTrue(be.isShipProtectionMode());
        lever(g);
        w.tick(200);
        Set<BlockPos> shell = new HashSet<>(AeronauticsCompat.getAeronauticsFieldPositions(be));
        // The field reaches x offset 5, two blocks past the platform's edge at 3. It matches
        // AeronauticsCompat's positions, and its blocks are powered with a full-block collision
        // for the player.
        assertTrue(shell.contains(g.offset(5, -1, 0)));
        assertEquals(shell, w.fieldBlocks(g, 12));
        BlockState state = w.level.getBlockState(g.offset(5, -1, 0));
        assertTrue(state.getValue(ForceFieldBlock.POWERED));
        assertEquals(Shapes.block(), state.getCollisionShape(w.level, g.offset(5, -1, 0), CollisionContext.of(w.player)));

        // Extending the platform to x offset 7 moves the field out to 9, again two beyond the
        // edge; fieldBlocks searches a radius of 12 to cover it.
        for (int x = 4; x <= 7; x++) w.level.setBlock(g.offset(x, -1, 0), Blocks.WHITE_CONCRETE.defaultBlockState(), 3);
        w.tick(200);
        Set<BlockPos> moved = w.fieldBlocks(g, 12);
        assertTrue(moved.contains(g.offset(9, -1, 0)));
        assertEquals(new HashSet<>(AeronauticsCompat.getAeronauticsFieldPositions(be)), moved);
    }
}
