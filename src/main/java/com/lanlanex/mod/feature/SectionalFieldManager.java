/*
 * Tracks damage to force-field blocks in 4×4×4 sections, each keyed by dimension and aligned
 * origin. Hits add stress up to MAX_STRESS, and stage changes re-skin the section's blocks;
 * reaching the cap breaks the section, saving its force-field states and replacing them with air
 * for a breach period. The server tick keeps open breaches empty and sparking, can restore a
 * section early through an emergency pulse, restores it with partial stress when the breach
 * expires, and slowly lowers stress after a quiet spell until the entry is dropped. All section
 * methods share the SECTIONS map, and every one of them except empBreach is synchronized on the
 * class.
 */
package com.lanlanex.mod.feature;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.effect.BeamManager;
import com.lanlanex.mod.megafix.DamageStageFix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "energyfield")
public final class SectionalFieldManager {
    /**
     * Stress cap; reaching it breaks the section.
     */
    public static final int MAX_STRESS = 2000;
    /**
     * Default breach length in ticks, and the minimum that breachSection allows.
     */
    public static final int DESTROYED_TICKS = 6000;
    private static final int RECOVERY_DELAY = 50;
    private static final int RECOVERY_STEP_INTERVAL = 2;
    /**
     * Section key to state. States are records that are replaced, not changed, though copies can
     * share the same brokenBlocks map.
     */
    private static final Map<String, SectionState> SECTIONS = new ConcurrentHashMap<>();

    private SectionalFieldManager() {
    }

    public static synchronized void damageAt(ServerLevel level, BlockPos pos, int amount) {
        // Only force-field blocks can take stress.
        if (!ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) return;
        String key = sectionKey(level, pos);
        SectionState section = SECTIONS.get(key);
        // An unknown section starts at zero stress with no breach.
        if (section == null) section = new SectionState(level, sectionOrigin(pos), 0, level.getGameTime(), 0L, new LinkedHashMap<>());
        if (section.brokenUntil() > level.getGameTime()) {
            // 섹션이 파괴된 동안에는 스파크만 남긴다.
            spark(section, level.getGameTime());
            SECTIONS.put(key, section);
            return;
        }
        int oldStage = stage(section.stress());
        // Each hit adds at least 1 and is capped: stress 1900 hit for 300 becomes 2000, and a hit
        // of 0 or less still adds 1.
        int nextStress = Math.min(MAX_STRESS, section.stress() + Math.max(1, amount));
        // lastHit is set to now, which restarts the 300-tick wait before stress starts to fall.
        SectionState updated = new SectionState(level, section.origin(), nextStress, level.getGameTime(), 0L, section.brokenBlocks());
        SECTIONS.put(key, updated);
        BeamManager.spawnImpactFlash(level, new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D), new Vec3(0.0D, 1.0D, 0.0D), visualState(level.getBlockState(pos), stage(nextStress)));
        // At the cap the section breaks, and re-staging is skipped because its blocks become air.
        if (nextStress >= MAX_STRESS) {
            breakSection(key, updated);
            return;
        }
        int newStage = stage(nextStress);
        // Blocks are only rewritten when the damage stage actually changes.
        if (newStage != oldStage) applyStage(updated, newStage);
    }

    public static synchronized boolean isBreached(ServerLevel level, BlockPos pos) {
        SectionState section = SECTIONS.get(sectionKey(level, pos));
        // Only a breach still in its time window counts; an expired breach that the tick has not
        // yet restored reads as not breached.
        return section != null && section.brokenUntil() > level.getGameTime();
    }

    public static synchronized void breachSection(ServerLevel level, BlockPos pos, int ticks) {
        String key = sectionKey(level, pos);
        SectionState existing = SECTIONS.getOrDefault(key, new SectionState(level, sectionOrigin(pos), MAX_STRESS, level.getGameTime(), 0L, new LinkedHashMap<>()));
        SectionState breached = new SectionState(level, existing.origin(), MAX_STRESS, level.getGameTime(), 0L, existing.brokenBlocks());
        SECTIONS.put(key, breached);
        // The breach lasts at least DESTROYED_TICKS; a request for 100 ticks is raised to 6000.
        breakSection(key, breached, Math.max(DESTROYED_TICKS, ticks));
    }

    /**
     * Collects one force-field block per section within a sphere of the given radius around
     * center, then breaches each of those sections. With radius 2.5, r = 3 and only offsets with
     * x²+y²+z² ≤ 6.25 are kept.
     */
    public static void empBreach(ServerLevel level, BlockPos center, double radius) {
        int r = (int) Math.ceil(radius);
        double radiusSq = radius * radius;
        Map<String, BlockPos> sections = new HashMap<>();
        scan:
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z > radiusSq) continue;
                    BlockPos pos = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (!ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) continue;
                    sections.put(sectionKey(level, pos), pos);
                    // The labelled break leaves all three loops once 96 distinct sections are
                    // found.
                    if (sections.size() >= 96) break scan;
                }
            }
        }
        for (BlockPos pos : sections.values()) breachSection(level, pos, DESTROYED_TICKS);
    }

    public static synchronized void damageExplosion(ServerLevel level, Vec3 center, double radius) {
        // Scans a sphere three blocks wider than the explosion radius, with a loop bound of at
        // least 2.
        int r = Math.max(2, (int) Math.ceil(radius + 3.0D));
        double radiusSq = (radius + 3.0D) * (radius + 3.0D);
        Map<String, BlockPos> sections = new HashMap<>();
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z > radiusSq) continue;
                    BlockPos pos = new BlockPos((int) Math.floor(center.x) + x, (int) Math.floor(center.y) + y, (int) Math.floor(center.z) + z);
                    if (!ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) continue;
                    sections.put(sectionKey(level, pos), pos);
                }
            }
        }
        // Stress per section is 180 + 110 per unit of radius, capped at 900: radius 3 gives 510,
        // and radius 7 gives 950, which is capped to 900.
        int amount = Math.min(900, 180 + (int) Math.round(radius * 110.0D));
        // Each section is hit once, through the single block recorded for it.
        for (BlockPos pos : sections.values()) damageAt(level, pos, amount);
    }

    @SubscribeEvent
    public static synchronized void tick(ServerTickEvent.Post event) {
        // Sections to drop are gathered and removed after the loop.
        List<String> remove = new ArrayList<>();
        long sparkOffset = 0L;
        for (Map.Entry<String, SectionState> entry : SECTIONS.entrySet()) {
            String key = entry.getKey();
            SectionState section = entry.getValue();
            ServerLevel level = section.level();
            long time = level.getGameTime();
            if (section.brokenUntil() > time) {
                // 파괴 구간은 필드를 비워 두고, 비상 펄스를 쓸 수 있으면 즉시 회복한다.
                keepBreachOpen(section);
                // sparkOffset grows per sparking section, so sections sparking on the same tick get
                // different seeds.
                if (time % 8L == 0L) spark(section, time + (sparkOffset++));
                // Every 20 ticks a breached section tries to draw an emergency pulse; on success
                // it is restored at once, at stage 0 and zero stress.
                if (time % 20L == 0L) {
                    if (EnergyNetworkManager.consumeEmergencyPulse(level, section.origin())) {
                        restoreSection(key, section, true);
                        continue;
                    }
                }
                continue;
            }
            // A breach whose time has passed (brokenUntil set but not after now) gets a normal
            // restore, at stage 2 with 650 stress.
            if (section.brokenUntil() != 0L) {
                restoreSection(key, section, false);
                continue;
            }
            if (section.stress() <= 0) {
                remove.add(key);
                continue;
            }
            // Stress falls only after 300 ticks without a hit, by 1 on every tenth tick; from 650,
            // clearing fully takes another 6500 ticks.
            if (time - section.lastHit() >= 300L && time % 10L == 0L) {
                int oldStage = stage(section.stress());
                int recovered = Math.max(0, section.stress() - 1);
                // lastHit is kept, so the decay carries on every tenth tick until the next hit.
                SectionState updated = new SectionState(level, section.origin(), recovered, section.lastHit(), 0L, section.brokenBlocks());
                entry.setValue(updated);
                int newStage = stage(recovered);
                if (oldStage != newStage) applyStage(updated, newStage);
                if (recovered <= 0) remove.add(key);
            }
        }
        for (String key : remove) SECTIONS.remove(key);
    }

    private static void breakSection(String key, SectionState section) {
        breakSection(key, section, DESTROYED_TICKS);
    }

    /**
     * Saves every force-field state among the section's 64 cells and sets those cells to air with
     * update flag 3. The stored breach end is now plus the requested ticks, and at least 1.
     */
    private static void breakSection(String key, SectionState section, int ticks) {
        ServerLevel level = section.level();
        LinkedHashMap<BlockPos, BlockState> saved = new LinkedHashMap<>();
        forEachSectionBlock(section.origin(), pos -> {
            BlockState state = level.getBlockState(pos);
            if (!ModBlocks.isAnyForceField(state.getBlock())) return;
            saved.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        });
        SectionState broken = new SectionState(level, section.origin(), MAX_STRESS, level.getGameTime(), level.getGameTime() + Math.max(1, ticks), saved);
        SECTIONS.put(key, broken);
        Vec3 center = center(section.origin());
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 0.55F);
        // Eight red sparks, with seeds spaced 17 apart.
        for (int i = 0; i < 8; i++) BeamManager.spawnSpark(level, center, Blocks.RED_CONCRETE.defaultBlockState(), level.getGameTime() + i * 17L);
    }

    /**
     * Puts each saved state back, re-skinned to stage 0 after an emergency pulse or stage 2
     * otherwise, over whatever is now at that position. An emergency restore removes the entry,
     * while a normal one keeps 650 stress so it then decays.
     */
    private static void restoreSection(String key, SectionState section, boolean emergency) {
        ServerLevel level = section.level();
        for (Map.Entry<BlockPos, BlockState> entry : section.brokenBlocks().entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState original = entry.getValue();
            level.setBlock(pos, visualState(original, emergency ? 0 : 2), 3);
        }
        int recoveredStress = emergency ? 0 : 650;
        SectionState restored = new SectionState(level, section.origin(), recoveredStress, level.getGameTime(), 0L, new LinkedHashMap<>());
        if (recoveredStress > 0) SECTIONS.put(key, restored);
        else SECTIONS.remove(key);
        Vec3 center = center(section.origin());
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, emergency ? 1.85F : 1.15F);
        for (int i = 0; i < 6; i++) BeamManager.spawnSpark(level, center, Blocks.CYAN_CONCRETE.defaultBlockState(), level.getGameTime() + i * 23L);
    }

    /**
     * During a breach, removes any force-field block that has reappeared at a saved position;
     * other blocks placed there are left alone.
     */
    private static void keepBreachOpen(SectionState section) {
        ServerLevel level = section.level();
        for (BlockPos pos : section.brokenBlocks().keySet()) {
            if (ModBlocks.isAnyForceField(level.getBlockState(pos).getBlock())) {
                // 파괴 상태에서는 실제 방해 광선막을 두지 않는다.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private static void spark(SectionState section, long time) {
        Vec3 center = center(section.origin());
        // The spark is red when time is a multiple of 4 and cyan otherwise.
        BlockState base = (time & 3L) == 0L ? Blocks.RED_CONCRETE.defaultBlockState() : Blocks.CYAN_CONCRETE.defaultBlockState();
        BeamManager.spawnSpark(section.level(), center, base, time);
    }

    private static void applyStage(SectionState section, int stage) {
        // Re-skins only the force-field blocks currently in the section.
        forEachSectionBlock(section.origin(), pos -> {
            BlockState current = section.level().getBlockState(pos);
            if (!ModBlocks.isAnyForceField(current.getBlock())) return;
            section.level().setBlock(pos, visualState(current, stage), 3);
        });
    }

    private static BlockState visualState(BlockState state, int stage) {
        try {
            return withStage(state, stage);
        } catch (Throwable ignored) {
            // If staging throws, cyan concrete is used in place of the staged block.
            return Blocks.CYAN_CONCRETE.defaultBlockState();
        }
    }

    private static BlockState withStage(BlockState state, int stage) {
        return (BlockState) DamageStageFix.withStage(state, stage);
    }

    private static int stage(int stress) {
        return DamageStageFix.stage(stress);
    }

    private static BlockPos sectionOrigin(BlockPos pos) {
        // floorDiv aligns negative coordinates correctly: x = -1 maps to -4, and x = 5 maps to 4.
        return new BlockPos(Math.floorDiv(pos.getX(), 4) * 4, Math.floorDiv(pos.getY(), 4) * 4, Math.floorDiv(pos.getZ(), 4) * 4);
    }

    private static String sectionKey(ServerLevel level, BlockPos pos) {
        BlockPos origin = sectionOrigin(pos);
        // The key is the dimension id, read reflectively, followed by the section origin.
        return dimension(level) + ":" + origin.getX() + ":" + origin.getY() + ":" + origin.getZ();
    }

    private static String dimension(ServerLevel level) {
        try {
            Object key = level.getClass().getMethod("dimension").invoke(level);
            return String.valueOf(key.getClass().getMethod("location").invoke(key));
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static Vec3 center(BlockPos origin) {
        // The middle of the 4×4×4 section.
        return new Vec3(origin.getX() + 2.0D, origin.getY() + 2.0D, origin.getZ() + 2.0D);
    }

    private static void forEachSectionBlock(BlockPos origin, PosConsumer consumer) {
        // Visits all 64 cells, with x in the outer loop and z in the inner one.
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) for (int z = 0; z < 4; z++) consumer.accept(new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
    }

    private interface PosConsumer { void accept(BlockPos pos); }

    private record SectionState(ServerLevel level, BlockPos origin, int stress, long lastHit, long brokenUntil, LinkedHashMap<BlockPos, BlockState> brokenBlocks) {
    }
}
