/*
 * Drives the energy tablet through the test client and server. Using the item opens a TabletScreen
 * and a TabletMenu. Clicks and key presses go to the screen at fixed offsets from the panel's
 * top-left corner (SX, SY). Results are read back from the recorded GuiGraphics fills and strings,
 * the player's last chat message, the energy stored on the tablet stack, and beam entities in the
 * x 8000..8999 strip. Each test builds its own TestWorld, but the open screen is read from the
 * shared Minecraft singleton.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.lanlanex.mod.feature.EMPManager;
import com.lanlanex.mod.gui.TabletMenu;
import com.lanlanex.mod.gui.TabletScreen;
import com.lanlanex.mod.megafix.FinalGameplayFix;
import com.lanlanex.mod.network.PacketTabletLaunch;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Energy tablet (issue 8): its screen, the live player list and the orbital strike, in x 8000..8999. */
class TabletTest {
    // The 300x230 panel centred in the stand-in's 427x240 GUI.
    private static final int SX = 63, SY = 5;

    /**
     * The player is moved into the test strip before the tablet is used, so the tablet's own entry
     * reads X 8000 Y 64 Z 0. Energy is written onto the stack before use. The stack is returned so
     * a test can read how much energy a launch took.
     */
    private static ItemStack open(TestWorld w, int energy) {
        w.player.setPos(8000.5, 64, 0.5);
        ItemStack tablet = new ItemStack(BuiltInRegistries.ITEM.get(EnergyFieldMod.rl("energy_tablet")));
        FinalGameplayFix.setEnergy(tablet, energy);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, tablet);
        tablet.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        return tablet;
    }

    /**
     * A new GuiGraphics for each call means the lists hold exactly one frame; the mouse is placed
     * at 0,0.
     */
    private static GuiGraphics render() {
        GuiGraphics g = new GuiGraphics();
        Minecraft.getInstance().screen.render(g, 0, 0, 0F);
        return g;
    }

    private static List<String> strings() {
        return render().strings.stream().map(GuiGraphics.Text::text).toList();
    }

    /** One game tick: the server, then the client's open screen. */
    private static void tick(TestWorld w, int n) {
        for (int i = 0; i < n; i++) {
            w.tick(1);
            Minecraft.getInstance().screen.tick();
        }
    }

    /**
     * Fails unless the newest message's key is the tablet prefix plus key, then returns its
     * arguments. With no message at all, TestWorld.lastMessage throws IndexOutOfBoundsException.
     */
    private static Object[] lastMessage(TestWorld w, String key) {
        MutableComponent m = (MutableComponent) w.lastMessage();
        assertEquals("message.energyfield.tablet." + key, m.getKey());
        return m.getArgs();
    }

    /**
     * A beam is any entity in the strip whose custom name contains the marker, so this counts
     * strikes that have landed.
     */
    private static List<Entity> beams(TestWorld w) {
        return w.level.getEntities(null, new AABB(8000, -64, -100, 8999, 320, 100)).stream()
                .filter(e -> e.getCustomName() != null && e.getCustomName().getString().contains("|O|")).toList();
    }

    @Test
    void usingTheTabletOpensItsScreenOnADetachedMenu() {
        TestWorld w = new TestWorld();
        open(w, 0);
        TabletScreen screen = assertInstanceOf(TabletScreen.class, Minecraft.getInstance().screen);
        TabletMenu menu = assertInstanceOf(TabletMenu.class, w.player.containerMenu);
        // The tablet menu has no slots on either side.
        assertTrue(menu.slots.isEmpty() && screen.getMenu().slots.isEmpty());
        GuiGraphics g = render();
        // The 300x230 panel: its right and bottom edges are SX+300 and SY+230.
        assertTrue(g.fills.contains(new GuiGraphics.Fill(SX, SY, SX + 300, SY + 230, 0xFF0B1721)), "panel");
        // Six 18x18 swatches spaced 21 apart; swatch 2, for example, spans SX+204..SX+222.
        for (int i = 0; i < 6; i++)
            assertTrue(g.fills.contains(new GuiGraphics.Fill(SX + 162 + i * 21, SY + 36, SX + 180 + i * 21, SY + 54, 0xFF142630)), "swatch " + i);
        // Players tab (selected), Coordinates tab and the Fire button, greyed until a target is chosen.
        assertTrue(g.fills.contains(new GuiGraphics.Fill(SX + 12, SY + 60, SX + 146, SY + 80, 0xFF17424C)));
        // Unselected tabs and the greyed Fire button share 0xFF102430, while the selected tab is
        // 0xFF17424C.
        assertTrue(g.fills.contains(new GuiGraphics.Fill(SX + 154, SY + 60, SX + 288, SY + 80, 0xFF102430)));
        assertTrue(g.fills.contains(new GuiGraphics.Fill(SX + 150, SY + 202, SX + 288, SY + 222, 0xFF102430)));
        assertTrue(g.strings.contains(new GuiGraphics.Text("item.energyfield.energy_tablet", SX + 12, SY + 11, 0xFFE8F4F5)));
        // Row 1 of the player list starts at SX+21, SY+88.
        assertTrue(g.strings.contains(new GuiGraphics.Text("Steve", SX + 21, SY + 88, 0xFFE8F4F5)));
    }

    @Test
    void openScreenListsLivingPlayersAndRefreshesEveryFiveTicks() {
        TestWorld w = new TestWorld();
        var alex = w.player("alex", 8010.5, 64, 3.5);
        var bob = w.player("Bob", 8020.5, 70, -3.5);
        w.player("Cara", 8030.5, 64, 0.5);
        w.player("dan", 8040.5, 64, 0.5);
        // Steve, the tablet's user, is the fifth player.
        open(w, 0);
        // Sorted by name ignoring case, four to a page, block coordinates floored.
        List<String> page = strings();
        // Case-insensitive order is alex, Bob, Cara, dan, Steve, so Steve falls onto page 2. Bob's
        // Z of -3.5 floors to -4.
        assertTrue(page.containsAll(List.of("alex", "X 8010   Y 64   Z 3", "Bob", "X 8020   Y 70   Z -4", "Cara", "dan", "1 / 2")));
        assertTrue(!page.contains("Steve"));
        // A click at SX+270, SY+190 turns to the next page.
        Minecraft.getInstance().screen.mouseClicked(SX + 270, SY + 190, 0);
        assertTrue(strings().containsAll(List.of("Steve", "X 8000   Y 64   Z 0", "2 / 2")));

        alex.setPos(8050.5, 64, 0.5);
        bob.setHealth(0F);
        // Four ticks are not enough: the list is not refreshed before the fifth tick.
        tick(w, 4);
        assertTrue(!strings().contains("X 8050   Y 64   Z 0"), "no request before the fifth tick");
        tick(w, 1);
        page = strings();
        // The dead Bob drops out of the list, which leaves four living players, or one page.
        assertTrue(page.contains("X 8050   Y 64   Z 0") && !page.contains("Bob") && page.contains("1 / 1"), page.toString());
    }

    @Test
    void fireStrikesTheChosenPlayerOrTypedCoordinates() {
        TestWorld w = new TestWorld();
        w.player("Alex", 8010.5, 64, 3.5);
        // A concrete column at y 60..70, so its topmost full block is at 70.
        for (int y = 60; y <= 70; y++) w.level.setBlock(new BlockPos(8010, y, 3), Blocks.WHITE_CONCRETE.defaultBlockState(), 3);
        ItemStack tablet = open(w, 25000);
        var screen = Minecraft.getInstance().screen;
        // The click lands inside the first row, which starts at SY+88.
        screen.mouseClicked(SX + 20, SY + 90, 0);   // row 1: Alex
        // Inside the Fire button, which spans SX+150..288 and SY+202..222.
        screen.mouseClicked(SX + 160, SY + 210, 0); // Fire
        // Firing closes both the screen and the server-side menu.
        assertNull(Minecraft.getInstance().screen);
        assertNull(w.player.containerMenu);
        // The message's first argument is the energy left: 25000 minus this launch leaves 15000.
        assertEquals(15000, lastMessage(w, "fired")[0]);
        assertEquals(15000, FinalGameplayFix.getEnergy(tablet));
        // Lands one above the topmost full block; the blast breaks the top of the column.
        assertEquals(1, beams(w).size());
        assertEquals(71.0, beams(w).get(0).getY());
        assertTrue(w.level.getBlockState(new BlockPos(8010, 70, 3)).isAir());
        assertTrue(!w.level.getBlockState(new BlockPos(8010, 64, 3)).isAir());

        // The same stack is used again, now holding 15000 energy.
        tablet.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        screen = Minecraft.getInstance().screen;
        screen.mouseClicked(SX + 200, SY + 65, 0); // Coordinates tab, X box focused
        // Key 259 is GLFW backspace; four presses come before 8060 is typed.
        for (int i = 0; i < 4; i++) screen.keyPressed(259, 0, 0);
        for (char c : "8060".toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(258, 0, 0);              // Tab to the Z box
        screen.keyPressed(259, 0, 0);
        // The comma is typed as the decimal separator, and the beam's Z comes out as -7.5.
        for (char c : "-7,5".toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(257, 0, 0);              // Enter fires
        // The second launch takes another 10000: 15000 becomes 5000.
        assertEquals(5000, lastMessage(w, "fired")[0]);
        Entity beam = beams(w).stream().filter(e -> e.getX() == 8060.0).findFirst().orElseThrow();
        assertEquals(-7.5, beam.getZ());
        assertEquals(-63.0, beam.getY()); // empty column: min build height, plus one
    }

    @Test
    void launchRefusals() {
        TestWorld w = new TestWorld();
        // 9999 is one below the 10000 each launch took above.
        ItemStack tablet = open(w, 9999);
        var screen = Minecraft.getInstance().screen;
        // Fire with no player chosen stays on the client.
        screen.mouseClicked(SX + 160, SY + 210, 0);
        assertSame(screen, Minecraft.getInstance().screen);
        assertTrue(w.player.messages.isEmpty());

        // Packets sent straight to the server skip the screen's checks, so the server's own
        // refusals can be tested.
        PacketDistributor.sendToServer(new PacketTabletLaunch(8100, 320, 0, 2));
        lastMessage(w, "empty");
        FinalGameplayFix.setEnergy(tablet, 20000);
        // Each packet is refused as invalid: one has 6 as its last argument, one an X of 4.0E7,
        // and one a NaN Z.
        for (PacketTabletLaunch bad : List.of(new PacketTabletLaunch(8100, 320, 0, 6), new PacketTabletLaunch(4.0E7, 320, 0, 0),
                new PacketTabletLaunch(8100, 320, Double.NaN, 0))) {
            PacketDistributor.sendToServer(bad);
            lastMessage(w, "invalid");
        }
        w.player.setPos(8900.5, 64, 0.5);
        // An EMP pulse centred on the player's block makes the next launch come back suppressed.
        EMPManager.pulse(w.level, new BlockPos(8900, 64, 0), 4, 20);
        PacketDistributor.sendToServer(new PacketTabletLaunch(8100, 320, 0, 2));
        lastMessage(w, "suppressed");
        // A refused launch takes no energy and spawns no beam.
        assertEquals(20000, FinalGameplayFix.getEnergy(tablet));
        assertTrue(beams(w).isEmpty());
    }
}
