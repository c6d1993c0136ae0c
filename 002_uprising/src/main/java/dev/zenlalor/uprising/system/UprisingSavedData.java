/*
 * Keeps per-player story progress in one world-level saved record, which the static
 * get(MinecraftServer) either loads under NAME or creates. Each player's PlayerData holds
 * counters, flags and tag maps. Its pursuitBlocks tag maps a level-and-position key to a block id.
 * The blockOwners map is a reverse index from those same keys to the players that recorded them.
 * It is never written out, so load rebuilds it from each player's pursuitBlocks, and
 * recordPursuitBlock and forgetPursuitBlock change both sides together so pursuitBlock can answer
 * with a single map lookup.
 */
package dev.zenlalor.uprising.system;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class UprisingSavedData extends SavedData {
    public static final String NAME = "uprising_story";
    /**
     * Keyed by player UUID; entries are created lazily by get(UUID) and are never removed here.
     */
    private final Map<UUID, PlayerData> players = new HashMap<>();
    /**
     * A key may list several players, because each player records the same position into their own
     * pursuitBlocks tag.
     */
    private final Map<String, Set<UUID>> blockOwners = new HashMap<>();

    /**
     * Calls m_77762_ on every lookup, whether or not a new entry is created.
     */
    public PlayerData get(UUID id) {
        this.m_77762_();
        return this.players.computeIfAbsent(id, PlayerData::new);
    }

    public static UprisingSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(UprisingSavedData::load, UprisingSavedData::new, NAME);
    }

    public static UprisingSavedData load(CompoundTag tag) {
        UprisingSavedData data = new UprisingSavedData();
        CompoundTag players = tag.m_128469_("players");
        // A key that is not a UUID makes UUID.fromString throw IllegalArgumentException, so that
        // entry is dropped and is absent from the next save.
        for (String key : players.m_128431_()) {
            try {
            	UUID id = UUID.fromString(key);
                PlayerData playerData = PlayerData.load(id, players.m_128469_(key));
                data.players.put(id, playerData);
                // The reverse index is rebuilt player by player, because m_7176_ saves only the
                // players compound.
                data.index(id, playerData.pursuitBlocks);
            } catch (IllegalArgumentException e) {
            	// skip entries whose key is not a UUID
            }
        }
        return data;
    }

    private void index(UUID id, CompoundTag blocks) {
        for (String key : blocks.m_128431_()) {
            this.blockOwners.computeIfAbsent(key, block -> new HashSet<>()).add(id);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        this.players.forEach((id, data) -> players.m_128365_(id.toString(), data.save()));
        tag.m_128365_("players", players);
        return tag;
    }

    /**
     * The key must be built exactly as in recordPursuitBlock and forgetPursuitBlock: the level id,
     * a "|" separator, then the value from m_121878_. Changing any one of the three breaks
     * matching.
     */
    public boolean pursuitBlock(ServerLevel level, BlockPos pos) {
        String key = level.m_46472_().m_135782_() + "|" + pos.m_121878_();
        return this.blockOwners.containsKey(key);
    }

    public void recordPursuitBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        PlayerData data = this.get(player.m_20148_());
        String key = player.m_9236_().m_46472_().m_135782_() + "|" + pos.m_121878_();
        // Each player holds at most 512 keys. Once a player has 512, every further block is
        // ignored in both maps, even one whose key is already present. Below the cap, recording a
        // key again overwrites its block id, and adding the player to the set again changes
        // nothing.
        if (data.pursuitBlocks.m_128440_() < 512) {
            data.pursuitBlocks.m_128359_(key, BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
            this.blockOwners.computeIfAbsent(key, block -> new HashSet<>()).add(player.m_20148_());
        }
    }

    public void forgetPursuitBlock(ServerLevel level, BlockPos pos) {
        String key = level.m_46472_().m_135782_() + "|" + pos.m_121878_();
        // Removing the key from the index yields the players to clean up; an owner with no entry
        // in players is skipped.
        Set<UUID> owners = this.blockOwners.remove(key);
        if (owners != null) {
            for (UUID id : owners) {
                PlayerData data = this.players.get(id);
                if (data != null) data.pursuitBlocks.m_128473_(key);
            }
        }
        // This runs even when no player held the key.
        this.m_77762_();
    }

    public static final class PlayerData {
        public final UUID id;
        public long seconds;
        /**
         * Set to 100 both for new players and for loaded entries that lack the key.
         */
        public long nextEvent = 100;
        public long pursuitCooldownUntil;
        public long homePos;
        public boolean homeKnown;
        public boolean youtube;
        public int tapesRead;
        public boolean archiveRecovered;
        public String homeDimension = "minecraft:overworld";
        public CompoundTag scenes = new CompoundTag();
        public CompoundTag scars = new CompoundTag();
        public CompoundTag pursuitBlocks = new CompoundTag();
        public boolean inMatrix;
        public String origin = "minecraft:overworld";
        public double ox;
        public double oy = 80;
        public double oz;
        public float yaw;
        public float pitch;

        public PlayerData(UUID id) {
            this.id = id;
        }

        /**
         * Writes the origin and position fields only while inMatrix is set, so a record saved
         * outside it has none of them.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("seconds", this.seconds);
            tag.m_128356_("nextEvent", this.nextEvent);
            tag.m_128356_("pursuitCooldownUntil", this.pursuitCooldownUntil);
            tag.m_128356_("homePos", this.homePos);
            tag.m_128379_("homeKnown", this.homeKnown);
            tag.m_128379_("youtube", this.youtube);
            tag.m_128405_("tapesRead", this.tapesRead);
            tag.m_128379_("archiveRecovered", this.archiveRecovered);
            tag.m_128359_("homeDimension", this.homeDimension);
            tag.m_128365_("scenes", this.scenes.m_6426_());
            tag.m_128365_("scars", this.scars.m_6426_());
            tag.m_128365_("pursuitBlocks", this.pursuitBlocks.m_6426_());
            if (this.inMatrix) {
                tag.m_128379_("inMatrix", true);
                tag.m_128359_("origin", this.origin);
                tag.m_128347_("ox", this.ox);
                tag.m_128347_("oy", this.oy);
                tag.m_128347_("oz", this.oz);
                tag.m_128350_("yaw", this.yaw);
                tag.m_128350_("pitch", this.pitch);
            }
            return tag;
        }

        private static PlayerData load(UUID id, CompoundTag tag) {
            PlayerData data = new PlayerData(id);
            data.seconds = tag.m_128454_("seconds");
            // nextEvent, homeDimension and origin check for their key first, so a missing key
            // keeps the field's declared default rather than the reader's value.
            data.nextEvent = tag.m_128441_("nextEvent") ? tag.m_128454_("nextEvent") : 100;
            data.pursuitCooldownUntil = tag.m_128454_("pursuitCooldownUntil");
            data.homePos = tag.m_128454_("homePos");
            data.homeKnown = tag.m_128471_("homeKnown");
            data.youtube = tag.m_128471_("youtube");
            data.tapesRead = tag.m_128451_("tapesRead");
            data.archiveRecovered = tag.m_128471_("archiveRecovered");
            if (tag.m_128441_("homeDimension")) data.homeDimension = tag.m_128461_("homeDimension");
            data.scenes = tag.m_128469_("scenes").m_6426_();
            data.scars = tag.m_128469_("scars").m_6426_();
            data.pursuitBlocks = tag.m_128469_("pursuitBlocks").m_6426_();
            data.inMatrix = tag.m_128471_("inMatrix");
            // origin keeps its default when the key is absent, while ox through pitch are read
            // with no such check.
            if (tag.m_128441_("origin")) data.origin = tag.m_128461_("origin");
            data.ox = tag.m_128459_("ox");
            data.oy = tag.m_128459_("oy");
            data.oz = tag.m_128459_("oz");
            data.yaw = tag.m_128457_("yaw");
            data.pitch = tag.m_128457_("pitch");
            return data;
        }
    }
}
