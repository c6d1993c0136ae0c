// Stand-in for the host's ClientLevel: the client's view of a server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

// The client's view of a server level. Blocks, block entities and entities are the server level's (a block
// set here only changes what the client shows, until the server changes it); entities the client adds
// itself (putNonPlayerEntity, addPlayer) live only here and tick in tickClientEntities(). The local player
// stands in for the server player it follows. Local sounds go to the client's sound manager and particles
// to its particle engine.
public class ClientLevel extends Level {
    private final Level serverLevel;
    private final Map<Integer, Entity> clientEntities = new LinkedHashMap<>();

    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
        this.serverLevel = serverLevel;
    }

    /** The server level this one shows. */
    public Level serverLevel() { return serverLevel; }

    private static LocalPlayer localPlayer() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.f_91074_;
    }

    /** The entity the client knows for a server entity: the local player for the one it follows. */
    private static Entity view(Entity e) {
        LocalPlayer me = localPlayer();
        return me != null && e == me.source() ? me : e;
    }

    // ---- entities only the client has ----

    /** putNonPlayerEntity */
    public void m_104627_(int id, Entity entity) {
        m_171642_(id, Entity.RemovalReason.DISCARDED);
        if (entity.level() != this) entity.setLevel(this);
        clientEntities.put(id, entity);
        entity.onAddedToWorld();
    }
    public void putNonPlayerEntity(int id, Entity entity) { m_104627_(id, entity); }

    /** addPlayer */
    public void m_104630_(int id, AbstractClientPlayer player) { m_104627_(id, player); }
    public void addPlayer(int id, AbstractClientPlayer player) { m_104630_(id, player); }

    /** removeEntity(id, reason) */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity e = clientEntities.remove(id);
        if (e != null) {
            e.setRemoved(reason);
            e.onRemovedFromWorld();
        }
    }
    public void removeEntity(int id, Entity.RemovalReason reason) { m_171642_(id, reason); }

    /** Entities the client added itself. */
    public List<Entity> clientEntities() { return new ArrayList<>(clientEntities.values()); }

    /** Ticks the client's own entities and drops the removed ones. */
    public void tickClientEntities() {
        for (Entity e : new ArrayList<>(clientEntities.values())) {
            if (!e.isRemoved()) e.hostTick();
        }
        clientEntities.values().removeIf(Entity::isRemoved);
    }

    /** entitiesForRendering: the server level's entities (the local player for its own) and the client's. */
    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : serverLevel.getAllEntities()) out.add(view(e));
        for (Entity e : clientEntities.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }
    public Iterable<Entity> entitiesForRendering() { return m_104735_(); }

    @Override
    public Iterable<Entity> getAllEntities() { return m_104735_(); }

    @Override
    public Entity getEntity(int id) {
        Entity e = clientEntities.get(id);
        if (e != null && !e.isRemoved()) return e;
        e = super.getEntity(id);
        return e == null ? null : view(e);
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : m_104735_()) {
            if (e != except && e.getBoundingBox().intersects(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_104735_()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        }
        return out;
    }

    /** players: the local player and the players the client added. */
    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : m_104735_()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() { return players(); }

    // ---- sounds and particles ----

    /** playLocalSound: played by the client's sound manager. */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        mc.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), x, y, z));
    }

    /** playSound(except, ...): on the client only the local player's own sounds are heard at once. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except == localPlayer()) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, x, y, z, dx, dy, dz);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }
}
