/*
 * Tests the portal gun end to end. Using the gun opens a client screen backed by a server menu,
 * clicks at fixed offsets from the panel corner type coordinates or pick an online player, and
 * each open portal is drawn as a set of beam display entities. The tests count those entities,
 * walk the player into the portal plane, tick the world, and check where the player ends up, the
 * teleport cooldown, travel into another level, and expiry after 1200 ticks.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.megafix.TechMenuHooks;
import com.lanlanex.mod.tech.TransientBeamDisplay;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class PortalGunTest {
    // The panel is 340x230, centred on the stand-in's GUI.
    private static final int LEFT = (Minecraft.GUI_WIDTH - 340) / 2, TOP = (Minecraft.GUI_HEIGHT - 230) / 2;
    /**
     * Both fields are set again by open() at the start of each test, so every test gets a fresh
     * world and a fresh second player.
     */
    private TestWorld w;
    private ServerPlayer alex;

    /** Steve looking east (+X) with the gun, Alex further on; Steve uses the gun. */
    private Screen open() {
        w = new TestWorld();
        w.player.setPos(12500.5, 64, 0.5);
        // A yaw of −90 faces +X, so a portal stood in front of the player lies in a plane of
        // constant x.
        w.player.setYRot(-90);
        alex = w.player("Alex", 12510.5, 70, 5.5);
        ItemStack gun = new ItemStack(FeatureRegistry.PORTAL_GUN);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        gun.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        return Minecraft.getInstance().screen;
    }

    /** Types x, y and z into the three boxes and presses the open button. */
    private static void openTo(Screen s, String... xyz) {
        for (int i = 0; i < 3; i++) {
            // The three boxes sit 82 pixels apart, starting 27 pixels in, so the x, y and z boxes
            // are at offsets 27, 109 and 191. A click gives a box focus before its characters are
            // typed.
            s.mouseClicked(LEFT + 27 + i * 82, TOP + 65, 0);
            for (char c : xyz[i].toCharArray()) s.charTyped(c, 0);
        }
        s.mouseClicked(LEFT + 280, TOP + 65, 0);
    }

    private List<Entity> beams() {
        // Only TransientBeamDisplay entities inside the test area's x span count as portal
        // drawing.
        return w.level.getEntities(null, new AABB(12400, 0, -100, 12700, 200, 100)).stream().filter(e -> e instanceof TransientBeamDisplay).toList();
    }

    @Test
    void usingTheGunOpensThePortalPanelWithCoordinateBoxesAndThePlayerList() {
        Screen s = open();
        assertEquals("ef:portal", TechMenuHooks.context(w.player.containerMenu));
        // Offset 109 is the second (y) box.
        s.mouseClicked(LEFT + 109, TOP + 65, 0);
        s.charTyped('7', 0);
        GuiGraphics g = new GuiGraphics();
        s.render(g, 0, 0, 0);
        List<String> texts = g.strings.stream().map(GuiGraphics.Text::text).toList();
        // The list shows each player's name and their block coordinates. For example, 12510.5, 70,
        // 5.5 is shown as 12510 / 70 / 5.
        assertTrue(texts.containsAll(List.of("Steve", "12500 / 64 / 0", "Alex", "12510 / 70 / 5", "7")), texts.toString());
    }

    @Test
    void openToCoordinatesOrToAListedPlayerStandsAnOvalFacingTheLook() {
        Screen s = open();
        openTo(s, "12600", "65", "-7");
        // The confirmation message joins the three typed values with no separator.
        assertEquals("1260065-7", w.lastMessage().getString());
        // 20 frame beams and 9 fill beams, all in the plane 2.7 blocks east of the player.
        assertEquals(29, beams().size());
        // The plane is at the player's x 12500.5 plus 2.7, which is 12503.2.
        for (Entity beam : beams()) assertEquals(12503.2, beam.getX(), 1e-6);

        s.mouseClicked(LEFT + 40, TOP + 153, 0); // Alex's row
        assertEquals("Alex", w.lastMessage().getString());
        // Picking a listed player opens a second portal of 29 beams, giving 58.
        assertEquals(58, beams().size());

        // A name that is not online (sent through the button-id scheme) is refused.
        int id = w.player.containerMenu.containerId;
        for (int button : new int[] {100000004, 200000000 + 'B', 200000000 + 'o', 200000000 + 'b', 100000005, 100000007})
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(id, button);
        assertEquals("Bob", w.lastMessage().getString());
        // The count is unchanged, so no portal was opened for the offline name.
        assertEquals(58, beams().size());
    }

    @Test
    void aPortalToAPlayerInAnotherLevelLeadsIntoThatLevel() {
        Screen s = open();
        // A second ServerLevel on the same server holds the target player, who is registered
        // through the player list so the portal can find them.
        ServerLevel nether = new ServerLevel(w.server, ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether")));
        ServerPlayer nia = new ServerPlayer(w.server, nether, new GameProfile(UUID.randomUUID(), "Nia"));
        nia.setPos(50.5, 70, 50.5);
        w.server.getPlayerList().placeNewPlayer(nia);
        int id = w.player.containerMenu.containerId;
        for (int button : new int[] {100000004, 200000000 + 'N', 200000000 + 'i', 200000000 + 'a', 100000005, 100000007})
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(id, button);
        s.onClose();
        // Stepping into the portal plane and ticking once moves the player into the other level,
        // at that player's x.
        w.player.setPos(12503.2, 64.25, 0.5);
        w.tick(1);
        assertSame(nether, w.player.level());
        assertEquals(50.5, w.player.getX());
    }

    @Test
    void walkingInTeleportsWithACooldownAndThePortalExpiresAfterAMinute() {
        openTo(open(), "12600", "65", "-7");
        w.player.setPos(12503.2, 64.25, 0.5); // inside the oval
        w.tick(1);
        // The target block (12600, 65, −7) is entered at its centre, so x 12600.5 and z −6.5.
        assertEquals(12600.5, w.player.getX());
        assertEquals(-6.5, w.player.getZ());
        w.player.setPos(12503.2, 64.25, 0.5);
        w.tick(1);
        assertEquals(12503.2, w.player.getX(), "cooldown: not sent again right away");

        // Together with the three earlier ticks this makes 1198, and the portal is still drawn.
        // Two more ticks reach 1200, that is 60 seconds at 20 ticks a second, and it is gone.
        w.tick(1196);
        assertEquals(29, beams().size(), "redrawn while it lasts");
        w.tick(2);
        assertEquals(0, beams().size());
        // The second player is used here because the first one may still be on cooldown, so the
        // check tests only the expiry.
        alex.setPos(12503.2, 64.25, 0.5);
        w.tick(1);
        assertEquals(12503.2, alex.getX(), "gone after 60 seconds");
    }
}
