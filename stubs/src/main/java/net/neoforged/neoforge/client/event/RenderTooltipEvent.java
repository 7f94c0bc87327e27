// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.RenderTooltipEvent (not the real NeoForge): tooltip events of an item stack; GatherComponents carries the editable element list (text lines left, other tooltip parts right).
package net.neoforged.neoforge.client.event;

import java.util.List;

import com.mojang.datafixers.util.Either;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public static class GatherComponents extends RenderTooltipEvent {
        private final List<Either<Component, Object>> tooltipElements;

        public GatherComponents(ItemStack itemStack, List<Either<Component, Object>> tooltipElements) {
            super(itemStack);
            this.tooltipElements = tooltipElements;
        }

        public List<Either<Component, Object>> getTooltipElements() {
            return tooltipElements;
        }
    }
}
