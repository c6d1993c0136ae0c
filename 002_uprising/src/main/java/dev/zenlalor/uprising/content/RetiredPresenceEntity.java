/*
 * Base for entity types kept only so saved or spawned instances still load. A server-side instance
 * deletes itself on being added or ticked. It cannot be hit, picked or rendered, and it still
 * keeps an optional owner UUID through saving.
 */
package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * owner stays null unless the loaded data carries an Owner UUID.
 */
public abstract class RetiredPresenceEntity extends Entity{private UUID owner;
    /**
     * Gravity is off from construction. belongs() is false for a null id or when no owner was
     * loaded.
     */
    protected RetiredPresenceEntity(EntityType<?> type,Level level){super(type,level);m_20242_(true);}public boolean belongs(UUID id){return id!=null&&id.equals(owner);}
    // no longer used: removed server-side as soon as it is added or ticked
    protected void m_8097_(){}@Override public void onAddedToWorld(){super.onAddedToWorld();if(!m_9236_().f_46443_)m_146870_();}@Override public void m_8119_(){if(!m_9236_().f_46443_)m_146870_();}@Override public boolean m_6087_(){return false;}@Override public boolean m_6469_(DamageSource source,float amount){return false;}@Override public boolean m_6783_(double distance){return false;}
    /**
     * Owner is written only when set. Loading data without it clears the field, so the field never
     * keeps an earlier value.
     */
    @Override protected void m_7380_(CompoundTag n){if(owner!=null)n.m_128362_("Owner",owner);}@Override protected void m_7378_(CompoundTag n){owner=n.m_128403_("Owner")?n.m_128342_("Owner"):null;}@Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
