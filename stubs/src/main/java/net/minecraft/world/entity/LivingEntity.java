// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a living entity: health, hurt and death, attributes, equipment, swing, body and head turn,
// walking with gravity on the flat world.
package net.minecraft.world.entity;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final int SWING_DURATION = 6;
    private static final AttributeModifier SPRINTING = new AttributeModifier(
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("sprinting"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    public int hurtTime;
    public int deathTime;
    public int invulnerableTime;
    public boolean swinging;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float zza;
    protected boolean jumping;
    protected int attackStrengthTicker;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack lastMainHand = ItemStack.EMPTY;
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
        instances.put(Attributes.MAX_HEALTH, new AttributeInstance(type.maxHealth()));
        // Every kind starts from the attribute's default speed unless addAttributes replaces it;
        // in the game each kind registers its own base speed.
        instances.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(Attributes.MOVEMENT_SPEED.value().getDefaultValue()));
        addAttributes(instances);
        attributes = new AttributeMap(instances);
        health = getMaxHealth();
    }

    /** The attributes this kind has beyond health and speed. */
    protected void addAttributes(Map<Holder<Attribute>, AttributeInstance> instances) {
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** No effects exist here. */
    public boolean hasEffect(Holder<MobEffect> effect) {
        return false;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        detectEquipmentUpdates();
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public boolean isUsingItem() {
        return false;
    }

    public int getTicksUsingItem() {
        return 0;
    }

    public boolean onClimbable() {
        return false;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        speed.removeModifier(SPRINTING.id());
        if (sprinting) speed.addTransientModifier(SPRINTING);
    }

    public void swing(InteractionHand hand) {
        // The duration is fixed at SWING_DURATION here. The game shortens it with Haste, lengthens
        // it with Mining Fatigue, records the swinging hand, and on a server sends the animation
        // to watchers.
        if (!swinging || swingTime >= SWING_DURATION / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta += 1.0F;
        return oAttackAnim + delta * partialTick;
    }

    /** Damage from the server side: health drops, a short invulnerability follows, death is announced. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Any hit while invulnerableTime is above 10 is refused here; the game instead applies
        // whatever exceeds the previous hit. Armor, resistance, absorption and knockback are also
        // absent.
        if (level().isClientSide() || isDeadOrDying() || invulnerableTime > 10) return false;
        invulnerableTime = 20;
        hurtTime = 10;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** The stand-in announces every death in chat, as the game does for players and named mobs. */
    public void die(DamageSource source) {
        MinecraftServer server = getServer();
        if (server != null) server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        detectEquipmentUpdates();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= SWING_DURATION) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? (float) swingTime / SWING_DURATION : 0.0F;
        aiStep();
        double dx = getX() - xo, dz = getZ() - zo;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        float bodyTarget = yBodyRot;
        if (moved * moved > 0.0025F) {
            float heading = (float) Mth.atan2(dz, dx) * Mth.RAD_TO_DEG - 90.0F;
            float away = Math.abs(Mth.wrapDegrees(getYRot()) - heading);
            bodyTarget = 95.0F < away && away < 265.0F ? heading - 180.0F : heading;
        }
        if (attackAnim > 0.0F) bodyTarget = getYRot();
        tickHeadTurn(bodyTarget, moved);
        walkAnimation.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide()) discard();
    }

    /** Turns the body toward {@code yRot}, keeping the head within 50 degrees of it. */
    protected float tickHeadTurn(float yRot, float animStep) {
        yBodyRot += Mth.wrapDegrees(yRot - yBodyRot) * 0.3F;
        float head = Mth.wrapDegrees(getYRot() - yBodyRot);
        if (Math.abs(head) > 50.0F) yBodyRot += head - Math.signum(head) * 50.0F;
        return head < -90.0F || head >= 90.0F ? -animStep : animStep;
    }

    /** Walks by {@link #xxa}/{@link #zza} with the game's ground friction and gravity; remote copies on a client are moved by the server instead. */
    public void aiStep() {
        if (level().isClientSide() && !isControlledByLocalInstance()) return;
        // Each jump adds a fixed 0.42 upward; the game reads the jump-strength attribute and adds
        // a forward boost when sprinting.
        if (jumping && onGround()) setDeltaMovement(getDeltaMovement().add(0, 0.42, 0));
        // Ground slipperiness is fixed at 0.6; the game takes it from the block underfoot.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float speed = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        Vec3 input = new Vec3(xxa, 0, zza);
        if (input.lengthSqr() > 1.0E-7) {
            Vec3 push = (input.lengthSqr() > 1 ? input.normalize() : input).scale(speed);
            float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD), cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
            setDeltaMovement(getDeltaMovement().add(push.x * cos - push.z * sin, 0, push.z * cos + push.x * sin));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        setDeltaMovement(new Vec3(v.x * friction, onGround() ? 0 : (v.y - 0.08) * 0.98, v.z * friction));
    }

    public boolean isControlledByLocalInstance() {
        return !level().isClientSide();
    }

    /**
     * Moves the main-hand item's modifiers onto the attributes when the held stack changes: each
     * tick, and (unlike the game, which waits for the tick) as soon as a slot is set.
     */
    protected void detectEquipmentUpdates() {
        ItemStack main = getMainHandItem();
        // This compares by reference, unlike the game, which compares stack contents against a
        // stored copy. A changed stack held in the same instance is therefore not noticed here.
        if (main == lastMainHand) return;
        attributes.removeAttributeModifiers(modifiers(lastMainHand));
        attributes.addTransientAttributeModifiers(modifiers(main));
        lastMainHand = main;
    }

    private static Multimap<Holder<Attribute>, AttributeModifier> modifiers(ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
        stack.forEachModifier(EquipmentSlot.MAINHAND, map::put);
        return map;
    }
}
