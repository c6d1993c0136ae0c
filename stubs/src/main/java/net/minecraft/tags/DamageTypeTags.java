// Stand-in for the host's DamageTypeTags: damage type tag keys the mod tests.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}
    public static TagKey<DamageType> create(String id) { return TagKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(id)); }
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> f_268738_ = BYPASSES_INVULNERABILITY;
    public static final TagKey<DamageType> f_268745_ = IS_FIRE; // read from its call site (ignored in hurt), not known for sure
}
