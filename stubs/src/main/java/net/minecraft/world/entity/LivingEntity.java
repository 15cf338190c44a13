// Stand-in for the host game's class net.minecraft.world.entity.LivingEntity: only the members the mod calls, written from its callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.level.Level;

/** Health, effects and equipment are kept for real. */
public abstract class LivingEntity extends Entity implements ItemOwner {
    private float health;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public int swingTime;
    private boolean fallFlying;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0)
            hurtTime--;
        if (isDeadOrDying())
            deathTime++;
        activeEffects.values().removeIf(e -> !e.tickDown());
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        // Fixed at 20; the game reads the max health attribute, which effects and modifiers can
        // change.
        return 20.0F;
    }

    /**
     * Always 0, as is the armour value below; the game reports absorption hearts and the armour
     * attribute.
     */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    public int getArmorValue() {
        return 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    /** Host side: the entity is hit (health drops, the hurt animation starts). */
    public void hurtClient(float amount) {
        setHealth(health - amount);
        hurtTime = hurtDuration;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return new ArrayList<>(activeEffects.values());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any same effect and always returns true; the game merges into an existing
        // instance and can refuse, returning false.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isUsingItem() {
        // Always false; in the game true while an item is being used.
        return false;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** Host side: elytra flight. */
    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
        setPose(fallFlying ? Pose.FALL_FLYING : Pose.STANDING);
    }

    /** The reach of an attack with the item: 0 to 3 blocks. */
    public AttackRange getAttackRangeWith(ItemStack stack) {
        return new AttackRange(0.0F, 3.0F);
    }

    @Override
    public LivingEntity asLivingEntity() {
        return this;
    }
}
