// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a player: inventory, attack strength, and the vanilla melee attack.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // Without an account, a player's UUID comes from his name, the same each time he joins.
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    protected void addAttributes(Map<Holder<Attribute>, AttributeInstance> instances) {
        instances.put(Attributes.ATTACK_DAMAGE, new AttributeInstance(1.0));
        instances.put(Attributes.ATTACK_SPEED, new AttributeInstance(Attributes.ATTACK_SPEED.value().getDefaultValue()));
        instances.put(Attributes.ENTITY_INTERACTION_RANGE, new AttributeInstance(Attributes.ENTITY_INTERACTION_RANGE.value().getDefaultValue()));
        instances.get(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> super.setItemSlot(slot, stack);
        }
        detectEquipmentUpdates();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    /** Shows a message in chat, or over the hotbar. */
    public abstract void displayClientMessage(Component message, boolean overlay);

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        yHeadRot = getYRot();
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return Mth.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** The vanilla melee hit: attack damage scaled by attack strength, half again on a critical. */
    public void attack(Entity target) {
        if (!target.isAttackable()) return;
        // Vanilla also adds the enchantment damage bonus and applies knockback, sweeping, fire
        // aspect and hunger exhaustion after the hit. Here only the attack damage attribute is
        // scaled, boosted on a critical, and dealt.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float scale = getAttackStrengthScale(0.5F);
        damage *= 0.2F + scale * scale * 0.8F;
        resetAttackStrengthTicker();
        if (damage <= 0.0F) return;
        boolean critical = scale > 0.9F && fallDistance > 0.0F && !onGround() && !onClimbable() && !isInWater()
                && !hasEffect(MobEffects.BLINDNESS) && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        if (critical) damage *= 1.5F;
        target.hurt(new DamageSource("player", this), damage);
    }
}
