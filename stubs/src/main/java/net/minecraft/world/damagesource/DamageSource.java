// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the cause of damage, and the death message it gives (vanilla's keys, in the stand-in's lang file).
package net.minecraft.world.damagesource;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + msgId;
        // With no causing entity this always uses the plain key; the game first looks for the
        // killed entity's kill credit and, if found, uses the ".player" key naming it.
        if (causingEntity == null) return Component.translatable(key, killed.getDisplayName());
        ItemStack weapon = causingEntity instanceof LivingEntity living ? living.getMainHandItem() : ItemStack.EMPTY;
        return !weapon.isEmpty() && weapon.has(DataComponents.CUSTOM_NAME)
                ? Component.translatable(key + ".item", killed.getDisplayName(), causingEntity.getDisplayName(), weapon.getDisplayName())
                : Component.translatable(key, killed.getDisplayName(), causingEntity.getDisplayName());
    }
}
