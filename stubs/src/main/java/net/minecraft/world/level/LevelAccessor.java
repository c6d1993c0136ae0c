// Stand-in for the host's LevelAccessor: reads and changes a level: blocks, entities, sounds, events, ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

public interface LevelAccessor extends LevelReader, EntityGetter {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);
    boolean removeBlock(BlockPos pos, boolean moving);
    boolean destroyBlock(BlockPos pos, boolean drop, Entity by, int recursionLeft);
    boolean addFreshEntity(Entity entity);
    void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void levelEvent(Player except, int type, BlockPos pos, int data);
    void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
    RandomSource getRandom();
    MinecraftServer getServer();
    Difficulty getDifficulty();
    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
    LevelData getLevelData();
    void scheduleTick(BlockPos pos, Block block, int delay);
    long dayTime();
    RegistryAccess registryAccess();

    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    default boolean destroyBlock(BlockPos pos, boolean drop, Entity by) { return destroyBlock(pos, drop, by, 512); }
    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }

    default boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }
    default boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) { return setBlock(pos, state, flags, recursionLeft); }
    default boolean m_7471_(BlockPos pos, boolean moving) { return removeBlock(pos, moving); }
    default boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop); }
    default boolean m_46953_(BlockPos pos, boolean drop, Entity by) { return destroyBlock(pos, drop, by); }
    default boolean m_7740_(BlockPos pos, boolean drop, Entity by, int recursionLeft) { return destroyBlock(pos, drop, by, recursionLeft); }
    default boolean m_7967_(Entity entity) { return addFreshEntity(entity); }
    default void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos, sound, source, volume, pitch);
    }
    default void m_5898_(Player except, int type, BlockPos pos, int data) { levelEvent(except, type, pos, data); }
    default void m_46796_(int type, BlockPos pos, int data) { levelEvent(type, pos, data); }
    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }
    default RandomSource m_213780_() { return getRandom(); }
    default MinecraftServer m_7654_() { return getServer(); }
    default Difficulty m_46791_() { return getDifficulty(); }
    default DifficultyInstance m_6436_(BlockPos pos) { return getCurrentDifficultyAt(pos); }
    default LevelData m_6106_() { return getLevelData(); }
    default void m_186460_(BlockPos pos, Block block, int delay) { scheduleTick(pos, block, delay); }
    default long m_8044_() { return dayTime(); }
    default RegistryAccess m_9598_() { return registryAccess(); }
}
