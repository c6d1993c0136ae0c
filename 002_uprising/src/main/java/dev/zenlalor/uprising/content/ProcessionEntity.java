/*
 * A concrete entity type that takes all its behaviour from RetiredPresenceEntity.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class ProcessionEntity extends RetiredPresenceEntity{public ProcessionEntity(EntityType<?> type,Level level){super(type,level);}}
