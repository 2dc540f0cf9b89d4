// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a level: its entities and game time over a flat world whose solid ground is below y=64.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    /** The top of the solid ground: blocks below this height are grass over dirt, above it air. */
    public static final int GROUND = 64;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) out.add(type.cast(entity));
        }
        return out;
    }

    public abstract List<? extends Player> players();

    /** Ticks every entity, then forgets the removed ones. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() >= GROUND ? Blocks.AIR.defaultBlockState()
                : pos.getY() == GROUND - 1 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.DIRT.defaultBlockState();
    }

    /** The first block face the segment meets: only the ground's top can be met. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        if (from.y >= GROUND && to.y < GROUND) {
            double t = (from.y - GROUND) / (from.y - to.y);
            Vec3 hit = from.lerp(to, t);
            return new BlockHitResult(hit, Direction.UP, new BlockPos((int) Math.floor(hit.x), GROUND - 1, (int) Math.floor(hit.z)), false);
        }
        // A miss always faces UP here, while Minecraft takes the direction nearest the ray.
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    /** Played on the server to the players around, except {@code except}; on a client, heard at once. */
    public abstract void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch);

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }
}
