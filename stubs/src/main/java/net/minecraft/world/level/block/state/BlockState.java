// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.BlockState (not the real game): a block with one value per property; equal values give the same object.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** The stand-in knows one block tag, REPLACEABLE, filled by Properties.replaceable(). */
    public boolean is(TagKey<Block> tag) {
        return tag == BlockTags.REPLACEABLE && canBeReplaced();
    }

    public boolean isAir() {
        return block.properties.isAir;
    }

    public boolean canBeReplaced() {
        return block.properties.replaceable;
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        if (current.equals(value)) return this;
        Map<Property<?>, Comparable<?>> changed = new java.util.LinkedHashMap<>(values);
        changed.put(property, value);
        return ((StateDefinition<Block, BlockState>) block.getStateDefinition()).state(changed);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getCollisionShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // Compares by identity with the shared full-block shape, unlike the game, which tests the
        // shape's geometry, so only a block that returns Shapes.block() itself counts as full
        // here.
        return getCollisionShape(level, pos) == Shapes.block();
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moving) {
        block.onPlace(this, level, pos, oldState, moving);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) {
        block.onRemove(this, level, pos, newState, moving);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        block.neighborChanged(this, level, pos, neighbor, neighborPos, moving);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.tick(this, level, pos, random);
    }

    /** Block use with an item; the caller tries useWithoutItem when this passes. */
    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returns InteractionResult, unlike the 1.21.1 game, where this method returns
        // ItemInteractionResult.
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void attack(Level level, BlockPos pos, Player player) {
        block.attack(this, level, pos, player);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringBuilder text = new StringBuilder(block.toString()).append('[');
        values.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",").append(property.getName()).append('=').append(value));
        return text.append(']').toString();
    }
}
