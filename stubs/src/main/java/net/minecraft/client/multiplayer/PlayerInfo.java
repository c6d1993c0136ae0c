// Stand-in for the host's PlayerInfo: one entry of the player list (profile, skin, latency).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile m_105312_() { return profile; }
    public GameProfile getProfile() { return profile; }

    /** getSkinLocation */
    public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(profile.getId()); }
    /**
     * In this stub the skin and model always come from the profile id's default; the game's
     * PlayerInfo gives the downloaded skin once it has loaded.
     */
    public ResourceLocation getSkinLocation() { return m_105337_(); }

    /** getModelName */
    public String m_105336_() { return DefaultPlayerSkin.m_118629_(profile.getId()); }
    public String getModelName() { return m_105336_(); }

    /** getLatency */
    public int m_105330_() { return latency; }
    public int getLatency() { return latency; }
    public void setLatency(int latency) { this.latency = latency; }

    /** getTabListDisplayName */
    public Component m_105338_() { return tabListDisplayName; }
    public Component getTabListDisplayName() { return tabListDisplayName; }

    /** setTabListDisplayName */
    public void m_105323_(Component name) { this.tabListDisplayName = name; }
}
