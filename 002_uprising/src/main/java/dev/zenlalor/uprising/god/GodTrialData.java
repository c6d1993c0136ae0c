/*
 * Persists the trial's world state in the m_129783_ level's data storage under patch_god_trial:
 * the altar site, the active boss's UUID, the omen ids, progress flags and an attempt count. get
 * loads or creates the instance, and load and m_7176_ mirror each other key by key, skipping null
 * values so absent keys read back as null.
 */
package dev.zenlalor.uprising.god;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Owns the one trial plot and the at-most-one active god. */
public final class GodTrialData extends SavedData {
    public BlockPos site;
    public UUID active;
    public UUID omen;
    public UUID omenOwner;
    public boolean notePlaced;
    public boolean built;
    public int attempt;

    public static GodTrialData get(MinecraftServer server) {
        // Always read from the m_129783_ level whichever level the caller is in, so every
        // dimension sees the same record.
        return server.m_129783_().m_8895_().m_164861_(
                GodTrialData::load, GodTrialData::new, "patch_god_trial");
    }

    public static GodTrialData load(CompoundTag tag) {
        GodTrialData data = new GodTrialData();
        if (tag.m_128441_("Site")) {
            // The site is stored as one packed long and unpacked here.
            data.site = BlockPos.m_122022_(tag.m_128454_("Site"));
        }
        if (tag.m_128403_("Active")) {
            data.active = tag.m_128342_("Active");
        }
        if (tag.m_128403_("Omen")) {
            data.omen = tag.m_128342_("Omen");
        }
        if (tag.m_128403_("OmenOwner")) {
            data.omenOwner = tag.m_128342_("OmenOwner");
        }
        // Missing flags and a missing count read back as false and 0.
        data.notePlaced = tag.m_128471_("Note");
        data.built = tag.m_128471_("Built");
        data.attempt = tag.m_128451_("Attempt");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (site != null) {
            tag.m_128356_("Site", site.m_121878_());
        }
        if (active != null) {
            tag.m_128362_("Active", active);
        }
        if (omen != null) {
            tag.m_128362_("Omen", omen);
        }
        if (omenOwner != null) {
            tag.m_128362_("OmenOwner", omenOwner);
        }
        tag.m_128379_("Note", notePlaced);
        tag.m_128379_("Built", built);
        tag.m_128405_("Attempt", attempt);
        return tag;
    }
}
