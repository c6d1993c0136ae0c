/*
 * Item that guides its holder to a ritual site in the overworld. A use on the server finds or
 * generates a site, stores its position and a deadline 600 ticks ahead in the stack tag, and shows
 * the distance. inventoryTick then reads that tag to draw particles toward the site until the
 * deadline.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WayfinderItem extends Item {
    /**
     * Returning false blocks the holder from dropping the stack.
     */
    public WayfinderItem(Properties p){super(p);} public boolean onDroppedByPlayer(ItemStack s, Player p){return false;}
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level l, Player p, InteractionHand h){
        ItemStack s=p.m_21120_(h); if(p instanceof ServerPlayer sp){
            if(l.m_46472_()!=Level.f_46428_){sp.m_5661_(Component.m_237115_("ritual.wayfinder.dimension"),true);return InteractionResultHolder.m_19100_(s);}
            RitualSites sites=RitualSites.get(sp.m_284548_());BlockPos t=null;
            // Tries up to four times: loads the chunk of the nearest site, then generates the site
            // for its 512-block cell. floorDiv keeps negatives in the right cell, so x = -1 maps
            // to -1, not 0. A null from nearest stops the loop.
            for(int i=0;i<4;i++){BlockPos b=sites.nearest(sp.m_284548_(),sp.m_20183_());if(b==null)break;sp.m_284548_().m_46745_(b);t=sites.generate(sp.m_284548_(),Math.floorDiv(b.m_123341_(),512),Math.floorDiv(b.m_123343_(),512));if(t!=null)break;}
            if(t==null){sp.m_5661_(Component.m_237115_("ritual.wayfinder.wait"),true);return InteractionResultHolder.m_19100_(s);}
            // The distance shown is horizontal only; a 20-tick cooldown follows.
            CompoundTag tag=s.m_41784_();tag.m_128356_("RitualTarget",t.m_121878_());tag.m_128356_("GuideUntil",l.m_46467_()+600);PatchAdvancements.award(sp,"wayfinder");sp.m_5661_(Component.m_237110_("ritual.wayfinder",Math.round(Math.hypot(t.m_123341_()-sp.m_20185_(),t.m_123343_()-sp.m_20189_()))),true);sp.m_36335_().m_41524_(this,20);
        }return InteractionResultHolder.m_19092_(s,l.f_46443_);
    }
    /**
     * Every 10 ticks until GuideUntil, nine particles run from 0.8 to 7.2 blocks toward the
     * target's block center, at 0.3 plus sin(n*0.5)*0.15 above the feet. The distance is resent
     * every 40 ticks.
     */
    @Override public void m_6883_(ItemStack s, Level l, Entity e, int i, boolean h){ if(e instanceof ServerPlayer p&&l.m_46472_()==Level.f_46428_&&l.m_46467_()%10==0&&s.m_41782_()){CompoundTag t=s.m_41783_();if(t.m_128454_("GuideUntil")>=l.m_46467_()){BlockPos g=BlockPos.m_122022_(t.m_128454_("RitualTarget"));Vec3 d=new Vec3(g.m_123341_()+.5-p.m_20185_(),0,g.m_123343_()+.5-p.m_20189_()).m_82541_();for(int n=1;n<=9;n++){Vec3 pt=p.m_20182_().m_82549_(d.m_82490_(n*.8)).m_82520_(0,.3+Math.sin(n*.5)*.15,0);p.m_284548_().m_8624_(p,ParticleTypes.f_123810_,true,pt.f_82479_,pt.f_82480_,pt.f_82481_,1,0,0,0,0);}if(l.m_46467_()%40==0)p.m_5661_(Component.m_237110_("ritual.wayfinder",Math.round(Math.hypot(g.m_123341_()-p.m_20185_(),g.m_123343_()-p.m_20189_()))),true);}}}
}
