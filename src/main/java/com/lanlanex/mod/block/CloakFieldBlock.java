package com.lanlanex.mod.block;

import com.lanlanex.mod.megafix.DamageStageFix;

import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The field block of cloak mode. It keeps every rule of a force field (LIT, STAGE, collision,
 * stress) and only its render shape differs.
 */
public class CloakFieldBlock extends ForceFieldBlock {
    public CloakFieldBlock(Properties props) { super(props); }

    @Override public RenderShape getRenderShape(BlockState state) { return (RenderShape) DamageStageFix.cloakRenderShape(state); }
}
