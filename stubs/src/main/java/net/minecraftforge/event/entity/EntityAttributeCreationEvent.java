// Stand-in for the host's EntityAttributeCreationEvent: mods give their entity types default attributes.
package net.minecraftforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    /** Stores straight into the default attribute table. */
    public EntityAttributeCreationEvent() { this(null); }
    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) { this.map = map; }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        // This stub has no duplicate check; Forge's event throws when the entity type already has
        // default attributes.
        if (this.map != null) this.map.put(entity, map);
        else DefaultAttributes.put(entity, map);
    }
}
