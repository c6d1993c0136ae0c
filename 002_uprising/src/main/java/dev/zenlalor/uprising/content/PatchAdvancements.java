/*
 * Grants this mod's advancements to players who are not in creative or spectator mode, and sends a
 * toast packet the first time paralysis or not_real completes.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.PatchToastPacket;

import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class PatchAdvancements{
	private static final Set<String>FIRST_TIME_DISTORTED=Set.of("paralysis","not_real");

	public static void award(ServerPlayer p,String id){award(p,id,"event");}

	/**
	 * Completion is read before and after the criterion is granted. That way the toast goes out
	 * only on the grant that finishes the advancement, never on repeats. Unknown ids are ignored.
	 */
	public static void award(ServerPlayer p,String id,String criterion){
		if(p==null||p.m_7500_()||p.m_5833_())return;
		Advancement a=p.f_8924_.m_129889_().m_136041_(Uprising.id(id));if(a==null)return;boolean before=p.m_8960_().m_135996_(a).m_8193_();
		p.m_8960_().m_135988_(a,criterion);boolean after=p.m_8960_().m_135996_(a).m_8193_();
		if(!before&&after&&FIRST_TIME_DISTORTED.contains(id))ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),
				new PatchToastPacket(Component.m_237115_("patch.adv."+id+".title"),Component.m_237115_("patch.adv."+id+".description"),220,true));
	}

	/**
	 * Grants victory through its event criterion and impossible through its victory criterion.
	 */
	public static void victory(ServerPlayer p){award(p,"victory");award(p,"impossible","victory");}
}
