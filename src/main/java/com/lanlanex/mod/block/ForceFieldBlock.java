/*
 * Force-field block whose state holds lit, powered, a stage from 0 to 7, and phased flags. Its
 * light level comes from FieldSystems.light, and its collision shape comes from
 * ArcaneBalanceHooks, so a field's walk-through behaviour depends on that hook rather than on this
 * class. Hitting it on the server deals 18 damage to the field through SectionalFieldManager.
 * Faces touching another field block are skipped, so neighbouring blocks render as one surface.
 */
package com.lanlanex.mod.block;

import com.lanlanex.mod.feature.SectionalFieldManager;
import com.lanlanex.mod.megafix.ArcaneBalanceHooks;
import com.lanlanex.mod.tech.FieldSystems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ForceFieldBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * The default state below does not set STAGE explicitly.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 7);
    public static final BooleanProperty PHASED = BooleanProperty.create("phased");

    public ForceFieldBlock(Properties props) {
        // noOcclusion stops the block from hiding neighbour faces or blocking light, as a
        // see-through field needs.
        super(props.lightLevel(FieldSystems::light).noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(POWERED, false).setValue(PHASED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, POWERED, STAGE, PHASED);
    }

    @Override
    public void attack(BlockState state, Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel serverLevel) {
            // Each server-side hit sends 18 damage to the field section covering this position;
            // the client side does nothing.
            SectionalFieldManager.damageAt(serverLevel, pos, 18);
        }
    }

    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Override public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) { return true; }
    @Override public boolean isOcclusionShapeFullBlock(BlockState state, BlockGetter level, BlockPos pos) { return false; }

    @Override
    public boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        // A face toward another block of this same type is not drawn, which avoids doubled
        // translucent layers inside a field.
        return adjacent.is(this) || super.skipRendering(state, adjacent, side);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The hook's result is cast to VoxelShape, so if it returns any other type a
        // ClassCastException is thrown during collision checks.
        return (VoxelShape) ArcaneBalanceHooks.forceFieldCollision(state, context);
    }

}
