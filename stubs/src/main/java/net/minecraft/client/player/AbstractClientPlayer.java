// Stand-in for the host's AbstractClientPlayer: a player as the client sees it (skin, player-list entry).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractClientPlayer extends Player {
    /** clientLevel */
    public final ClientLevel f_108545_;
    private PlayerInfo playerInfo;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Placed at the origin with no yaw here; the game's class starts the player at the level's
        // shared spawn.
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_108545_ = level;
    }

    /** getPlayerInfo: this player's entry in the connection's player list */
    protected PlayerInfo m_108558_() {
        if (playerInfo == null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.m_91403_() != null) playerInfo = mc.m_91403_().m_104949_(m_20148_());
        }
        return playerInfo;
    }

    /** isCapeLoaded */
    public boolean m_108555_() { return false; }

    /** isSkinLoaded */
    public boolean m_108559_() { return m_108558_() != null; }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }
    public ResourceLocation getSkinTextureLocation() { return m_108560_(); }

    /** getCloakTextureLocation */
    public ResourceLocation m_108561_() { return null; }

    /** getModelName: "default" or "slim" */
    public String m_108564_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118629_(m_20148_()) : info.m_105336_();
    }
    public String getModelName() { return m_108564_(); }

    /** getFieldOfViewModifier: 1, then whatever ComputeFovModifierEvent listeners make of it */
    public float m_108565_() {
        // Starts from 1 here; the game's method first scales it for flying, walking speed and
        // drawing a bow.
        ComputeFovModifierEvent event = new ComputeFovModifierEvent(this, 1.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }
}
