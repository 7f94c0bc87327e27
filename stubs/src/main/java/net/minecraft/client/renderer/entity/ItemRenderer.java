// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.ItemRenderer (not the real game): gives an item's model; the stand-in loads no model files, so every item has the model without transforms.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final BakedModel missing = new BakedModel(ItemTransforms.NO_TRANSFORMS);

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return missing;
    }
}
