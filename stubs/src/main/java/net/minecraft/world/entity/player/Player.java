// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Player (not the real game): a living entity with inventory, abilities, open menu and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The open menu, or null. */
    public AbstractContainerMenu containerMenu;
    /** Every message shown to this player (chat and action bar), oldest first. */
    public final List<Component> messages = new ArrayList<>();
    /** The view angles the hand sway of the client follows (LocalPlayer in the game); the stand-in does not update them. */
    public float xBob, xBobO, yBob, yBobO;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** True while the block's box is nearer the eyes than the block reach (4.5) plus the distance. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        double reach = 4.5D + distance;
        double x = getX(), y = getY() + getEyeHeight(), z = getZ();
        double dx = Math.max(0.0D, Math.max(pos.getX() - x, x - pos.getX() - 1));
        double dy = Math.max(0.0D, Math.max(pos.getY() - y, y - pos.getY() - 1));
        double dz = Math.max(0.0D, Math.max(pos.getZ() - z, z - pos.getZ() - 1));
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** actionBar true: shown above the hotbar; either way it is kept in messages. */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    /** A dead player stays in the level. */
    @Override
    protected void die(DamageSource source) {
    }

    /** Menus are opened by the server player. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** NeoForge: opens the menu and writes the position for the client-side menu. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /** NeoForge: opens the menu with extra data for the client-side menu. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /** Living tick, inventory tick, and an open menu that is no longer valid is closed. */
    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }
}
