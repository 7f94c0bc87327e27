// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.model.BakedModel (not the real game): an item model reduced to its display transforms.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemTransforms;

public class BakedModel {
    private final ItemTransforms transforms;

    public BakedModel(ItemTransforms transforms) {
        this.transforms = transforms;
    }

    public ItemTransforms getTransforms() {
        return transforms;
    }
}
