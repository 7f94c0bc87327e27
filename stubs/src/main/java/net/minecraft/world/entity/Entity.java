// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.Entity (not the real game): position, motion, rotation, box, level, tags, name and removed flag of a thing in a level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public int tickCount;
    public boolean hasImpulse;
    public boolean hurtMarked;
    private boolean removed;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** Position between the last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves to the position in the given level, joining that level if it is another one. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        if (target != level) {
            changeLevel(target);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    protected void changeLevel(Level target) {
        level.removeEntity(this);
        level = target;
        target.addFreshEntity(this);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void push(double dx, double dy, double dz) {
        deltaMovement = deltaMovement.add(dx, dy, dz);
        hasImpulse = true;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0D, getEyeHeight(), 0.0D);
    }

    /** Unit look vector from the rotation: yaw 0 faces +Z, pitch 90 faces down. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * partialTick is ignored, and no previous rotation is kept, so there is no blending between
     * ticks as in the game; getViewVector therefore uses the current rotation only.
     */
    public float getViewXRot(float partialTick) {
        return xRot;
    }

    public float getViewYRot(float partialTick) {
        return yRot;
    }

    /** The block the eyes look at within the distance, or a miss at its end. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> getTags() {
        return tags;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks the entity removed; the level no longer lists it. */
    public void discard() {
        // Only the flag is set, unlike the game, which also records a removal reason and tells the
        // level at once; ServerLevel drops the entity from its list at its next tick.
        removed = true;
    }

    public boolean shouldBeSaved() {
        return !removed;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /**
     * Reads the saved fields: the position ("Pos", three doubles), "NoGravity" and "Invulnerable",
     * a missing one as 0 or false (the tags stay); then what this kind of entity knows.
     */
    public void load(CompoundTag tag) {
        // Unlike the game, UUID, Motion, Rotation, CustomName, Silent, Fire and Tags are not read
        // here.
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /** One game tick: remembers the old position, then moves by the motion. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Unlike the game, where a plain Entity's tick does not move it, the motion is added here
        // directly, with no collision, drag or gravity (noGravity is not consulted).
        if (!deltaMovement.equals(Vec3.ZERO)) setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + x + ", " + y + ", " + z + "]";
    }
}
