/*
 * Tests the holographic stand through its panel and the TextDisplay entities it puts over itself.
 * open() builds a new world, places the stand and uses it to open the panel. Typing, and clicks at
 * fixed offsets from the panel's corner, select name mode or tactical view. shown() then reads
 * back the texts of the displays tagged for the stand's position. composeFront and skinJson are
 * reached by reflection, and the skin cache is filled beforehand so that naming never fetches a
 * skin. The later tests cover the tactical listing, the left-click lock used by the gravity gun,
 * breaking the stand and the EMP emitter.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.feature.HologramManager;
import com.lanlanex.mod.megafix.FinalGameplayFix;
import com.lanlanex.mod.megafix.TechMenuHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

import org.junit.jupiter.api.Test;

class HologramTest {
    // The panel is 300x180, centred on the stand-in's GUI.
    private static final int LEFT = (Minecraft.GUI_WIDTH - 300) / 2, TOP = (Minecraft.GUI_HEIGHT - 180) / 2;
    /**
     * Both fields are set by open(), so every test must call it before the other helpers.
     */
    private TestWorld w;
    private BlockPos pos;

    /** A world with the stand at x, the player two blocks south of it, and the stand's panel opened by using it. */
    private Screen open(int x) {
        w = new TestWorld();
        pos = new BlockPos(x, 64, 0);
        w.player.setPos(x + 0.5, 64, 2.5);
        w.level.setBlock(pos, FeatureRegistry.HOLOGRAPHIC_STAND.defaultBlockState(), 3);
        w.use(pos);
        return Minecraft.getInstance().screen;
    }

    /**
     * Sends each character as typed input, with no click on the name box first.
     */
    private static void type(Screen s, String text) {
        for (char c : text.toCharArray()) s.charTyped(c, 0);
    }

    /**
     * Both buttons sit on the panel row at y 110: the name button at x 40 and the tactical button
     * at x 190.
     */
    private void clickName(Screen s) { s.mouseClicked(LEFT + 40, TOP + 110, 0); }
    private void clickTactical(Screen s) { s.mouseClicked(LEFT + 190, TOP + 110, 0); }

    private LivingEntity mob(double dx) {
        // The mob is placed dx blocks east of the stand's centre, at the stand's height and z.
        return w.mob(pos.getX() + 0.5 + dx, 64, 0.5);
    }

    /** Texts of the displays standing over the stand. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        // The search box spans the stand plus three blocks on each side. Only displays tagged with
        // this stand's coordinates count, and the tag uses y 64 and z 0 because open() always
        // places the stand there.
        for (Entity e : w.level.getEntities(null, new AABB(pos.getX() - 3, 60, -3, pos.getX() + 4, 72, 4)))
            if (e instanceof Display.TextDisplay t && t.getTags().contains("energyfield_holo_" + pos.getX() + "_64_0")) out.add(t.getText().getString());
        return out;
    }

    /**
     * The result is indexed as [row][column], as the asserts below read front[31][11] and the
     * cached skin is int[32][16].
     */
    private static int[][] composeFront(BufferedImage image) throws Exception {
        Method m = HologramManager.class.getDeclaredMethod("composeFront", BufferedImage.class);
        m.setAccessible(true);
        return (int[][]) m.invoke(null, image);
    }

    private static String skinJson(String name, int[][] skin) throws Exception {
        Method m = HologramManager.class.getDeclaredMethod("skinJson", String.class, int[][].class);
        m.setAccessible(true);
        return (String) m.invoke(null, name, skin);
    }

    @Test
    void usingTheStandOpensItsPanelWithTheNameBoxFocused() {
        Screen s = open(12000);
        // The menu context carries the stand's position as x:y:z.
        assertEquals("ef:hologram:12000:64:0", TechMenuHooks.context(w.player.containerMenu));
        type(s, "Alex");
        GuiGraphics g = new GuiGraphics();
        s.render(g, 0, 0, 0);
        assertTrue(g.strings.stream().anyMatch(t -> t.text().equals("Alex")), "typed without clicking the box first");
    }

    @Test
    @SuppressWarnings("unchecked")
    void nameButtonStandsTheNameAndDrawsTheSkinOverTheStand() throws Exception {
        Screen s = open(12100);
        // The skin is put in the manager's cache first, so the test never reaches Mojang's web service.
        java.lang.reflect.Field cache = HologramManager.class.getDeclaredField("SKIN_CACHE");
        cache.setAccessible(true);
        int[][] skin = new int[32][16];
        skin[0][4] = 0xFFFF0000;
        ((Map<String, int[][]>) cache.get(null)).put("alex", skin);
        type(s, "Alex");
        clickName(s);
        List<String> shown = shown();
        assertEquals(1, shown.size());
        // Every entity in the stand's own block cell is invulnerable, including the display.
        assertTrue(w.level.getEntities(null, new AABB(pos.getX(), 64, 0, pos.getX() + 1, 65, 1)).stream().allMatch(Entity::isInvulnerable));
        assertTrue(shown.get(0).startsWith("{\"text\":\"\",\"extra\":[{\"text\":\"Alex\\n\""), shown.get(0));
        assertTrue(shown.get(0).contains("{\"text\":\"\u2588\",\"color\":\"#FF0000\"}"));
    }

    /**
     * A legacy 64x32 skin image, with one marked pixel in each region whose front face the asserts
     * look up.
     */
    @Test
    void skinIsTheFrontOfTheImageDrawnAsOneColouredCellAPixel() throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(8, 8, 0xFFFF0000);    // head front, top-left
        image.setRGB(40, 8, 0x80FFFFFF);   // half-transparent hat pixel over it
        image.setRGB(20, 20, 0xFF00FF00);  // body
        image.setRGB(47, 20, 0xFF0000FF);  // right arm, outer column
        image.setRGB(4, 31, 0xFFFFFF00);   // right leg, bottom-left
        int[][] front = composeFront(image);
        // Half-alpha white over pure red gives 255 red and about 128 green and blue, so the head
        // cell reads FF8080.
        assertEquals(0xFFFF8080, front[0][4]);
        assertEquals(0xFF00FF00, front[8][4]);
        assertEquals(0xFF0000FF, front[8][3]);
        assertEquals(0xFF0000FF, front[8][12], "a 64x32 skin mirrors the right arm");
        assertEquals(0xFFFFFF00, front[31][4]);
        assertEquals(0xFFFFFF00, front[31][11], "and the right leg");

        String json = skinJson("Alex", front);
        // 512 blocks is 32 rows of 16 cells, which holds even when runs of cells share one text;
        // the 31 newline components separate the 32 rows.
        assertEquals(512, json.chars().filter(c -> c == '\u2588').count());
        assertEquals(31, json.split("\\{\"text\":\"\\\\n\"}", -1).length - 1);
        assertTrue(json.contains("{\"text\":\"\u2588\",\"color\":\"#FF8080\"}"));
        // Four equal neighbours in a row are merged into one component of four blocks with one
        // colour.
        assertTrue(json.contains("{\"text\":\"\u2588\u2588\u2588\u2588\",\"color\":\"#000000\"}"), "runs of one colour share one cell text");
    }

    @Test
    void tacticalViewListsLivingEntitiesRefreshesEvery40TicksAndTogglesBack() {
        Screen s = open(12200);
        LivingEntity zombie = mob(4);
        clickTactical(s);
        assertTrue(HologramManager.isTactical(w.level, pos));
        // The entry shows the zombie's offset from the stand, here 4 blocks east.
        assertTrue(shown().get(0).contains("entity.minecraft.zombie4,0,0"), shown().get(0));
        zombie.setPos(pos.getX() + 6.5, 64, 0.5);
        // After 39 ticks the listing still shows the old offset; two more ticks pass the 40-tick
        // refresh and show 6.
        w.tick(39);
        assertTrue(shown().get(0).contains("4,0,0"));
        w.tick(2);
        assertTrue(shown().get(0).contains("entity.minecraft.zombie6,0,0"), shown().get(0));
        clickTactical(s);
        assertFalse(HologramManager.isTactical(w.level, pos));
        // Leaving the tactical view leaves one display holding an empty text component.
        assertEquals(List.of("{\"text\":\"\"}"), shown());
    }

    @Test
    void leftClickInTacticalViewLocksTheNextEntityForTheGravityGun() {
        Screen s = open(12300);
        LivingEntity zombie = mob(6);
        LeftClickBlock click = new LeftClickBlock(w.player, pos, LeftClickBlock.Action.START);
        NeoForge.EVENT_BUS.post(click);
        // Before the tactical view is on, the left-click event is not cancelled.
        assertFalse(click.isCanceled(), "outside the tactical view a left click breaks as usual");
        clickTactical(s);
        // Nearest first: the player (2 blocks) is entry 0, so the first click locks the zombie.
        click = new LeftClickBlock(w.player, pos, LeftClickBlock.Action.START);
        NeoForge.EVENT_BUS.post(click);
        assertTrue(click.isCanceled());
        assertSame(zombie, HologramManager.getLockedTarget(w.level, w.player));
        // The STOP action of the same click does not move the lock on to another entity.
        NeoForge.EVENT_BUS.post(new LeftClickBlock(w.player, pos, LeftClickBlock.Action.STOP));
        assertSame(zombie, HologramManager.getLockedTarget(w.level, w.player), "the release of the same click locks nothing new");

        // The player looks south (+Z), away from the zombie; the gun still grabs the locked one.
        ItemStack gun = new ItemStack(FeatureRegistry.GRAVITY_GUN);
        FinalGameplayFix.setEnergy(gun, 1000);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        gun.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        // One use of the gun costs 400 of its 1000 energy.
        assertEquals(600, FinalGameplayFix.getEnergy(gun));
        w.tick(1);
        // After one tick the zombie has moved west and south, toward where the player is aiming.
        assertTrue(zombie.getX() < pos.getX() + 6.5 && zombie.getZ() > 0.5, "pulled toward the player's aim");
    }

    @Test
    void breakingTheStandRemovesItsDisplaysAndUnderEmpItShowsNothing() {
        Screen s = open(13000);
        mob(3);
        clickTactical(s);
        assertEquals(1, shown().size());
        // Removing the stand takes its displays with it at once, with no tick.
        w.level.removeBlock(pos, false);
        assertEquals(List.of(), shown());

        // An EMP fired at the stand: the tactical refresh that the stand's tick would do shows nothing.
        ItemStack emp = new ItemStack(FeatureRegistry.EMP_EMITTER);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, emp);
        emp.getItem().use(w.level, w.player, InteractionHand.MAIN_HAND);
        // The stand put back at the same position is still in tactical view, because that state
        // outlived the block; 41 ticks pass one 40-tick refresh and nothing is shown.
        w.level.setBlock(pos, FeatureRegistry.HOLOGRAPHIC_STAND.defaultBlockState(), 3);
        assertTrue(HologramManager.isTactical(w.level, pos));
        w.tick(41);
        assertEquals(List.of(), shown());
    }
}
