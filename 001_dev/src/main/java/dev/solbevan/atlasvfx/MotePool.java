/*
 * Keeps a capped list of motes and reserves one slot in the shared FxBudget for each mote added,
 * returning slots when motes are removed in tick or when clear empties the list. tick lets go of a
 * mote whose anchor is no longer held, then removes any mote whose own tick returns false. The
 * instance draw renders only motes that match the requested in-view flag and offsets anchored
 * motes from their anchor's position. The static draw chooses the light level and either a sprite
 * or a glow.
 */
package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class MotePool {
    /**
     * Local limit checked alongside the global budget; a cap of zero never accepts a mote.
     */
    private final int cap;
    private final List<Mote> motes = new ArrayList<>();

    public MotePool(int cap) {
        this.cap = cap;
    }

    public boolean hasRoom() {
        return motes.size() < cap && FxBudget.hasRoom();
    }

    public boolean add(Mote mote) {
        // Short-circuiting reserves a budget slot only when the pool itself has room.
        if (motes.size() >= cap || !FxBudget.tryReserve()) return false;
        motes.add(mote);
        return true;
    }

    public void tick() {
        int gone = 0;
        var iterator = motes.iterator();
        while (iterator.hasNext()) {
            Mote mote = iterator.next();
            var anchor = mote.anchor();
            if (anchor != null && !anchor.held()) mote.letGo();
            if (!mote.tick()) {
                iterator.remove();
                gone++;
            }
        }
        // Returns exactly one budget slot per mote removed during this pass.
        FxBudget.release(gone);
    }

    public void clear() {
        // Must run before clearing, because the count comes from the list.
        FxBudget.release(motes.size());
        motes.clear();
    }

    public boolean isEmpty() {
        return motes.isEmpty();
    }

    public int size() {
        return motes.size();
    }

    public boolean anyInView() {
        for (Mote mote : motes) if (mote.inView()) return true;
        return false;
    }

    public void draw(FxPainter painter, @Nullable ClientLevel world, boolean inView, float tickDelta, int viewLight) {
        Map<FxAnchor, Vec3> anchors = new HashMap<>();
        for (Mote mote : motes) {
            if (mote.inView() != inView) continue;
            var anchor = mote.anchor();
            Vec3 at;
            if (anchor != null) {
                // A null position is not stored by computeIfAbsent, so it is queried again for the
                // next mote on that anchor.
                Vec3 base = anchors.computeIfAbsent(anchor, key -> key.position(tickDelta));
                // A mote whose anchor has no position this frame is skipped.
                if (base == null) continue;
                at = base.add(mote.offsetOrPosition(tickDelta));
            } else {
                at = mote.offsetOrPosition(tickDelta);
            }
            draw(painter, world, mote, at, tickDelta, viewLight);
        }
    }

    public static void draw(FxPainter painter, @Nullable ClientLevel world, Mote mote, Vec3 at, float tickDelta, int viewLight) {
        MoteRecipe recipe = mote.recipe();
        if (recipe.sprite() == null && recipe.blend() != FxBlend.GLOW) return;
        float alpha = mote.alpha(tickDelta);
        float size = mote.drawnSize(tickDelta);
        // full block and sky light unless the recipe is lit by the world
        int light = recipe.blend() != FxBlend.LIT ? FxLight.FULL_BRIGHT
                : world != null ? FxLight.at(world, at) : viewLight;
        if (recipe.blend() != FxBlend.GLOW && recipe.sprite() != null) {
            painter.sprite(recipe.blend(), recipe.sprite(), mote.lifeFraction(tickDelta), mote.pick(),
                    recipe.flips(), at, size, mote.roll(tickDelta), mote.tint(), alpha, light, recipe.crumb());
        } else {
            // GLOW gets half the drawn size; for example, a size of 2.0 is passed as 1.0.
            painter.glow(at, size * 0.5f, mote.tint(), alpha);
        }
    }
}
