/*
 * Deferred register for this mod's menu types under the energyfield namespace, holding the energy
 * field menu and the tablet menu. IMenuTypeExtension.create has the client build each menu through
 * its buffer-taking constructor. The holders' get() only works after MENU_TYPES has been attached
 * to the mod event bus and registration has run.
 */
package com.lanlanex.mod.gui;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all custom MenuTypes for the mod.
 */
public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "energyfield");

    public static final DeferredHolder<MenuType<?>, MenuType<EnergyFieldMenu>> ENERGY_FIELD_MENU =
            MENU_TYPES.register("energy_field_menu", () ->
                    IMenuTypeExtension.create(EnergyFieldMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TabletMenu>> TABLET_MENU =
            MENU_TYPES.register("tablet_menu", () ->
                    IMenuTypeExtension.create(TabletMenu::new));
}
