/*
 * A Sheep subclass with no added behaviour. Its constructor only hands the type and level to
 * Sheep.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.Level;

public final class InkSheepEntity extends Sheep {
    public InkSheepEntity(EntityType<? extends Sheep> type, Level level) {
        super((EntityType) type, level);
    }
}
