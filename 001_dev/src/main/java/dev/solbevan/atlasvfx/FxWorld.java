/*
 * Singleton that owns every running effect shape and one bounded mote pool, stepping both once per
 * client tick and drawing them each frame. play and add both register a shape wrapped in a Live
 * handle, but only play calls the shape's open hook. tick throws everything away when no level is
 * loaded. Otherwise it steps shapes before the pool. render draws all shapes, then the pool, once
 * per pass in FxPass order. Each spawn helper stops quietly once the pool reports no room.
 */
package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FxWorld {
    /**
     * Capacity handed to the shared MotePool; every spawn helper here checks hasRoom before each
     * add.
     */
    private static final int MAX_MOTES = 2400;
    private static final FxWorld INSTANCE = new FxWorld();

    /**
     * Handle given to callers. The world sets ended when it drops the shape, and from then on
     * release, cancel and flash do nothing, so an old handle cannot reach a finished life.
     */
    private static final class Live implements FxHandle {
        final FxShape shape;
        final FxDensity host;
        final FxLife life = new FxLife();
        boolean ended;

        Live(FxShape shape, FxDensity host) {
            this.shape = shape;
            this.host = host;
        }

        @Override
        public void release() {
            if (!ended) life.release();
        }

        @Override
        public void cancel() {
            if (!ended) life.cancel();
        }

        @Override
        public void flash() {
            if (!ended) life.flash();
        }

        @Override
        public boolean alive() {
            // Reports dead as soon as the life is cancelled, even before the next tick removes it.
            return !ended && !life.cancelled();
        }
    }

    private final List<Live> shapes = new ArrayList<>();
    private final MotePool motes = new MotePool(MAX_MOTES);
    private final Random random = new Random();

    private FxWorld() {
    }

    public static FxWorld get() {
        return INSTANCE;
    }

    /**
     * Opens the shape at once with the host's current effective density, so open runs before the
     * first tick.
     */
    public FxHandle play(FxShape shape, FxDensity host) {
        Live live = new Live(shape, host);
        shapes.add(live);
        shape.open(this, host.effective());
        return live;
    }

    /**
     * Registers without calling open; the shape first meets the world on its first tick.
     */
    public FxHandle add(FxShape shape, FxDensity host) {
        Live live = new Live(shape, host);
        shapes.add(live);
        return live;
    }

    public MotePool motes() {
        return motes;
    }

    public Random random() {
        return random;
    }

    public boolean hasRoom() {
        return motes.hasRoom();
    }

    public void spawn(MoteRecipe recipe, Vec3 at, Vec3 velocity, float scale) {
        if (motes.hasRoom()) motes.add(Mote.free(recipe, at, velocity, random, scale));
    }

    /**
     * Throws motes in random directions with a small upward bias. Base speed is reach/7, floored
     * at 0.05; for example, reach 3.5 gives 0.5. Each mote then takes a random 0.45–1.3 of that
     * speed. Size scale grows with reach and caps at 2, which it reaches at reach 8.
     */
    public void spray(MoteRecipe recipe, Vec3 at, float reach, int count) {
        double speed = Math.max(0.05, reach / 7.0);
        for (int i = 0; i < count && motes.hasRoom(); i++) {
            Vector3f dir = unit(random);
            double s = speed * (0.45 + random.nextDouble() * 0.85);
            motes.add(Mote.free(recipe, at, new Vec3(dir.x * s, dir.y * s * 0.8 + s * 0.2, dir.z * s),
                    random, Math.min(2f, 0.8f + reach * 0.15f)));
        }
    }

    /**
     * Directions come from FxCone.sample around axis using half. The launch speed comes from
     * FxCone for the recipe's motion and reach, and each mote gets a random 0.55–1.15 of it.
     */
    public void jet(MoteRecipe recipe, Vec3 at, Vec3 axis, float half, float reach, int count) {
        Vector3f middle = new Vector3f((float) axis.x, (float) axis.y, (float) axis.z);
        double speed = FxCone.launchSpeed(recipe.motion(), reach);
        for (int i = 0; i < count && motes.hasRoom(); i++) {
            Vector3f dir = FxCone.sample(middle, half, random);
            double s = speed * (0.55 + random.nextDouble() * 0.6);
            motes.add(Mote.free(recipe, at, new Vec3(dir.x * s, dir.y * s, dir.z * s), random, 1f));
        }
    }

    /**
     * Points fall in a box that is ±spread on x and z but only ±spread/2 on y. Each mote drifts at
     * speed drift, and abs makes its vertical part point upward.
     */
    public void scatter(MoteRecipe recipe, Vec3 at, float spread, int count, double drift) {
        for (int i = 0; i < count && motes.hasRoom(); i++) {
            Vec3 point = at.add((random.nextDouble() - 0.5) * 2 * spread,
                    (random.nextDouble() - 0.5) * spread,
                    (random.nextDouble() - 0.5) * 2 * spread);
            Vector3f dir = unit(random);
            motes.add(Mote.free(recipe, point, new Vec3(dir.x * drift, Math.abs(dir.y) * drift, dir.z * drift),
                    random, 1f));
        }
    }

    public void tick(Minecraft client) {
        // With no level, all shapes and motes are discarded, so nothing survives leaving a world.
        if (client.level == null) {
            clear();
            return;
        }
        advanceShapes();
        motes.tick();
    }

    /**
     * Cancelled lives are removed without a final tick. The others tick with the host's current
     * density, then advance, and are removed once the shape reports done. Setting ended before
     * removal makes the Live handle inert.
     */
    void advanceShapes() {
        Iterator<Live> iterator = shapes.iterator();
        while (iterator.hasNext()) {
            Live live = iterator.next();
            if (live.life.cancelled()) {
                live.ended = true;
                iterator.remove();
                continue;
            }
            live.shape.tick(this, live.life, live.host.effective());
            live.life.advance();
            if (live.shape.done(live.life)) {
                live.ended = true;
                iterator.remove();
            }
        }
    }

    public void clear() {
        // Handles are marked ended first, so callers still holding them see alive() as false and
        // their calls do nothing.
        for (Live live : shapes) live.ended = true;
        shapes.clear();
        motes.clear();
    }

    public void render(WorldRenderHook.Context context) {
        ClientLevel world = Minecraft.getInstance().level;
        // A missing level, buffer source or pose stack skips the whole frame.
        if (world == null || context.consumers() == null || context.matrices() == null) return;
        if (shapes.isEmpty() && motes.isEmpty()) return;

        float tickDelta = context.tickDelta();
        // The camera rotation goes into a new Quaternionf, which copies it, so the painter does
        // not share the camera's instance.
        var painter = FxPainter.world(context.consumers(), context.matrices().last().pose(),
                new Quaternionf(context.camera().rotation()), context.camera().getPosition());
        // Each pass receives every shape and the whole pool. Shapes that are cancelled but not yet
        // removed by a tick are skipped.
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            for (Live live : shapes) {
                if (!live.life.cancelled()) live.shape.draw(painter, world, live.life, tickDelta);
            }
            motes.draw(painter, world, false, tickDelta, -1);
        }
        painter.finish();
    }

    /**
     * Rejection sampling keeps only cube points inside the unit sphere and not near the origin.
     * After normalising, directions spread evenly instead of leaning toward the cube's corners,
     * and a near-zero vector is never normalised.
     */
    public static Vector3f unit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 1.0e-3f || v.lengthSquared() > 1.0f);
        return v.normalize();
    }
}
