/*
 * Shows holographic text above a stand block: either a player's name with their skin drawn as
 * coloured block characters, or a tactical list of nearby living entities. update shows the name
 * at once, then uses a cached skin or fetches one off-thread through three chained HTTP requests
 * and applies it on the server thread. Per-stand state (tactical flag, selected row) lives in
 * static maps keyed by dimension and position, while display entities carry a position tag so
 * clear can discard them before each redraw. cycleTarget advances the selection and records a
 * per-player locked entity id that getLockedTarget resolves later.
 */
package com.lanlanex.mod.feature;

import com.lanlanex.mod.tech.LocalizedComponents;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class HologramManager {
  /**
   * The connect timeout is 6 seconds; each request in fetchSkin also sets its own 8-second
   * timeout.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();
  /**
   * Captures a 32-hex-digit id without dashes from the name lookup reply; regexes stand in for a
   * JSON parser, and the first match wins.
   */
  private static final Pattern ID = Pattern.compile("\\\"id\\\"\\s*:\\s*\\\"([0-9a-fA-F]{32})\\\"");
  /**
   * Captures the base64 texture property from the profile reply.
   */
  private static final Pattern VALUE = Pattern.compile("\\\"value\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
  /**
   * Captures the first http(s) url in the decoded texture JSON, which fetchSkin downloads as the
   * skin image.
   */
  private static final Pattern URL = Pattern.compile("\\\"url\\\"\\s*:\\s*\\\"(https?://[^\\\"]+)\\\"");
  /**
   * Front-view pixel grids keyed by lowercased player name, read and written only inside
   * synchronized blocks on this map.
   */
  private static final Map<String, int[][]> SKIN_CACHE = new HashMap<>();
  /**
   * An absent entry counts as false, so a stand that was never toggled is in name mode.
   */
  private static final Map<String, Boolean> TACTICAL = new HashMap<>();
  /**
   * Selected row per stand, kept in range by floorMod against the current entity list.
   */
  private static final Map<String, Integer> TACTICAL_INDEX = new HashMap<>();
  /**
   * Stores the entity's numeric id, not its UUID, so it only means something to the level that
   * later resolves it.
   */
  private static final Map<UUID, Integer> LOCKED_TARGETS = new HashMap<>();

  private HologramManager() {
  }

  /**
   * The box reaches 3 blocks out on x and z, 1 below and 7 above, which covers the 0.4 and 0.65
   * spawn heights; only entities carrying this stand's tag are discarded.
   */
  public static void clear(ServerLevel level, BlockPos pos) {
    String tag = standTag(pos);
    for (Entity e : level.getEntities(null, new AABB(pos.getX() - 3, pos.getY() - 1, pos.getZ() - 3, pos.getX() + 4, pos.getY() + 8, pos.getZ() + 4))) {
      if (e.getTags() != null && e.getTags().contains(tag)) e.discard();
    }
  }

  public static void update(ServerLevel level, BlockPos pos, String player) {
    // Leaving tactical mode here stops renderSkin's guard from rejecting the skin that arrives
    // later.
    TACTICAL.put(standKey(level, pos), Boolean.FALSE);
    clear(level, pos);
    // The plain name appears at once so the stand is not empty while the skin loads.
    spawnText(level, pos, "" + player + "", 0.02F, standTag(pos), 0.5D, 0.65D, 0.5D);
    int[][] cached;
    // Lowercasing lets "Steve" and "steve" share one cache entry.
    synchronized (SKIN_CACHE) { cached = SKIN_CACHE.get(player.toLowerCase()); }
    if (cached != null) {
      renderSkin(level, pos, player, cached);
      return;
    }
    // The fetch runs on the common pool, and the callback hops back to the server thread before
    // touching entities; if runOnServer fails, the result is silently dropped.
    CompletableFuture.supplyAsync(() -> fetchSkin(player)).thenAccept(skin -> runOnServer(level, () -> {
      if (skin != null) {
        synchronized (SKIN_CACHE) { SKIN_CACHE.put(player.toLowerCase(), skin); }
        renderSkin(level, pos, player, skin);
      } else if (!Boolean.TRUE.equals(TACTICAL.get(standKey(level, pos)))) {
        clear(level, pos);
        spawnText(level, pos, "" + player + "", 0.02F, standTag(pos), 0.5D, 0.65D, 0.5D);
      }
    }));
  }

  private static void renderSkin(ServerLevel level, BlockPos pos, String player, int[][] skin) {
    // Guards against a late async result overwriting a tactical readout.
    if (Boolean.TRUE.equals(TACTICAL.get(standKey(level, pos)))) return;
    clear(level, pos);
    // Smaller scale and lower height than plain text, since the skin is a name line plus 32 rows
    // of characters.
    spawnJsonText(level, pos, skinJson(player, skin), 0.012F, standTag(pos), 0.5D, 0.4D, 0.5D);
  }

  public static boolean toggleTactical(ServerLevel level, BlockPos pos, Player player) {
    String key = standKey(level, pos);
    // An absent entry reads as false, so the first toggle turns tactical mode on.
    boolean tactical = !Boolean.TRUE.equals(TACTICAL.get(key));
    TACTICAL.put(key, tactical);
    TACTICAL_INDEX.put(key, 0);
    clear(level, pos);
    // On enable, a tick is scheduled on the stand block 40 ticks ahead.
    if (tactical) { refreshTactical(level, pos); level.scheduleTick(pos, FeatureRegistry.HOLOGRAPHIC_STAND, 40); player.displayClientMessage(LocalizedComponents.literal(""), true); }
    else { spawnText(level, pos, "", 0.02F, standTag(pos), 0.5D, 0.65D, 0.5D); player.displayClientMessage(LocalizedComponents.literal(""), true); }
    return tactical;
  }

  public static boolean isTactical(ServerLevel level, BlockPos pos) { return Boolean.TRUE.equals(TACTICAL.get(standKey(level, pos))); }

  public static void refreshTactical(ServerLevel level, BlockPos pos) {
    // Under EMP suppression it returns before clear, so whatever display is already up stays in
    // place.
    if (!isTactical(level, pos) || EMPManager.isSuppressed(level, pos)) return;
    clear(level, pos);
    List<LivingEntity> entities = nearbyLiving(level, pos);
    String key = standKey(level, pos);
    int index = TACTICAL_INDEX.getOrDefault(key, 0);
    // Wraps the stored index to the current list, e.g. index 5 with 3 entities becomes 2.
    if (!entities.isEmpty()) index = Math.floorMod(index, entities.size());
    StringBuilder text = new StringBuilder("");
    if (entities.isEmpty()) text.append("");
    else for (int i = 0; i < entities.size() && i < 12; i++) {
      LivingEntity e = entities.get(i);
      // Offsets are rounded relative to the block centre.
      int dx = (int) Math.round(e.getX() - (pos.getX() + 0.5D));
      int dy = (int) Math.round(e.getY() - (pos.getY() + 0.5D));
      int dz = (int) Math.round(e.getZ() - (pos.getZ() + 0.5D));
      text.append(i == index ? "" : "").append(entityName(e)).append("").append(dx).append(",").append(dy).append(",").append(dz).append("");
    }
    spawnText(level, pos, text.toString(), 0.018F, standTag(pos), 0.5D, 0.65D, 0.5D);
    // Stores the wrapped index so later cycles start from it.
    TACTICAL_INDEX.put(key, index);
  }

  public static void cycleTarget(ServerLevel level, BlockPos pos, Player player) {
    if (!isTactical(level, pos)) return;
    List<LivingEntity> entities = nearbyLiving(level, pos);
    if (entities.isEmpty()) { player.displayClientMessage(LocalizedComponents.literal(""), true); return; }
    String key = standKey(level, pos);
    // The default of -1 makes the first cycle pick index 0, the nearest entity; stored 2 with 3
    // entities wraps to 0.
    int index = Math.floorMod(TACTICAL_INDEX.getOrDefault(key, -1) + 1, entities.size());
    TACTICAL_INDEX.put(key, index);
    LivingEntity target = entities.get(index);
    // The lock belongs to the player, not the stand, and replaces any earlier lock.
    LOCKED_TARGETS.put(player.getUUID(), target.getId());
    player.displayClientMessage(LocalizedComponents.literal("" + entityName(target) + ""), true);
    refreshTactical(level, pos);
  }

  public static Entity getLockedTarget(ServerLevel level, Player player) {
    Integer id = LOCKED_TARGETS.get(player.getUUID());
    if (id == null) return null;
    Entity target = level.getEntity(id);
    // A lock whose entity is gone is removed on lookup.
    if (target == null || target.isRemoved()) { LOCKED_TARGETS.remove(player.getUUID()); return null; }
    return target;
  }

  private static List<LivingEntity> nearbyLiving(ServerLevel level, BlockPos pos) {
    // Searches 32 blocks out horizontally and 16 vertically; the +33 and +17 maxima include the
    // far block.
    List<Entity> entities = level.getEntities(null, new AABB(pos.getX() - 32, pos.getY() - 16, pos.getZ() - 32, pos.getX() + 33, pos.getY() + 17, pos.getZ() + 33));
    List<LivingEntity> out = new ArrayList<>();
    for (Entity entity : entities) {
      if (!(entity instanceof LivingEntity living) || !living.isAlive()) continue;
      // Players standing right at the stand are left out
      if (entity instanceof Player p && distanceSq(p, pos) < 2.0D) continue;
      out.add(living);
    }
    // Nearest first; both refreshTactical and cycleTarget index into this order, so movement
    // between calls can change which entity an index means.
    out.sort((a, b) -> Double.compare(distanceSq(a, pos), distanceSq(b, pos)));
    return out;
  }

  private static double distanceSq(Entity e, BlockPos pos) {
    double dx = e.getX() - (pos.getX() + 0.5D);
    double dy = e.getY() - (pos.getY() + 0.5D);
    double dz = e.getZ() - (pos.getZ() + 0.5D);
    return dx * dx + dy * dy + dz * dz;
  }

  private static String entityName(Entity e) {
    try {
      // Calls getName and getString reflectively; any failure falls back to the class's simple
      // name.
      Object name = e.getClass().getMethod("getName").invoke(e);
      return String.valueOf(name.getClass().getMethod("getString").invoke(name));
    } catch (Throwable ignored) { return e.getClass().getSimpleName(); }
  }

  /**
   * Resolves name to id, id to profile, then decodes the texture property to find the image URL
   * and downloads the PNG. Any missing match or exception returns null; a name with characters
   * URI.create rejects throws and so also yields null.
   */
  private static int[][] fetchSkin(String player) {
    try {
      HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.mojang.com/users/profiles/minecraft/" + player)).timeout(Duration.ofSeconds(8)).GET().build();
      String body = HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
      Matcher idMatcher = ID.matcher(body);
      if (!idMatcher.find()) return null;
      HttpRequest profile = HttpRequest.newBuilder(URI.create("https://sessionserver.mojang.com/session/minecraft/profile/" + idMatcher.group(1) + "?unsigned=false")).timeout(Duration.ofSeconds(8)).GET().build();
      String profileBody = HTTP.send(profile, HttpResponse.BodyHandlers.ofString()).body();
      Matcher valueMatcher = VALUE.matcher(profileBody);
      if (!valueMatcher.find()) return null;
      String decoded = new String(Base64.getDecoder().decode(valueMatcher.group(1)), StandardCharsets.UTF_8);
      Matcher urlMatcher = URL.matcher(decoded);
      if (!urlMatcher.find()) return null;
      byte[] png = HTTP.send(HttpRequest.newBuilder(URI.create(urlMatcher.group(1))).timeout(Duration.ofSeconds(8)).GET().build(), HttpResponse.BodyHandlers.ofByteArray()).body();
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
      // ImageIO.read returns null for an unrecognised format, which becomes a null skin.
      return image == null ? null : composeFront(image);
    } catch (Throwable ignored) { return null; }
  }

  // Builds a 16x32 front view of the skin, overlay layers blended over the base
  private static int[][] composeFront(BufferedImage image) {
    // Rows 0–7 hold the head, 8–19 body and arms, 20–31 legs; 16 columns hold arm, body and arm.
    int[][] out = new int[32][16];
    for (int y = 0; y < 32; y++) for (int x = 0; x < 16; x++) out[y][x] = 0;
    // Arguments are source x,y, width, height, destination x,y and overlay x,y: here the 8x8 head
    // face at (8,8) with the hat overlay at (40,8) lands at column 4.
    copyPart(image, out, 8, 8, 8, 8, 4, 0, 40, 8);
    copyPart(image, out, 20, 20, 8, 12, 4, 8, 20, 36);
    copyPart(image, out, 44, 20, 4, 12, 0, 8, 44, 36);
    copyPart(image, out, 4, 20, 4, 12, 4, 20, 4, 36);
    // 64-pixel-tall skins have separate left limbs; 32-tall skins mirror the right arm and leg
    // instead, and their out-of-range overlay coordinates read as transparent.
    if (image.getHeight() >= 64) {
      copyPart(image, out, 36, 52, 4, 12, 12, 8, 52, 52);
      copyPart(image, out, 20, 52, 4, 12, 8, 20, 4, 52);
    } else {
      // Flips the arm in columns 0–3 into columns 12–15, then the leg in columns 4–7 into columns
      // 8–11.
      mirror(out, 0, 8, 4, 12, 12, 8);
      mirror(out, 4, 20, 4, 12, 8, 20);
    }
    return out;
  }

  private static void copyPart(BufferedImage image, int[][] out, int sx, int sy, int w, int h, int ox, int oy, int ovx, int ovy) {
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
      int base = image.getRGB(sx + x, sy + y);
      // An overlay pixel outside the image counts as 0, fully transparent, so the base pixel
      // shows.
      int overlay = (ovx + x < image.getWidth() && ovy + y < image.getHeight()) ? image.getRGB(ovx + x, ovy + y) : 0;
      out[oy + y][ox + x] = alphaOver(base, overlay);
    }
  }

  /**
   * Blends one ARGB overlay onto a base and returns an opaque pixel; with alpha 128, red 255 over
   * red 0 gives 255*128/255 = 128.
   */
  private static int alphaOver(int base, int overlay) {
    int a = (overlay >>> 24) & 0xFF;
    if (a == 0) return base;
    if (a == 0xFF) return overlay;
    int r = (((overlay >> 16) & 0xFF) * a + ((base >> 16) & 0xFF) * (255 - a)) / 255;
    int g = (((overlay >> 8) & 0xFF) * a + ((base >> 8) & 0xFF) * (255 - a)) / 255;
    int b = ((overlay & 0xFF) * a + (base & 0xFF) * (255 - a)) / 255;
    return 0xFF000000 | (r << 16) | (g << 8) | b;
  }

  private static void mirror(int[][] out, int sx, int sy, int w, int h, int dx, int dy) {
    // Reads source column w-1-x so the leftmost target column takes the rightmost source column;
    // source and target regions must not overlap.
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) out[dy + y][dx + x] = out[sy + y][sx + (w - 1 - x)];
  }

  /**
   * Produces one JSON text component: the name line in aqua, then 32 rows of full-block
   * characters.
   */
  private static String skinJson(String name, int[][] pixels) {
    StringBuilder out = new StringBuilder(24000);
    out.append("{\"text\":\"\",\"extra\":[{\"text\":\"").append(escape(name)).append("\\n\",\"color\":\"aqua\"}");
    for (int y = 0; y < 32; y++) {
      for (int x = 0; x < 16;) {
        // Alpha is dropped, so transparent pixels (value 0) draw as black #000000.
        int color = pixels[y][x] & 0xFFFFFF;
        int start = x;
        while (x < 16 && (pixels[y][x] & 0xFFFFFF) == color) x++;
        out.append(", {\"text\":\"");
        for (int i = start; i < x; i++) out.append("\u2588");
        out.append("\",\"color\":\"#").append(String.format("%06X", color)).append("\"}");
      }
      // Newlines go between rows, not after the last.
      if (y < 31) out.append(", {\"text\":\"\\n\"}");
    }
    out.append("]}");
    return out.toString();
  }

  /**
   * Backslashes are escaped first so the backslashes added for quotes are not doubled.
   */
  private static String escape(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }

  private static void spawnText(ServerLevel level, BlockPos pos, String text, float scale, String tag, double ox, double oy, double oz) {
    // Wraps plain text as a JSON text component; newlines are removed.
    String json = "{\"text\":\"" + escape(text).replace("\n", "").replace("", "").replace("", "").replace("", "").replace("", "").replace("", "").replace("", "") + "\"}";
    spawnJsonText(level, pos, json, scale, tag, ox, oy, oz);
  }

  /**
   * Builds a text display entity by reflection from a public constructor taking the entity type
   * and a Level, loads its settings from an NBT compound, positions it and adds it to the level.
   * Any failure silently skips the spawn.
   */
  private static void spawnJsonText(ServerLevel level, BlockPos pos, String json, float scale, String tag, double ox, double oy, double oz) {
    try {
      Class<?> type = Class.forName("net.minecraft.world.entity.Display$TextDisplay");
      Object entityType = Class.forName("net.minecraft.world.entity.EntityType").getField("TEXT_DISPLAY").get(null);
      Object created = null;
      for (Constructor<?> c : type.getConstructors()) {
        Class<?>[] pt = c.getParameterTypes();
        if (pt.length != 2) continue;
        if (pt[0].isInstance(entityType) && pt[1].getName().equals("net.minecraft.world.level.Level")) {
          created = c.newInstance(entityType, level);
          break;
        }
      }
      if (!(created instanceof Entity display)) return;
      // The tag is what clear matches on, so it is added before the entity enters the world.
      display.addTag(tag);
      CompoundTag tagValue = new CompoundTag();
      tagValue.putString("text", json);
      tagValue.putString("billboard", "center");
      tagValue.putInt("background", 0);
      tagValue.putBoolean("shadow", false);
      tagValue.putBoolean("see_through", true);
      // The large line width stops skin rows from wrapping, keeping the pixel grid aligned.
      tagValue.putInt("line_width", 2000);
      tagValue.putFloat("view_range", 64.0F);
      tagValue.putFloat("shadow_radius", 0.0F);
      tagValue.putFloat("shadow_strength", 0.0F);
      CompoundTag transformation = new CompoundTag();
      transformation.put("translation", floats(0.0F, 0.0F, 0.0F));
      // Both rotations are the identity quaternion (x,y,z,w = 0,0,0,1); only scale varies between
      // callers.
      transformation.put("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
      transformation.put("scale", floats(scale, scale, scale));
      transformation.put("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
      tagValue.put("transformation", transformation);
      display.getClass().getMethod("load", CompoundTag.class).invoke(display, tagValue);
      // Offsets of 0.5 centre the display over the block.
      display.setPos(pos.getX() + ox, pos.getY() + oy, pos.getZ() + oz);
      display.setNoGravity(true);
      display.setInvulnerable(true);
      level.addFreshEntity(display);
    } catch (Throwable ignored) {
    }
  }

  private static ListTag floats(float... values) {
    ListTag tag = new ListTag();
    for (float value : values) tag.add(FloatTag.valueOf(value));
    return tag;
  }

  /**
   * Built from coordinates alone; clear only searches the level it is given.
   */
  private static String standTag(BlockPos pos) { return "energyfield_holo_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ(); }
  /**
   * Includes the dimension id so stands at equal coordinates in different dimensions keep separate
   * state; if the reflective lookup fails, that part is empty.
   */
  private static String standKey(ServerLevel level, BlockPos pos) { return dimension(level) + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ(); }
  private static String dimension(ServerLevel level) { try { Object dim = level.getClass().getMethod("dimension").invoke(level); return String.valueOf(dim.getClass().getMethod("location").invoke(dim)); } catch (Throwable ignored) { return ""; } }

  /**
   * Hands the task to the server's executor through reflection; if a lookup fails, the task is
   * dropped without running.
   */
  private static void runOnServer(ServerLevel level, Runnable task) {
    try {
      Object server = level.getClass().getMethod("getServer").invoke(level);
      server.getClass().getMethod("execute", Runnable.class).invoke(server, task);
    } catch (Throwable ignored) {
    }
  }
}
