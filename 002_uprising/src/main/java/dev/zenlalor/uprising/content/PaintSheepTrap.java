/*
 * Places ink sheep lures near players and turns the killing of one by a player into an ambush.
 * Every 20 server ticks the timer gives each eligible, not busy player a rare chance and calls
 * spawnLure. spawnLure puts a white ink sheep on open grass 12 to 24 blocks away, and the timer
 * then sets a per-player cooldown in saved data. When a player kills that sheep, killed calls
 * emergeAt to spawn a paint-broken entity on a free cell beside the body. Only if that works is
 * the sheep hidden behind wool particles and sounds. An operator command runs spawnLure on demand.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ink sheep lure: when a player kills one, a paint-broken entity emerges next to the body
 * and the sheep is hidden behind a burst of wool particles.
 */
@Mod.EventBusSubscriber(modid="uprising")
public final class PaintSheepTrap{
	/**
	 * Shared gate for the lure, the ambush and the timer. The player must be alive and not in
	 * creative or spectator mode, must be in the overworld on a difficulty other than peaceful,
	 * must pass VeilDirector and must not be protected by HorrorDirector.
	 */
	private static boolean eligible(ServerPlayer p){
		return p.m_6084_()&&!p.m_7500_()&&!p.m_5833_()&&p.m_9236_().m_46472_().equals(Level.f_46428_)&&
				p.m_284548_().m_46791_()!=Difficulty.PEACEFUL&&VeilDirector.eligible(p)&&!HorrorDirector.protectedAt(p);
	}

	public static boolean spawnLure(ServerPlayer p){
		if(!eligible(p))return false;
		ServerLevel w=p.m_284548_();
		// Allows one ink sheep per area: any ink sheep within 80 blocks of the player's box ends
		// the attempt, with no retry.
		if(!w.m_45976_(InkSheepEntity.class,p.m_20191_().m_82400_(80)).isEmpty())return false;
		for(int i=0;i<24;i++){
			// Up to 24 random tries. The angle is uniform and the distance is 12 plus a roll of 0
			// to 12, so a roll of 0 gives 12 blocks and a roll of 12 gives 24.
			double a=p.m_217043_().m_188500_()*Math.PI*2,radius=12+p.m_217043_().m_188503_(13);
			int x=(int)Math.floor(p.m_20185_()+Math.cos(a)*radius),z=(int)Math.floor(p.m_20189_()+Math.sin(a)*radius);
			// Tries whose column is not loaded are skipped before the heightmap is read.
			BlockPos probe=new BlockPos(x,p.m_146904_(),z);if(!w.m_46805_(probe))continue;
			int y=w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,x,z);BlockPos pos=new BlockPos(x,y,z);
			// A column is rejected if its surface lies more than 6 blocks above or below the
			// player, lacks sky access, has no grass block under it, holds fluid, or lacks a clear
			// space 0.9 wide and 6 high.
			if(Math.abs(y-p.m_20186_())>6||!w.m_45527_(pos)||!w.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_)||
					!w.m_6425_(pos).m_76178_()||!w.m_45772_(new AABB(x+.05,y,z+.05,x+.95,y+6,z+.95)))continue;
			InkSheepEntity sheep=(InkSheepEntity)((EntityType<?>)Content.INK_SHEEP.get()).m_20615_(w);
			// A failed entity creation ends all remaining tries, not just this one.
			if(sheep==null)return false;
			// The sheep is centred on the block with a random yaw, finalized as an event spawn,
			// dyed white and made persistent.
			sheep.m_7678_(x+.5,y,z+.5,p.m_217043_().m_188501_()*360,0);sheep.m_6518_(w,w.m_6436_(pos),
					MobSpawnType.EVENT,null,null);sheep.m_29855_(DyeColor.WHITE);sheep.m_21530_();
			return w.m_7967_(sheep);
		}
		return false;
	}

	public static boolean emergeAt(ServerPlayer p,Sheep sheep){
		if(!eligible(p))return false;ServerLevel w=p.m_284548_();BlockPos base=sheep.m_20183_();
		// Scans square rings of radius 0 to 3 around the sheep's block, nearest ring first. The
		// Chebyshev check keeps only each ring's edge, so 1, 8, 16 and 24 cells are tried in turn,
		// 49 at most.
		for(int radius=0;radius<=3;radius++)for(int dx=-radius;dx<=radius;dx++)for(int dz=-radius;dz<=radius;dz++){
			if(Math.max(Math.abs(dx),Math.abs(dz))!=radius)continue;BlockPos at=base.m_7918_(dx,0,dz);
			// A cell needs a loaded position inside the build height, no fluid beneath it, and a
			// block below whose top face is sturdy.
			if(!w.m_46805_(at)||w.m_151570_(at)||!w.m_6425_(at.m_7495_()).m_76178_()||
					!w.m_8055_(at.m_7495_()).m_60783_(w,at.m_7495_(),Direction.UP))continue;
			PaintBrokenEntity m=(PaintBrokenEntity)((EntityType<?>)Content.PAINT_BROKEN.get()).m_20615_(w);if(m==null)return false;
			// If the entity's box would collide, that cell is skipped and the next cell tries
			// again with a new entity.
			m.m_7678_(at.m_123341_()+.5,at.m_123342_(),at.m_123343_()+.5,0,0);if(!w.m_45756_(m,m.m_20191_()))continue;
			m.emergeFor(p);return w.m_7967_(m);
		}return false;
	}

	/**
	 * Lowest priority, so this runs after listeners of higher priority. Only a lure sheep killed
	 * by a server player in a server level, with the sheep trap option on, triggers the ambush.
	 */
	@SubscribeEvent(priority=EventPriority.LOWEST)
	public static void killed(LivingDeathEvent e){
		if(!((Object)e.getEntity()instanceof InkSheepEntity sheep)||!(e.getSource().m_7639_()instanceof ServerPlayer p)||
				!(sheep.m_9236_()instanceof ServerLevel w)||!PaintConfig.SHEEP_TRAP.get())return;
		// The sheep is made invisible only after the ambusher has spawned. If no cell fits, the
		// death plays out with no effects.
		if(!emergeAt(p,sheep))return;sheep.m_6842_(true);
		double x=sheep.m_20185_(),y=sheep.m_20186_()+.7,z=sheep.m_20189_();
		// Three block-particle bursts of 55, 35 and 30 particles, 120 in all, start 0.7 blocks
		// above the body.
		w.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,Blocks.f_50041_.m_49966_()),x,y,z,55,.35,.35,.35,.25);
		w.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,Blocks.f_50330_.m_49966_()),x,y,z,35,.25,.3,.25,.18);
		w.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,Blocks.f_50505_.m_49966_()),x,y,z,30,.25,.2,.25,.14);
		w.m_6263_(null,x,y,z,SoundEvents.f_12342_,SoundSource.HOSTILE,1,.55f);
		w.m_6263_(null,x,y,z,SoundEvents.f_12388_,SoundSource.HOSTILE,1,.48f);
		PaintEncounters.sound(p,sheep,"wet_drag",.85f);
	}

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent e){
		// Runs once per 20 server ticks, in the end phase, and only while both the paint option
		// and the sheep trap option are on.
		if(e.phase!=TickEvent.Phase.END||e.getServer().m_129921_()%20!=0||!PaintConfig.ENABLED.get()||
				!PaintConfig.SHEEP_TRAP.get())return;
		for(ServerPlayer p:e.getServer().m_6846_().m_11314_()){
			if(!eligible(p)||PaintEncounters.busy(p))continue;UprisingSavedData data=UprisingSavedData.get(p.f_8924_);
			// Time is the overworld's game time. A missing paintSheepNext reads as 0 and so never
			// delays. The player must also have at least 180 seconds counted, and then passes the
			// 1 in 240 roll.
			UprisingSavedData.PlayerData state=data.get(p.m_20148_());long now=p.f_8924_.m_129783_().m_46467_();
			// Rare ambush: a random roll, then a cooldown of 18000 ticks after each successful lure.
			if(state.seconds<180||now<state.scenes.m_128454_("paintSheepNext")||p.m_217043_().m_188503_(240)!=0)continue;
			// The cooldown is written only when a sheep was actually placed, so a failed placement
			// can retry on the next check. 18000 ticks is 15 minutes at 20 ticks a second, and
			// marking the data dirty makes it persist.
			if(!spawnLure(p))continue;state.scenes.m_128356_("paintSheepNext",now+18000);data.m_77762_();
		}
	}

	/**
	 * Registers /patch_paint sheep for permission level 2 and above. It runs for the calling
	 * player and returns 1 when a lure was placed, 0 otherwise.
	 */
	@SubscribeEvent
	public static void commands(RegisterCommandsEvent e){e.getDispatcher().register(Commands.m_82127_("patch_paint")
			.requires(s->s.m_6761_(2)).then(Commands.m_82127_("sheep").executes(c->{ServerPlayer p=c.getSource().m_81375_();
			// The feedback is not broadcast to other operators. Its message key shows success or
			// failure.
			boolean ok=spawnLure(p);c.getSource().m_288197_(()->Component.m_237115_(ok?"patch.paint.sheep.started":"patch.paint.sheep.failed"),false);
			return ok?1:0;})));}
}
