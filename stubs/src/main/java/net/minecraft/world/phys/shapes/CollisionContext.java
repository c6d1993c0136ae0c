// Stand-in for the host's CollisionContext: who is colliding (for shapes that depend on it, e.g. liquids, scaffolding).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    boolean isDescending();
    boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend);

    static CollisionContext empty() { return EntityCollisionContext.EMPTY; }
    /**
     * Always sets descending to false; the host's context takes it from whether the entity is
     * descending, so a shape that depends on it acts here as if the entity never is.
     */
    static CollisionContext of(Entity e) { return new EntityCollisionContext(e, e.m_20186_(), false); }
    static CollisionContext m_82750_(Entity e) { return of(e); }
    default boolean m_6513_(VoxelShape shape, BlockPos pos, boolean canAscend) { return isAbove(shape, pos, canAscend); }

    class EntityCollisionContext implements CollisionContext {
        static final CollisionContext EMPTY = new EntityCollisionContext(null, -Double.MAX_VALUE, false);
        private final Entity entity;
        private final double entityBottom;
        private final boolean descending;

        public EntityCollisionContext(Entity entity, double entityBottom, boolean descending) {
            this.entity = entity; this.entityBottom = entityBottom; this.descending = descending;
        }
        public Entity getEntity() { return entity; }
        @Override public boolean isDescending() { return descending; }
        @Override public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
            return !shape.isEmpty() && entityBottom > pos.getY() + shape.max(Direction.Axis.Y) - 1.0E-5F;
        }
    }
}
