/*
 * Runs the server side of a force-field generator: it burns stored energy once every 20 ticks and
 * places force-field blocks around itself a batch at a time, then switches to repairing them. tick
 * drives the cycle in order: delegated hooks and refilling, a one-time reconcile after loading,
 * turning on from a redstone signal, the ship shell refresh, the energy drain, and then placement
 * or repair. Three position lists share the field state: targetPositions holds where blocks should
 * go, currentFieldBlocks holds where they are known to stand, and persistedFieldBlocks holds
 * positions read from the save. removeField clears all three lists and resets both indexes. Saving
 * writes the settings plus every known field position relative to the generator. Loading sets
 * needsFieldReconcile, so the first server tick removes leftover blocks once a level is available.
 */
package com.lanlanex.mod.blockentity;

import com.lanlanex.mod.block.ForceFieldBlock;
import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.compat.AeronauticsCompat;
import com.lanlanex.mod.gui.EnergyFieldMenu;
import com.lanlanex.mod.megafix.ArcaneGameplayHooks;
import com.lanlanex.mod.megafix.ArcanePolishHooks;
import com.lanlanex.mod.megafix.ChromaticFieldFix;
import com.lanlanex.mod.megafix.EnergyGridFix;
import com.lanlanex.mod.megafix.FieldGeneratorFix;
import com.lanlanex.mod.megafix.FieldRepairFix;
import com.lanlanex.mod.megafix.GeneratorCloakFix;
import com.lanlanex.mod.megafix.GeneratorModuleFix;
import com.lanlanex.mod.megafix.GeneratorUpgradeFix;
import com.lanlanex.mod.megafix.LaserAndFieldHooks;
import com.lanlanex.mod.tech.LocalizedComponents;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EnergyFieldBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Loaded energy is clamped to this cap, which equals the value of the high-energy bucket.
     */
    private static final int MAX_ENERGY = 72000;
    private static final int BLOCKS_PER_TICK = 8;
    private static final int REPAIR_PER_TICK = 64;

    private final ItemStackHandler itemHandler = new ItemStackHandler(1);

    /**
     * In prepareAutoFieldPositions, 0 builds a sphere shell, 1 a dome with a floor, and any other
     * value a cube shell.
     */
    private int fieldShape = 0;
    private int fieldRadius = 5;
    private int fieldColor = 0;
    private boolean isActive = false;
    private boolean cloakMode = false;
    private boolean glowMode = false;
    private int energyStored = 0;
    private int tickCounter = 0;
    /**
     * Ordered positions the field should fill; generationIndex points at the next one tick will
     * place.
     */
    private final List<BlockPos> targetPositions = new ArrayList<>();
    /**
     * Positions known to hold a force-field block; the contains checks keep it free of duplicates.
     */
    private final List<BlockPos> currentFieldBlocks = new ArrayList<>();
    private int generationIndex = 0;
    private int repairIndex = 0;
    private boolean manualMode = false;
    private final List<BlockPos> manualPositions = new ArrayList<>();
    private boolean shipProtectionMode = false;
    /**
     * Positions read from the save; reconcileLoadedField uses them to find stale blocks.
     */
    private final List<BlockPos> persistedFieldBlocks = new ArrayList<>();
    /**
     * Set during load and handled in tick, where a level is available to read and change blocks.
     */
    private boolean needsFieldReconcile = false;
    /**
     * Ticks left before the ship shell may refresh; while it is above zero and persisted blocks
     * exist, placement pauses.
     */
    private int shipRefreshDelay = 0;
    private int shipRefreshFailures = 0;
    /**
     * Set by any powered signal; when power is lost, only a generator with this flag set is turned
     * off.
     */
    private boolean redstoneControlled = false;

    public EnergyFieldBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_FIELD_BE.get(), pos, state);
    }

    @Override public Component getDisplayName() { return LocalizedComponents.translatable("block.energyfield.energy_field_generator"); }
    @Override public AbstractContainerMenu createMenu(int pId, Inventory inv, Player p) { return new EnergyFieldMenu(pId, inv, this); }

    public void setFieldShape(int s) { LaserAndFieldHooks.setFieldShape(this, s); }
    public void setFieldRadius(int r) { LaserAndFieldHooks.setFieldRadius(this, r); }
    public void setFieldColor(int c) { ChromaticFieldFix.setFieldColor(this, c); }
    public void setCloakMode(boolean c) { GeneratorCloakFix.set(this, c); }
    /**
     * The rebuild happens only when the value changes and the field is up, so every existing block
     * is removed and regenerated with the new state.
     */
    public void setGlowMode(boolean g) { if(glowMode!=g) { glowMode=g; if(isActive) rebuildField(); setChanged(); } }
    public void setManualMode(boolean m) { LaserAndFieldHooks.setManualMode(this, m); }
    public void setShipProtectionMode(boolean a) { LaserAndFieldHooks.setShipProtectionMode(this, a); }
    public boolean isActive() { return isActive; }
    /**
     * A powered signal claims control and starts the generator if it is idle; losing power stops
     * it only when redstone held control, so a generator turned on another way keeps running.
     */
    public void onRedstoneChange(Level level, boolean powered) { if (powered) { redstoneControlled = true; if (!isActive) activate(level); } else if (redstoneControlled) { redstoneControlled = false; if (isActive) deactivate(level); } setChanged(); }
    public void applyManualPositions(List<BlockPos> positions) { LaserAndFieldHooks.applyManualPositions(this, positions); }

    /**
     * Runs only on the server. removeField resets generationIndex, so later ticks place the whole
     * recomputed field again from the start. The generator stays active only if it has energy
     * left.
     */
    private void rebuildField() {
        Level l = getLevel();
        if (l == null || l.isClientSide) return;

        removeField(l);
        prepareFieldPositions();
        isActive = energyStored > 0;
        l.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
    }
    /**
     * GeneratorModuleFix runs on both sides; everything after the client check is server only.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, EnergyFieldBlockEntity be) {
        GeneratorModuleFix.tickGenerator(level, pos, be);
        if (level.isClientSide) return;
        be.tickCounter++;
        ArcanePolishHooks.tickGeneratorSparks(level, pos, be);
        ArcaneGameplayHooks.tickFieldInteraction(level, be);
        be.tryFillReservoir();
        EnergyGridFix.feedGenerator(level, pos, be);

        // This must run before the active check, because an inactive generator still has to clear
        // blocks left over from its save.
        if (be.needsFieldReconcile) be.reconcileLoadedField(level);

        // An idle generator with energy starts by itself whenever any neighbour supplies a
        // redstone signal; it places nothing until the next tick.
        if (!be.isActive) {
            if (be.energyStored > 0 && level.hasNeighborSignal(pos)) {
                be.activate(level);
            }
            return;
        }

        // After a load the delay counts down first, then the shell is recomputed every 20 ticks.
        if (be.shipProtectionMode) {
            if (be.shipRefreshDelay > 0) {
                be.shipRefreshDelay--;
            } else if (be.tickCounter % 20 == 0) {
                be.refreshShipField(level);
            }
        }


        // Energy is drained once a second. Example: cloak and glow together cost 1 + 3 + 2 = 6 per
        // second, so a full 72000 lasts 12000 seconds; ship mode alone costs 10.
        if (be.tickCounter % 20 == 0) {
            int baseCost = 1;
            int augmentCost = 0;
            if (be.cloakMode) augmentCost += 3;
            if (be.glowMode) augmentCost += 2;
            if (be.shipProtectionMode) augmentCost += 9;
            int totalConsumption = baseCost + augmentCost;

            be.energyStored = Math.max(0, be.energyStored - totalConsumption);

            // Energy is clamped at zero, and an empty generator tears down its field and skips
            // placement this tick.
            if (be.energyStored <= 0) {
                be.deactivate(level);
                return;
            }
            be.setChanged();
            level.sendBlockUpdated(be.getBlockPos(), be.getBlockState(), be.getBlockState(), 2);
        }

        // A ship field restored from a save is left alone until the refresh delay runs out.
        if (be.shipProtectionMode && !be.persistedFieldBlocks.isEmpty() && be.shipRefreshDelay > 0) return;

        // Up to generationSpeed targets are placed per tick until every target has been visited;
        // after that, every tick goes to repair.
        if (be.generationIndex < be.targetPositions.size()) {
            for (int i = 0; i < GeneratorUpgradeFix.generationSpeed(be) && be.generationIndex < be.targetPositions.size(); i++)
                be.placeOrUpdateField(level, be.targetPositions.get(be.generationIndex++));
        } else {
            be.repairFieldBatch(level, GeneratorUpgradeFix.repairBatch(be));
        }
    }

    /**
     * The POWERED property mirrors ship mode on top of the colour state chosen by
     * ChromaticFieldFix.
     */
    private BlockState desiredFieldState() {
        return ((BlockState) ChromaticFieldFix.desiredState(this)).setValue(ForceFieldBlock.POWERED, shipProtectionMode);
    }

    /**
     * An existing force-field block is rewritten only when its state differs. Air or replaceable
     * blocks are overwritten. Any other block is skipped and not recorded, so the field has a gap
     * there.
     */
    private void placeOrUpdateField(Level level, BlockPos pos) {
        BlockState current = level.getBlockState(pos);
        BlockState desired = desiredFieldState();
        if (ModBlocks.isAnyForceField(current.getBlock())) {
            if (!current.equals(desired)) level.setBlock(pos, desired, 3);
            if (!currentFieldBlocks.contains(pos)) currentFieldBlocks.add(pos.immutable());
            return;
        }
        if (current.isAir() || current.is(BlockTags.REPLACEABLE)) {
            level.setBlock(pos, desired, 3);
            if (!currentFieldBlocks.contains(pos)) currentFieldBlocks.add(pos.immutable());
        }
    }

    private void repairFieldBatch(Level level, int budget) {
        FieldRepairFix.repairBatch(this, level, budget);
    }

    /**
     * Returns 6000, 24000 or 72000 for the low, medium and high energy buckets, and 0 for anything
     * else.
     */
    private int getEnergyValue(ItemStack stack) {
        if (stack.is(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get())) return 6000;
        if (stack.is(ModBlocks.ENERGY_FLUID_MED_BUCKET.get())) return 24000;
        if (stack.is(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get())) return 72000;
        return 0;
    }

    private void tryFillReservoir() {
        FieldGeneratorFix.fill(this);
    }

    /**
     * The refill runs first, so an empty generator holding a fuel item can still start; if energy
     * is still zero, nothing changes.
     */
    public void activate(Level level) {
        tryFillReservoir();
        if (energyStored > 0) {
            isActive = true;
            prepareFieldPositions();
            setChanged();
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * This runs whatever the energy level is; every known force-field block is removed.
     */
    public void deactivate(Level level) {
        isActive = false;
        removeField(level);
        setChanged();
        level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
    }

    private void prepareFieldPositions() {
        ArcaneGameplayHooks.prepareFieldPositions(this);
    }

    /**
     * For the sphere, cells whose distance from the centre lies within r ± 0.5 are kept (r = 5
     * keeps 4.5 to 5.5). The dome adds a floor disc one block below the centre to the upper
     * half-shell from y = 0 to r. The cube keeps cells with any coordinate at ±r, so r = 1 gives
     * 26 cells. The LinkedHashSet removes duplicates and keeps the loop order, and the results are
     * appended to targetPositions without clearing it.
     */
    private void prepareAutoFieldPositions() {
        int r = GeneratorUpgradeFix.effectiveRadius(this);
        BlockPos center = getBlockPos();
        Set<BlockPos> positions = new LinkedHashSet<>();
        if (fieldShape == 0) {
            for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
                double dist = Math.sqrt(x*x + y*y + z*z);
                if (dist >= r - 0.5 && dist <= r + 0.5) positions.add(center.offset(x, y, z));
            }
        } else if (fieldShape == 1) {
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                if (x*x + z*z <= (double) r*r + 0.5) positions.add(center.offset(x, -1, z));
                for (int y = 0; y <= r; y++) {
                    double dist = Math.sqrt(x*x + y*y + z*z);
                    if (dist >= r - 0.5 && dist <= r + 0.5) positions.add(center.offset(x, y, z));
                }
            }
        } else {
            for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
                if (Math.abs(x) == r || Math.abs(y) == r || Math.abs(z) == r) positions.add(center.offset(x, y, z));
            }
        }
        targetPositions.addAll(positions);
    }

    /**
     * In ship mode the saved blocks become the targets as they stand, and only those still holding
     * a force field count as placed. Otherwise, saved blocks outside the freshly computed targets
     * are removed. In both branches placement restarts at index 0; positions that already hold a
     * force field are only updated when their state differs.
     */
    private void reconcileLoadedField(Level level) {
        if (shipProtectionMode && !persistedFieldBlocks.isEmpty()) {
            Set<BlockPos> restored = new LinkedHashSet<>(persistedFieldBlocks);
            targetPositions.clear();
            targetPositions.addAll(restored);
            currentFieldBlocks.clear();
            for (BlockPos pos : restored)
                if (ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) currentFieldBlocks.add(pos.immutable());
            generationIndex = 0;
            repairIndex = 0;
            needsFieldReconcile = false;
            // The refresh is held back for at least 80 ticks.
            shipRefreshDelay = Math.max(shipRefreshDelay, 80);
            setChanged();
            return;
        }

        Set<BlockPos> desired = new LinkedHashSet<>(targetPositions);
        for (BlockPos pos : persistedFieldBlocks) {
            if (!desired.contains(pos) && ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock()))
                level.removeBlock(pos, false);
        }
        currentFieldBlocks.clear();
        for (BlockPos pos : desired)
            if (ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) currentFieldBlocks.add(pos.immutable());
        persistedFieldBlocks.clear();
        needsFieldReconcile = false;
        generationIndex = 0;
        repairIndex = 0;
        setChanged();
    }

    /**
     * In ship mode the targets are the shell around the structure the generator stands on; blocks
     * the shell left behind are removed. An empty shell counts a failure and keeps the field.
     */
    private void refreshShipField(Level level) {
        Set<BlockPos> shell = new LinkedHashSet<>(AeronauticsCompat.getAeronauticsFieldPositions(this));
        if (shell.isEmpty()) { shipRefreshFailures++; return; }
        shipRefreshFailures = 0;
        // The comparison is by set, so a shell with the same positions in a different order keeps
        // the current placement progress.
        if (shell.equals(new LinkedHashSet<>(targetPositions))) return;
        for (BlockPos pos : currentFieldBlocks)
            if (!shell.contains(pos) && ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) level.removeBlock(pos, false);
        // Blocks removed from the world are also dropped from the placed list; blocks inside the
        // new shell remain and count as placed.
        currentFieldBlocks.retainAll(shell);
        targetPositions.clear();
        targetPositions.addAll(shell);
        generationIndex = 0;
    }

    /**
     * All three lists are combined, so blocks known only from the save or only as targets are
     * cleared too. Only force-field blocks are removed, so other blocks standing on those
     * positions stay.
     */
    public void removeField(Level level) {
        Set<BlockPos> toRemove = new LinkedHashSet<>();
        toRemove.addAll(persistedFieldBlocks);
        toRemove.addAll(currentFieldBlocks);
        toRemove.addAll(targetPositions);
        for (BlockPos pos : toRemove) {
            if (ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) level.removeBlock(pos, false);
        }
        persistedFieldBlocks.clear();
        currentFieldBlocks.clear();
        targetPositions.clear();
        needsFieldReconcile = false;
        generationIndex = 0;
        repairIndex = 0;
    }
    /**
     * Shared by saving and by the client update tag; the client receives these settings but no
     * positions.
     */
    private void writeSettings(CompoundTag tag) {
        tag.putInt("Shape", fieldShape); tag.putInt("Radius", fieldRadius); tag.putInt("Color", fieldColor);
        tag.putBoolean("Active", isActive); tag.putBoolean("Cloak", cloakMode); tag.putBoolean("Glow", glowMode);
        tag.putBoolean("Manual", manualMode); tag.putBoolean("Ship", shipProtectionMode); tag.putInt("Energy", energyStored);
        tag.putBoolean("RedstoneControlled", redstoneControlled);
    }
    @Override public void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg); writeSettings(tag);
        ListTag list = new ListTag();
        for (BlockPos p : manualPositions) { CompoundTag entry = new CompoundTag(); entry.put("pos", NbtUtils.writeBlockPos(p)); list.add(entry); }
        tag.put("ManualPos", list);
        // Targets count only while the field is active, so an inactive save records just the
        // blocks it knows were placed.
        Set<BlockPos> persisted = new LinkedHashSet<>();
        persisted.addAll(persistedFieldBlocks); persisted.addAll(currentFieldBlocks);
        if (isActive) persisted.addAll(targetPositions);
        // Both absolute and generator-relative positions are written; loading prefers the relative
        // form, so the field follows a generator loaded at a different position.
        long[] nbt = new long[persisted.size()], rel = new long[persisted.size()]; int i = 0; BlockPos g = getBlockPos();
        for (BlockPos p : persisted) { nbt[i] = p.asLong(); rel[i] = new BlockPos(p.getX()-g.getX(), p.getY()-g.getY(), p.getZ()-g.getZ()).asLong(); i++; }
        tag.putLongArray("FieldPos", nbt); tag.putLongArray("FieldRel", rel);
    }
    @Override public void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        // Loaded values are forced into range: shape 0..2, radius 1..64, color 0..6 (6 is
        // chromatic), energy 0..MAX_ENERGY. floorMod wraps negatives, e.g. shape -1 becomes 2.
        fieldShape = Math.floorMod(tag.getInt("Shape"), 3); fieldRadius = Math.max(1, Math.min(64, tag.getInt("Radius")));
        // A saved colour of 7 wraps to 0, and a saved radius of 0 becomes 1.
        fieldColor = Math.floorMod(tag.getInt("Color"), 7); isActive = tag.getBoolean("Active"); cloakMode = tag.getBoolean("Cloak"); glowMode = tag.getBoolean("Glow");
        manualMode = tag.getBoolean("Manual"); shipProtectionMode = tag.getBoolean("Ship"); energyStored = Math.max(0, Math.min(MAX_ENERGY, tag.getInt("Energy"))); redstoneControlled = tag.getBoolean("RedstoneControlled");
        manualPositions.clear();
        // Non-compound entries are ignored.
        if (tag.contains("ManualPos")) { ListTag list = tag.getList("ManualPos", Tag.TAG_COMPOUND); for (int i = 0; i < list.size(); i++) NbtUtils.readBlockPos(list.getCompound(i), "pos").ifPresent(p -> manualPositions.add(p.immutable())); }
        persistedFieldBlocks.clear();
        if (tag.contains("FieldRel")) {
            BlockPos g = getBlockPos();
            for (long v : tag.getLongArray("FieldRel")) { BlockPos p = BlockPos.of(v); persistedFieldBlocks.add(g.offset(p.getX(), p.getY(), p.getZ()).immutable()); }
        } else if (tag.contains("FieldPos")) {
            for (long v : tag.getLongArray("FieldPos")) persistedFieldBlocks.add(BlockPos.of(v).immutable());
        }
        // An active ship field trusts the saved blocks as both targets and placed blocks and waits
        // 80 ticks before refreshing. Any other active field recomputes its targets. An inactive
        // or empty generator clears its lists, but still reconciles so that saved blocks are
        // removed.
        if (isActive && energyStored > 0) {
            if (shipProtectionMode && !persistedFieldBlocks.isEmpty()) {
                Set<BlockPos> restored = new LinkedHashSet<>(persistedFieldBlocks); targetPositions.clear(); targetPositions.addAll(restored);
                currentFieldBlocks.clear(); currentFieldBlocks.addAll(restored); generationIndex = 0; repairIndex = 0; needsFieldReconcile = true;
                shipRefreshDelay = 80; shipRefreshFailures = 0;
            } else { prepareFieldPositions(); needsFieldReconcile = !persistedFieldBlocks.isEmpty(); }
        } else { isActive = false; targetPositions.clear(); currentFieldBlocks.clear(); needsFieldReconcile = !persistedFieldBlocks.isEmpty(); }
    }
    /**
     * Position lists are left out, so update packets carry only the settings.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider reg) { CompoundTag tag = new CompoundTag(); writeSettings(tag); return tag; }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    public int getFieldShape() { return fieldShape; }
    public int getFieldRadius() { return fieldRadius; }
    public int getFieldColor() { return fieldColor; }
    public boolean isCloakMode() { return cloakMode; }
    public boolean isManualMode() { return manualMode; }
    public boolean isShipProtectionMode() { return shipProtectionMode; }
    public int getEnergyStored() { return energyStored; }
    public ItemStackHandler getItemHandler() { return itemHandler; }
    /**
     * Eco mode has no state here and always reports false.
     */
    public boolean isEcoMode() { return false; }
    public boolean isGlowMode() { return glowMode; }
    /**
     * Returns the same flag as isShipProtectionMode.
     */
    public boolean isAeronauticsMode() { return shipProtectionMode; }
}
