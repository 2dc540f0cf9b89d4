// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the entity kinds the host spawns, with their vanilla sizes, eye heights, health and tags.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F, 20, Set.of());
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 0.6F, 1.95F, 1.74F, 20, Set.of(EntityTypeTags.SENSITIVE_TO_SMITE));
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 0.6F, 1.99F, 1.74F, 20, Set.of(EntityTypeTags.SENSITIVE_TO_SMITE));
    public static final EntityType<Cow> COW = register("cow", Cow::new, 0.9F, 1.4F, 1.3F, 10, Set.of());
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F, 2.3F, 100, Set.of());
    public static final EntityType<Monster> SLIME = register("slime", Monster::new, 1.04F, 1.04F, 0.65F, 4, Set.of());
    public static final EntityType<Monster> MAGMA_CUBE = register("magma_cube", Monster::new, 1.04F, 1.04F, 0.65F, 4, Set.of());
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 1.7775F, 20, Set.of());

    @Nullable
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final float maxHealth;
    private final Set<TagKey<EntityType<?>>> tags;

    private EntityType(@Nullable BiFunction<EntityType<T>, Level, T> factory, float width, float height, float eyeHeight,
            float maxHealth, Set<TagKey<EntityType<?>>> tags) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
        this.tags = tags;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable BiFunction<EntityType<T>, Level, T> factory,
            float width, float height, float eyeHeight, float maxHealth, Set<TagKey<EntityType<?>>> tags) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
                new EntityType<>(factory, width, height, eyeHeight, maxHealth, tags));
    }

    /** A new entity of this kind in {@code level}; null for players, who join rather than spawn. */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /**
     * Tags are the fixed sets given at registration; the game reads entity type tags from data
     * packs, so their members can change on reload.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    public Component getDescription() {
        // Builds a literal, title-cased name from the registry path ("iron_golem" gives "Iron
        // Golem"); the game returns a translatable component keyed by the type's description id
        // instead.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(this).getPath();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return Component.literal(name.toString());
    }

    float width() {
        return width;
    }

    float height() {
        return height;
    }

    float eyeHeight() {
        return eyeHeight;
    }

    float maxHealth() {
        return maxHealth;
    }
}
