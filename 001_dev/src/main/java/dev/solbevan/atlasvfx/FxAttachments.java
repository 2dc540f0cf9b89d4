package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Lifetime-managed attachment of {@link FxShape}s to entities. An attachment follows its
 * entity by id, plays once the entity is in the loaded level, and releases the effect when
 * the entity is gone.
 *
 * <p>Obtain the table from {@link #get()}, {@linkplain #attach(int, Factory, FxDensity)
 * attach} a factory, and {@link #tick(Minecraft) tick} the table once per client tick.
 *
 * @see FxShape
 * @see FxAttachment
 * @see FxWorld
 */
public final class FxAttachments
{
    private static final FxAttachments INSTANCE = new FxAttachments();

    /**
     * Builds the shape an attachment plays for the entity it is bound to.
     */
    @FunctionalInterface
    public interface Factory
    {
        FxShape create(Entity caster);
    }

    /** One registered attachment. Adapts a {@link FxHandle} to the id-based {@link FxAttachment}. */
    private final class Attachment implements FxAttachment
    {
        final int entityId;
        final Factory factory;
        final FxDensity host;
        @Nullable FxHandle live;
        @Nullable Entity bound;
        boolean detached;

        Attachment(int entityId, Factory factory, FxDensity host)
        {
            this.entityId = entityId;
            this.factory = factory;
            this.host = host;
        }

        @Override
        public int entityId()
        {
            return this.entityId;
        }

        @Override
        public void detach()
        {
            this.end(false);
        }

        @Override
        public void cancel()
        {
            this.end(true);
        }

        private void end(boolean now)
        {
            if (this.detached)
            {
                return;
            }
            this.detached = true;

            if (this.live != null)
            {
                if (now)
                {
                    this.live.cancel();
                }
                else
                {
                    this.live.release();
                }
            }
            this.live = null;
            this.bound = null;

            List<Attachment> list = byEntity.get(this.entityId);
            if (list != null)
            {
                list.remove(this);
                if (list.isEmpty())
                {
                    byEntity.remove(this.entityId);
                }
            }
        }

        @Override
        public boolean attached()
        {
            return !this.detached;
        }

        @Override
        public boolean showing()
        {
            return !this.detached && this.live != null && this.live.alive();
        }

        /**
         * Reconciles this attachment against the level: play once the entity is present,
         * release once it is gone, and play again when the entity was replaced or the effect
         * has ended.
         */
        void refresh(@Nullable ClientLevel level)
        {
            Entity entity = level == null ? null : level.getEntity(this.entityId);
            if (entity == null || entity.isRemoved())
            {
                if (this.live != null)
                {
                    this.live.release();
                }
                this.live = null;
                this.bound = null;
                return;
            }

            if (this.live != null && this.live.alive() && this.bound == entity)
            {
                return;
            }

            if (this.live != null)
            {
                this.live.cancel();
            }
            this.bound = entity;
            this.live = FxWorld.get().play(this.factory.create(entity), this.host);
        }
    }

    /** Entity id → this entity's attachments. */
    private final Map<Integer, List<Attachment>> byEntity = new HashMap<>();

    private FxAttachments()
    {
    }

    /** The single attachment table. */
    public static FxAttachments get()
    {
        return INSTANCE;
    }

    /**
     * Attaches an effect to {@code entityId}. {@code factory} builds the shape from the
     * resolved entity. The effect plays right away when the entity is already present,
     * otherwise on the first tick it is; it ends when the entity is removed or the
     * attachment is detached.
     *
     * @param entityId the id of the entity to follow
     * @param factory  builds the shape from the entity; see {@link Factory}
     * @param host     the host's render budget
     */
    public FxAttachment attach(int entityId, Factory factory, FxDensity host)
    {
        Attachment attachment = new Attachment(entityId, factory, host);
        this.byEntity.computeIfAbsent(entityId, k -> new ArrayList<>()).add(attachment);
        // Play at once when the entity is already here; otherwise a later tick picks it up.
        attachment.refresh(Minecraft.getInstance().level);
        return attachment;
    }

    /**
     * Attaches to the given entity, keyed on its id; same as
     * {@link #attach(int, Factory, FxDensity)}.
     */
    public FxAttachment attach(Entity caster, Factory factory, FxDensity host)
    {
        return this.attach(caster.getId(), factory, host);
    }

    /** Every attachment currently registered for {@code entityId} (empty if none). */
    public List<FxAttachment> of(int entityId)
    {
        List<Attachment> list = this.byEntity.get(entityId);
        if (list == null)
        {
            return List.of();
        }
        return List.copyOf(list);
    }

    /** Detaches every attachment registered for {@code entityId}, ending them all naturally. */
    public void detachAll(int entityId)
    {
        for (FxAttachment attachment : this.of(entityId))
        {
            attachment.detach();
        }
    }

    /**
     * Reconciles every attachment against the level. A {@code null} level clears the table.
     */
    public void tick(Minecraft client)
    {
        if (client.level == null)
        {
            this.clear();
            return;
        }
        for (List<Attachment> list : List.copyOf(this.byEntity.values()))
        {
            for (Attachment attachment : List.copyOf(list))
            {
                attachment.refresh(client.level);
            }
        }
    }

    /** Cancels every attachment and empties the table. */
    public void clear()
    {
        for (List<Attachment> list : this.byEntity.values())
        {
            for (Attachment attachment : list)
            {
                attachment.detached = true;
                if (attachment.live != null)
                {
                    attachment.live.cancel();
                }
                attachment.live = null;
                attachment.bound = null;
            }
        }
        this.byEntity.clear();
    }

    /** The number of attachments currently registered (every entity). */
    public int size()
    {
        int n = 0;
        for (List<Attachment> list : this.byEntity.values())
        {
            n += list.size();
        }
        return n;
    }

}
