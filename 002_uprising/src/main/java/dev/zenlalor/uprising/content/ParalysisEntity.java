package dev.zenlalor.uprising.content;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Owner-bound sleep paralysis entity without physics or gravity; the server discards it
 * when it has no owner or has lived longer than {@link #LIFE} ticks.
 */
public final class ParalysisEntity extends Entity{
	/**
	 * 20 ticks times 70 gives 1400 ticks, which is 70 seconds.
	 */
	public static final int LIFE=20*70;
	private UUID owner;

	public ParalysisEntity(EntityType<?>t,Level l){super(t,l);f_19794_=true;m_20242_(true);}
	public void bind(ServerPlayer p){owner=p.m_20148_();}
	/**
	 * A null id never matches, including while the owner is unset.
	 */
	public boolean belongs(UUID id){return id!=null&&id.equals(owner);}
	@Override public boolean m_6087_(){return false;}
	/**
	 * Renders only within 64 blocks, compared as the squared distance 4096.
	 */
	@Override public boolean m_6783_(double distance){return distance<64*64;}
	@Override protected void m_8097_(){}

	@Override
	public void m_8119_(){
		super.m_8119_();
		// The owner is not written by save or load, so a reloaded entity has a null owner and is
		// discarded on its first server tick.
		if(!m_9236_().f_46443_&&(owner==null||f_19797_>LIFE))m_146870_();
	}

	@Override protected void m_7380_(CompoundTag t){}
	@Override protected void m_7378_(CompoundTag t){}
}
