/*
 * Declares a final entity type that adds nothing to RetiredPresenceEntity and passes its
 * constructor arguments straight through.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class BorrowedEntity extends RetiredPresenceEntity {
    public BorrowedEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
