/*
 * Drives the client-side hooks by hand and checks what they produce: beams, the player's arm
 * poses, tooltips, the creative banner and the chunk layer of force fields. Each test sets up
 * state in a shared TestWorld, then posts the same NeoForge events the game would post during a
 * frame, a screen render or a tooltip build. It then reads the recorded vertices, model poses,
 * blits or tooltip lines. Beam tests rely on the order publish, then render a frame, because beams
 * are drawn only when the level render stage event is posted.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.tech.BeamMath;
import com.lanlanex.mod.tech.BeamVisuals;
import com.lanlanex.mod.tech.ClientMuzzleCapture;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.datafixers.util.Either;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ClientTest {
    private final TestWorld world = new TestWorld();

    /**
     * Renders one AFTER_PARTICLES stage with a camera at the given position and returns the shared
     * buffer source, so the caller can read the vertices that the render handlers wrote into each
     * render type during that frame.
     */
    private static MultiBufferSource.BufferSource frame(Vec3 camera) {
        MultiBufferSource.BufferSource source = Minecraft.getInstance().renderBuffers().bufferSource();
        // The buffer source is shared by every frame and test, so it is emptied first; otherwise
        // vertices left from an earlier frame would make an expired beam look alive.
        source.buffers.clear();
        Camera cam = new Camera();
        cam.setPosition(camera);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(),
                new Matrix4f(), new Matrix4f(), new DeltaTracker(0F), cam));
        return source;
    }

    private PlayerRenderer renderPlayer() {
        return render(world.player);
    }

    private static PlayerRenderer render(Player player) {
        // Takes the first renderer in the skin map; any player renderer serves, because only the
        // arm poses it sets on its model are inspected afterwards.
        PlayerRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap().values().iterator().next();
        renderer.render(player, 0F, 0F, new PoseStack(), Minecraft.getInstance().renderBuffers().bufferSource(), 0);
        return renderer;
    }

    @Test
    void publishedBeamIsDrawnAsQuadsOfTheModsRenderType() {
        // The beam is 10 blocks long along x, and the camera below sits at its midpoint, 2 up and
        // 4 back.
        BeamVisuals.timed(world.level, new Vec3(14000, 70, 0), new Vec3(14010, 70, 0), ItemStack.EMPTY, 0.2F, 20);
        MultiBufferSource.BufferSource source = frame(new Vec3(14005, 72, -4));
        // Everything not in the translucent layer is taken to be the beam's own render type, so
        // the test expects exactly one such type to be present.
        RenderType type = source.buffers.keySet().stream().filter(t -> t != RenderType.translucent()).findFirst().orElseThrow();
        assertEquals(DefaultVertexFormat.POSITION_COLOR, type.format());
        assertEquals(VertexFormat.Mode.QUADS, type.mode());
        List<VertexConsumer.Vertex> vertices = source.buffers.get(type).vertices;
        assertFalse(vertices.isEmpty());
        // QUADS mode needs four vertices per face, so any count that is not a multiple of 4 would
        // be a broken quad.
        assertEquals(0, vertices.size() % 4);
        // Camera-relative: the beam runs from x -5 to +5 around the camera.
        assertTrue(vertices.stream().anyMatch(v -> v.x < -4.9F) && vertices.stream().anyMatch(v -> v.x > 4.9F));

        // 21 ticks passes the lifetime of 20 given to timed above, so the next frame has to draw
        // nothing at all.
        world.tick(21);
        assertTrue(frame(new Vec3(14005, 72, -4)).buffers.values().stream().allMatch(c -> c.vertices.isEmpty()), "expired");
    }

    @Test
    void muzzleCaptureStoresTheGunTipAndTheOwnLaserStartsThereInThirdPerson() {
        world.player.setPos(14100, 64, 0);
        world.tick(1);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LASER_GUN.get()));
        world.player.startUsingItem(InteractionHand.MAIN_HAND);
        Vec3 camera = new Vec3(14100, 66, -3);
        BeamMath.V cam = BeamVisuals.vector(camera);
        // Before the player has been rendered nothing has been captured, so the lookup for the
        // current game time returns null.
        assertNull(ClientMuzzleCapture.get(world.player, 0, cam, world.level.getGameTime()));
        renderPlayer();
        BeamMath.V tip = ClientMuzzleCapture.get(world.player, 0, cam, world.level.getGameTime());
        assertNotNull(tip);
        // A capture exists only for the 0 passed to the lookup, not for 1.
        assertNull(ClientMuzzleCapture.get(world.player, 1, cam, world.level.getGameTime()));

        // The id ties this laser to the player's UUID, which lets the renderer pick the captured
        // tip as the beam's start point instead of the given start point.
        BeamVisuals.laser(world.level, "ofs:laser:" + world.player.getUUID(), new BeamMath.V(14100, 65.5, 0), new BeamMath.V(14100, 65.5, 20), 1, false);
        CameraType before = Minecraft.getInstance().options.getCameraType();
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The camera type lives in the shared Minecraft options, so it is restored in finally so
        // that later tests are not left in third person.
        try {
            VertexConsumer.Vertex first = frame(camera).buffers.values().iterator().next().vertices.get(0);
            // Vertices are camera-relative, so adding the camera vector gives world coordinates;
            // the first vertex must lie within 0.5 blocks of the captured tip.
            assertTrue(new BeamMath.V(first.x, first.y, first.z).add(cam).distance(tip) < 0.5);
        } finally {
            Minecraft.getInstance().options.setCameraType(before);
        }
    }

    @Test
    void aLaserInUseOrAHeldGravityBeamGetsTheCrossbowHold() {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LASER_GUN.get()));
        // Only holding the laser is not enough; the arm stays EMPTY until the item is being used.
        assertEquals(HumanoidModel.ArmPose.EMPTY, renderPlayer().getModel().rightArmPose);
        world.player.startUsingItem(InteractionHand.MAIN_HAND);
        HumanoidModel<?> model = renderPlayer().getModel();
        assertEquals(HumanoidModel.ArmPose.CROSSBOW_HOLD, model.rightArmPose);
        assertEquals(HumanoidModel.ArmPose.EMPTY, model.leftArmPose);

        world.player.setPos(14300, 64, 0);
        world.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FeatureRegistry.GRAVITY_GUN));
        // The client draws its own copy of the player: same profile, living in the client level.
        Player shown = new Player(Minecraft.getInstance().level, world.player.getGameProfile());
        shown.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FeatureRegistry.GRAVITY_GUN));
        // Holding the gravity gun alone leaves the left arm EMPTY in the client copy.
        assertEquals(HumanoidModel.ArmPose.EMPTY, render(shown).getModel().leftArmPose);
        // Publishing the beam under the player's UUID and rendering one frame is what turns on the
        // hold; the pose is keyed to the id and the profile, not to the server-side player object.
        BeamVisuals.gravity(world.level, "gravity_" + world.player.getUUID(), new Vec3(14300, 65, 0), new Vec3(14300, 65, 4), ItemStack.EMPTY, 0.05F, 1);
        frame(new Vec3(14300, 66, -3));
        assertEquals(HumanoidModel.ArmPose.CROSSBOW_HOLD, render(shown).getModel().leftArmPose);
    }

    @Test
    void tooltipKeepsTheModNameOnceOnModItemsOnly() {
        List<Either<Component, Object>> lines = new ArrayList<>(List.of(Either.left(Component.literal("Laser")),
                Either.left(Component.literal("energyfield")), Either.left(Component.literal(" §9EnergyField "))));
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(new ItemStack(ModBlocks.LASER_GUN.get()), lines));
        // Of the two lines that spell the mod name, one is removed on a mod item, so three lines
        // become two.
        assertEquals(2, lines.size());
        List<Either<Component, Object>> vanilla = new ArrayList<>(List.of(Either.left(Component.literal("energyfield")),
                Either.left(Component.literal("energyfield"))));
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(new ItemStack(Items.BUCKET), vanilla));
        // On a vanilla item the list is left unchanged, even when it contains the mod name twice.
        assertEquals(2, vanilla.size());
    }

    @Test
    void creativeBannerIsBlittedOnlyWithTheModsTabSelected() {
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(world.player);
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        // With the default tab selected, the post-render handler blits nothing.
        assertTrue(graphics.blits.isEmpty());
        screen.selectTab(EnergyFieldMod.ENERGY_FIELD_TAB.get());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        assertEquals(EnergyFieldMod.rl("textures/gui/creative_banner.png"), graphics.blits.get(0).texture());
        // The texture named in the blit must also exist as a resource on the classpath, or the
        // banner would draw a missing texture.
        assertNotNull(EnergyFieldMod.class.getResource("/assets/energyfield/textures/gui/creative_banner.png"));
    }

    @Test
    void forceFieldsRenderInTheTranslucentLayer() {
        // Both force field variants are in the translucent chunk layer, while the generator stays
        // solid.
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.FORCE_FIELD_CYAN.get().defaultBlockState()));
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.FORCE_FIELD_CLOAK.get().defaultBlockState()));
        assertEquals(RenderType.solid(), ItemBlockRenderTypes.getChunkRenderType(ModBlocks.ENERGY_FIELD_GENERATOR.get().defaultBlockState()));
    }
}
