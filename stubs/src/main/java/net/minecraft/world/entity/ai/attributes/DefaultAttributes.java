// Stand-in for the host's DefaultAttributes: the global map entity type -> attribute supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new LinkedHashMap<>();
    private static boolean vanillaDone;

    private static synchronized Map<EntityType<?>, AttributeSupplier> map() {
        if (!vanillaDone) {
            vanillaDone = true;
            // Only the player and six mob kinds are filled in here, whereas the game's map holds
            // every living entity type.
            SUPPLIERS.putIfAbsent(EntityType.PLAYER, AttributeSupplier.builder()
                    .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.ARMOR)
                    .add(Attributes.ARMOR_TOUGHNESS).add(Attributes.ATTACK_DAMAGE, 1.0)
                    .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).build());
            SUPPLIERS.putIfAbsent(EntityType.COW, Cow.createAttributes().build());
            SUPPLIERS.putIfAbsent(EntityType.SHEEP, Sheep.createAttributes().build());
            SUPPLIERS.putIfAbsent(EntityType.CREEPER, Creeper.createAttributes().build());
            SUPPLIERS.putIfAbsent(EntityType.BLAZE, Blaze.createAttributes().build());
            SUPPLIERS.putIfAbsent(EntityType.CAVE_SPIDER, CaveSpider.createCaveSpider().build());
            SUPPLIERS.putIfAbsent(EntityType.DROWNED, Drowned.createAttributes().build());
        }
        return SUPPLIERS;
    }

    /** Hook for the start: record what an EntityAttributeCreationEvent put. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        map().put(type, supplier);
    }

    public static boolean hasSupplier(EntityType<?> type) { return map().containsKey(type); }

    /** The supplier for that type; a plain mob's attributes if nothing was registered for it. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier s = map().get(type);
        // An unregistered type gets plain mob attributes here, where the game gives null.
        return s != null ? s : Mob.createMobAttributes().build();
    }

    public static Map<EntityType<?>, AttributeSupplier> all() { return map(); }
}
