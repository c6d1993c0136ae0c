// Stand-in for the host's LocalPlayer: the client's view of the one player, following the server's.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// The client's view of the one player. It follows the server's player: the start calls follow(serverPlayer)
// once and syncFrom() each tick, which copies position, rotation, health and the like; what the client asks
// of it (items in hand, game mode, permissions, sleeping) is answered by the server's player. Messages and
// sounds go to the client's HUD and sound manager.
public class LocalPlayer extends AbstractClientPlayer {
    /** connection */
    public final ClientPacketListener f_108617_;
    /** minecraft */
    protected final Minecraft f_108619_;
    private Player source;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
    }

    /** The server's player this one follows. */
    public void follow(Player source) {
        this.source = source;
        syncFrom();
    }

    public Player source() { return source; }

    /** Copies the server player's state: id, position, rotation (with last tick's), health, hurt time, age. */
    public void syncFrom() {
        Player s = source;
        if (s == null) return;
        m_20234_(s.m_19879_());
        f_19854_ = s.f_19854_;
        f_19855_ = s.f_19855_;
        f_19856_ = s.f_19856_;
        m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
        f_19859_ = s.f_19859_;
        f_19860_ = s.f_19860_;
        m_146922_(s.m_146908_());
        m_146926_(s.m_146909_());
        m_5616_(s.m_6080_());
        m_20256_(s.m_20184_());
        m_21153_(s.m_21223_());
        f_20916_ = s.f_20916_;
        f_19797_ = s.f_19797_;
        tickCount = s.f_19797_;
        m_20124_(s.m_20089_());
        m_6858_(s.m_20142_());
        m_20260_(s.m_6144_());
    }

    @Override public ItemStack getItemInHand(InteractionHand hand) { return source != null ? source.m_21120_(hand) : super.getItemInHand(hand); }

    @Override public boolean m_5803_() { return source != null ? source.m_5803_() : super.m_5803_(); }

    @Override public boolean isSpectator() { return source != null && source.m_5833_(); }

    @Override public boolean isCreative() { return source != null && source.m_7500_(); }

    @Override public boolean hasPermissions(int level) { return source != null && source.m_20310_(level); }

    @Override public boolean isLocalPlayer() { return true; }

    /** closeContainer: the server's player closes its menu too, as the game's packet tells it. */
    @Override public void closeContainer() {
        if (source != null) source.closeContainer();
        super.closeContainer();
    }

    /** displayClientMessage: the action bar or the chat box. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) f_108619_.f_91065_.m_93063_(message, false);
        else f_108619_.f_91065_.m_93076_().m_93785_(message);
    }

    /** playSound: heard at once, through the client's level. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        f_108545_.m_7785_(m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch, false);
    }
}
