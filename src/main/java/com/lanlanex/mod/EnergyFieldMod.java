/*
 * Entry point for the mod: the constructor attaches every deferred register to the mod event bus,
 * so blocks, items, fluids, fluid types, block entities, menu types and one creative tab are
 * created when the registration events fire. The tab's icon and contents are resolved lazily, and
 * its item list comes entirely from CreativeTabFix.fill. The client-only nested class binds the
 * two menu types to their screens. On client setup it marks the force-field blocks translucent and
 * calls register on three fix classes.
 */
package com.lanlanex.mod;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.ModBlockEntities;
import com.lanlanex.mod.gui.EnergyFieldScreen;
import com.lanlanex.mod.gui.ModMenuTypes;
import com.lanlanex.mod.gui.TabletScreen;
import com.lanlanex.mod.megafix.AmuletCloakFix;
import com.lanlanex.mod.megafix.CreativeTabBannerFix;
import com.lanlanex.mod.megafix.CreativeTabFix;
import com.lanlanex.mod.megafix.OblecatMenuFix;
import com.lanlanex.mod.tech.LocalizedComponents;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(EnergyFieldMod.MODID)
public class EnergyFieldMod {
    public static final String MODID = "energyfield";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Entries added here are only placeholders until the register is attached to the bus in the
     * constructor; calling get() on one before registration has run fails.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The builder runs inside a supplier, and the icon is a nested supplier, so
     * ModBlocks.ENERGY_FIELD_GENERATOR_ITEM.get() is only called once the tab draws its icon,
     * after item registration has finished.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ENERGY_FIELD_TAB = 
            CREATIVE_MODE_TABS.register("energy_field_tab", () -> CreativeModeTab.builder()
            .icon(() -> new ItemStack(ModBlocks.ENERGY_FIELD_GENERATOR_ITEM.get()))
            .title(LocalizedComponents.translatable("creativetab.energy_field_tab"))
            .displayItems((parameters, output) -> {
                // Nothing is listed here directly, so adding an item to the tab means changing
                // CreativeTabFix.fill.
                CreativeTabFix.fill(parameters, output);
            })
            .build());

    /**
     * NeoForge hands the mod's own event bus to this constructor; the registers must be attached
     * here, before the registry events fire, or their entries never exist.
     */
    public EnergyFieldMod(IEventBus modEventBus) {
        modEventBus.addListener(this::commonSetup);

        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlocks.FLUIDS.register(modEventBus);
        ModBlocks.FLUID_TYPES.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.MENU_TYPES.register(modEventBus);

        CREATIVE_MODE_TABS.register(modEventBus);
    }

    /**
     * Builds an id in this mod's namespace, for example rl("tablet") gives energyfield:tablet.
     */
    public static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    private void commonSetup(FMLCommonSetupEvent event) {}

    /**
     * Restricted to the client distribution, so the screen and render classes it references are
     * never loaded on a dedicated server.
     */
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
            event.register(ModMenuTypes.ENERGY_FIELD_MENU.get(), EnergyFieldScreen::new);
            event.register(ModMenuTypes.TABLET_MENU.get(), TabletScreen::new);
        }

        @SubscribeEvent
        public static void onFMLClientSetup(FMLClientSetupEvent event) {
            // Client setup listeners can run in parallel, so the render-layer map changes and fix
            // registrations are queued to run later on the main thread.
            event.enqueueWork(() -> {
                // A translucent layer blends the field textures with what lies behind them;
                // ForceFieldBlock.skipRendering then hides the shared faces between adjacent field
                // blocks.
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_CYAN.get(), RenderType.translucent());
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_RED.get(), RenderType.translucent());
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_BLUE.get(), RenderType.translucent());
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_GREEN.get(), RenderType.translucent());
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_PURPLE.get(), RenderType.translucent());
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_YELLOW.get(), RenderType.translucent());
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.FORCE_FIELD_CLOAK.get(), RenderType.translucent());
                CreativeTabBannerFix.register();
                AmuletCloakFix.register();
                OblecatMenuFix.register();
            });
        }
    }
}
