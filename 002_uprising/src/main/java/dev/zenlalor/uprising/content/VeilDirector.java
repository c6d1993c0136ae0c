/*
 * Runs ambient scares for each player on the server and keeps all state in that player's
 * UprisingSavedData record and its scenes tag. tick() drives it: while eligible() holds, it
 * advances the seconds counter and lets encounters, story, tapes and habit episodes claim the slot
 * first. Only when nextEvent is due does it pick a kind and run a presence, an apparition, a sound
 * or evidence. Hooks such as mining, home, wake and chat write timestamps and pressure that tick()
 * later reads.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.encounter.EncounterDirector;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public final class VeilDirector {
    /**
     * False in dreams, god arenas, the paint archive, overworld boss-home safe zones, protected
     * spots and while sleeping; tick, mining, chat and the spawners bail on it.
     */
    public static boolean eligible(ServerPlayer p) {
        if (DreamDirector.inDream(p.m_9236_())) return false;
        if (GodArena.isArena(p.m_9236_().m_46472_())) return false;
        if (p.m_9236_().m_46472_().equals(PaintArchive.KEY)) return false;
        if (p.m_9236_().m_46472_() == Level.f_46428_ && BossHomeData.get(p.m_284548_()).safe(p.m_20182_())) return false;
        return !HorrorDirector.protectedAt(p) && !p.m_5803_();
    }
    public static boolean active(ServerPlayer p) { return PresenceIndex.active(p); }
    public static boolean laneAvailable(ServerPlayer p) { return eligible(p) && !PaintEncounters.active(p) && !active(p) && !crowded(p); }
    private static boolean crowded(ServerPlayer p) { return PresenceIndex.crowded(p); }
    public static int pressure(ServerPlayer p) { return UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes.m_128451_("pressure"); }
    /**
     * Stored pressure is clamped to 0..12, so at 11, remember(p, 3) stores 12. A missing key reads
     * as 0.
     */
    public static void remember(ServerPlayer p, int amount) {
        var d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        d.scenes.m_128405_("pressure", Math.max(0, Math.min(12, d.scenes.m_128451_("pressure") + amount)));
    }
    /**
     * Stamps read_at, keeps the record id in read_voice and adds one pressure; unlike mining, it
     * skips the eligibility check.
     */
    public static void read(ServerPlayer p, int record) {
        PatchAdvancements.award(p, "record");
        var d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        d.scenes.m_128356_("read_at", d.seconds);
        d.scenes.m_128405_("read_voice", record);
        remember(p,1);
    }
    public static void mining(ServerPlayer p, BlockPos b) {
        if (!eligible(p)) return;
        var d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        // mine_pos and mine_at let a later knock in tick() aim at this block for 100 counter
        // seconds.
        d.scenes.m_128356_("mine_at", d.seconds); d.scenes.m_128356_("mine_pos", b.m_121878_()); TraceMemory.action(p,1); BehaviorMemory.mining(p,b); EncounterDirector.mining(p);
    }
    public static void home(ServerPlayer p, BlockPos b) {
        // A later call replaces the single home; the stored dimension id makes tick() ignore it in
        // other dimensions.
        var d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_()); d.homeKnown=true; d.homePos=b.m_121878_(); d.homeDimension=p.m_9236_().m_46472_().m_135782_().toString(); TraceMemory.action(p,2);
    }
    /**
     * Outside protected spots, adds pressure and pulls nextEvent to at most 8..37 seconds away; an
     * earlier pending event is kept.
     */
    public static void wake(ServerPlayer p) { if (!HorrorDirector.protectedAt(p)) { remember(p,1); var d=UprisingSavedData.get(p.f_8924_).get(p.m_20148_()); d.scenes.m_128356_("wake_at", d.seconds); d.nextEvent=Math.min(d.nextEvent,d.seconds+8+p.m_217043_().m_188503_(30)); } }
    public static void chat(ServerPlayer p) {
        if (!eligible(p)||StoryDirector.recording(p)||pressure(p)<2) return;
        // Needs pressure of 2 or more, an expired reply_after and a 1-in-5 roll, then schedules a
        // reply 3..10 seconds out and blocks new ones for 180..359 seconds.
        var d=UprisingSavedData.get(p.f_8924_).get(p.m_20148_()); if (d.scenes.m_128454_("reply_after")>d.seconds||p.m_217043_().m_188503_(5)!=0) return;
        d.scenes.m_128356_("reply_due", d.seconds+3+p.m_217043_().m_188503_(8)); d.scenes.m_128356_("reply_after", d.seconds+180+p.m_217043_().m_188503_(180));
    }
    public static void tick(ServerPlayer p) {
        if (!eligible(p)) return;
        var d = UprisingSavedData.get(p.f_8924_).get(p.m_20148_()); d.seconds++;
        // Natural encounters get the due slot first, on the clock just advanced.
        EncounterDirector.tick(p);
        // While an encounter runs, the ambient slot is held at least 40 seconds ahead so nothing
        // stacks on it.
        if (EncounterDirector.active(p)) { d.nextEvent=Math.max(d.nextEvent,d.seconds+40); return; }
        if (d.scenes.m_128451_("patch_core") != 3) LegacyReturn.migrate(p);
        // reply_due is removed before the message goes out, so each scheduled reply is sent once.
        if (!d.youtube && d.scenes.m_128441_("reply_due") && d.seconds >= d.scenes.m_128454_("reply_due")) { d.scenes.m_128473_("reply_due"); p.m_213846_(Component.m_237115_("patch.reply."+p.m_217043_().m_188503_(3))); }
        if (d.homeKnown && d.homeDimension.equals(p.m_9236_().m_46472_().m_135782_().toString())) {
            // A squared distance under 144 means within 12 blocks. Leaving sets away; the first
            // tick back clears it, adds pressure and pulls the next event to 6..30 seconds out.
            boolean near = p.m_20183_().m_123331_(BlockPos.m_122022_(d.homePos)) < 144;
            if (!near) d.scenes.m_128379_("away", true); else if (d.scenes.m_128471_("away")) { BehaviorMemory.action(p,"home_returns"); d.scenes.m_128379_("away", false); remember(p,1); d.nextEvent=Math.min(d.nextEvent,d.seconds+6+p.m_217043_().m_188503_(25)); }
        }
        StoryDirector.tick(p); StoryDirector.onboarding(p);
        // Story, tape and early-dread states end the tick here, after their own ticks have run.
        TapeDirector.tick(p); if (StoryDirector.active(p)||StoryDirector.resting(p)||TapeDirector.playing(p)||AdaptiveDread.early(p)) return;
        if (active(p)||crowded(p)) { d.nextEvent=Math.max(d.nextEvent,d.seconds+18); return; }
        // A due Sewn gets the due slot too: nothing is picked while its own roll may start it.
        if (d.seconds < d.nextEvent || SewnDirector.due(p)) return;
        // An episode is stored as kind 7, so the last-kind rule in the next pick sees it.
        if (StoryDirector.tryScene(p)) return;
        if (HabitMemory.tryEpisode(p)) { d.scenes.m_128405_("last_kind",7); remember(p,1); d.nextEvent=d.seconds+(d.youtube ? StoryDirector.quiet(p.m_217043_(),true)+15 : 100+p.m_217043_().m_188503_(140)); return; }
        boolean cave=!p.m_9236_().m_45527_(p.m_20183_());
        // Near home here means within 20 blocks (under 400 squared), wider than the 12-block
        // return check.
        boolean nearHome=d.homeKnown && d.homeDimension.equals(p.m_9236_().m_46472_().m_135782_().toString()) && p.m_20183_().m_123331_(BlockPos.m_122022_(d.homePos))<400;
        int pick=AdaptiveDread.choose(p, d.scenes.m_128441_("last_kind") ? d.scenes.m_128451_("last_kind") : -1, cave, nearHome); int intent=AdaptiveDread.intent(p); boolean made=false;
        // Pick 1 uses the horizon form once 150 seconds have passed and giant_after has expired.
        // Pick 3 knocks at a block mined under 100 seconds ago, else two blocks below the player,
        // and half the time also leaves evidence. Pick 5 breathes two blocks behind the view and
        // one block up.
        if(pick==0)made=presence(p,intent)!=null; else if(pick==1)made=apparition(p,d.seconds>=150&&d.seconds>=d.scenes.m_128454_("giant_after")?0:1,0); else if(pick==3){if(HabitConfig.enabled())AdaptiveDread.contextCue(p,.28f);BlockPos b=d.scenes.m_128441_("mine_pos")&&d.seconds-d.scenes.m_128454_("mine_at")<100?BlockPos.m_122022_(d.scenes.m_128454_("mine_pos")):p.m_20183_().m_6625_(2);HorrorDirector.at(p,p.m_217043_().m_188499_()?"knock_wall":"underfloor",b,.36f,.85f);made=true;if(p.m_217043_().m_188499_())evidence(p);} else if(pick==4)made=evidence(p); else if(pick==5){HorrorDirector.spatial(p,"breath_close",p.m_20182_().m_82549_(p.m_20154_().m_82490_(-2)).m_82520_(0,1,0),.24f,.8f);made=true;}
        // Any other pick or a failed spawn becomes a borrowed step under the player, recorded as
        // kind 5.
        if(!made){HorrorDirector.at(p,"borrowed_step",p.m_20183_().m_7495_(),.2f,.7f);pick=5;} d.scenes.m_128405_("last_kind",pick);
        remember(p,1); int quiet=d.youtube ? StoryDirector.quiet(p.m_217043_(),true) : HabitMemory.quiet(p.m_217043_(),pick); d.nextEvent=d.seconds+quiet;
    }
    public static void echoStep(ServerPlayer p) {
        if(!eligible(p)||pressure(p)<2||active(p)||StoryDirector.active(p)||StoryDirector.resting(p))return; var d=UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
        // Compares against the position stored by the previous call. If the player moved more than
        // about 0.35 blocks (squared distance 0.12), a 1-in-65 roll plays a step at the old spot.
        // The first call only stores.
        Vec3 last=new Vec3(d.scenes.m_128459_("step_x"),d.scenes.m_128459_("step_y"),d.scenes.m_128459_("step_z")); if(d.scenes.m_128441_("step_x")&&p.m_20182_().m_82557_(last)>.12&&p.m_217043_().m_188503_(65)==0)HorrorDirector.spatial(p,"single_step",last,.25f,.95f); d.scenes.m_128347_("step_x",p.m_20185_());d.scenes.m_128347_("step_y",p.m_20186_());d.scenes.m_128347_("step_z",p.m_20189_());
    }
    public static HunterEntity presence(ServerPlayer p, int intent) {
        // Aims 16..29 blocks out, either behind the view (plus pi) or 0.55 rad off it. Intent is
        // forced to 0 for the first 300 seconds. The breath plays only after the entity is added.
        if (PaintEncounters.active(p)||!eligible(p)||crowded(p)) return null; double a=Math.atan2(p.m_20154_().f_82481_,p.m_20154_().f_82479_)+(p.m_217043_().m_188499_()?Math.PI:.55); BlockPos b=EncounterGeometry.findStanding(p,p.m_20183_(),16+p.m_217043_().m_188503_(14),a,3.8F); if(b==null)return null; if(!MultiplayerDread.admit(p))return null; HunterEntity e=Content.ERROR.get().m_20615_(p.m_284548_()); if(e==null)return null; e.m_7678_(b.m_123341_()+.5,b.m_123342_(),b.m_123343_()+.5,0,0); e.observe(p.m_20148_(),UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).seconds<300?0:intent,false); if(!p.m_284548_().m_7967_(e))return null; HorrorDirector.at(p,"breath_close",b,.18F,.9F); return e;
    }
    public static boolean apparition(ServerPlayer p, int form, int intent) {
        // Form 0 hands off to spawnHorizon and drops intent; other forms stand 24 blocks out, 0.7
        // rad off the view.
        if(!eligible(p)||crowded(p))return false; if(form==0)return spawnHorizon(p); double a=Math.atan2(p.m_20154_().f_82481_,p.m_20154_().f_82479_)+.7; BlockPos b=EncounterGeometry.findStanding(p,p.m_20183_(),24,a,4); if(b==null)return false; if(!MultiplayerDread.admit(p))return false; ApparitionEntity e=Content.APPARITION.get().m_20615_(p.m_284548_()); if(e==null)return false; e.m_7678_(b.m_123341_()+.5,b.m_123342_(),b.m_123343_()+.5,0,0); e.bind(p,1,false); e.intent(intent); return p.m_284548_().m_7967_(e);
    }
    public static boolean spawnHorizon(ServerPlayer p) {
        // The entity is placed at the player before HorizonRidge.find, which needs its art height.
        // The advancement is given only if the add succeeds.
        if(!eligible(p)||crowded(p)||p.m_9236_().m_46472_()!=Level.f_46428_||!p.m_9236_().m_45527_(p.m_20183_().m_7494_()))return false; ApparitionEntity e=Content.APPARITION.get().m_20615_(p.m_284548_()); if(e==null)return false; e.m_146884_(p.m_20182_()); e.bind(p,0,false); HorizonRidge.Site s=HorizonRidge.find(p,e.artHeight()); if(s==null)return false; if(!MultiplayerDread.admit(p))return false; e.configureRidge(s.root(),s.yaw(),s.left(),s.right()); e.intent(0); boolean added=p.m_284548_().m_7967_(e); if(added)PatchAdvancements.award(p,"horizon"); return added;
    }
    /**
     * Kinds 2 and 6 weigh 0 and the last kind is zeroed. With cave and last=3, the weights are
     * 3,2,0,0,2,2,0 for a total of 9; a roll of 4 leaves 1 after index 0 and goes negative at
     * index 1.
     */
    public static int choose(RandomSource random, int last, boolean cave, boolean home, boolean trace, boolean epic) {
        int[] w=new int[]{3,2,0,cave?5:2,home?4:2,2,0};
        if(last>=0&&last<w.length)w[last]=0; int total=Arrays.stream(w).sum(); int roll=random.m_188503_(Math.max(1,total));
        for(int i=0;i<w.length;i++){roll-=w[i]; if(roll<0)return i;} return 5;
    }
    public static boolean evidence(ServerPlayer p) {
        if(!eligible(p)||!p.m_9236_().m_46469_().m_46207_(GameRules.f_46132_))return false;
        ServerLevel w=p.m_284548_(); int changed=0;
        // Darkens at most two blocks in the 11x6x11 box. Immutable copies are taken because the
        // box iterator reuses one mutable position.
        for(BlockPos b:BlockPos.m_121940_(p.m_20183_().m_7918_(-5,-2,-5),p.m_20183_().m_7918_(5,3,5))){if(changed<2&&EncounterGeometry.darken(p,b.m_7949_()))changed++;}
        // The sign spot is up to 8 blocks away, opposite the view, and must be air with no fluid;
        // otherwise the result only says whether anything darkened.
        double a=Math.atan2(-p.m_20154_().f_82481_,-p.m_20154_().f_82479_); BlockPos bx=EncounterGeometry.findStanding(p,p.m_20183_(),8,a,1); if(bx==null||!w.m_8055_(bx).m_60795_()||!w.m_6425_(bx).m_76178_())return changed>0;
        BlockSnapshot snap=BlockSnapshot.create(w.m_46472_(),w,bx);
        // A cancelled place event skips the sign.
        if(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snap,w.m_8055_(bx.m_7495_()),p)))return changed>0;
        if(!w.m_7731_(bx,Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_,p.m_217043_().m_188503_(16)),3))return changed>0;
        if(w.m_7702_(bx) instanceof SignBlockEntity s){SignText t=s.m_277142_();int id=p.m_217043_().m_188503_(4);for(int i=0;i<4;i++)t=t.m_276913_(i,Component.m_237115_("patch.sign."+id+"."+i));s.m_276956_(t,true);s.m_276956_(t,false);s.m_6596_();w.m_7260_(bx,w.m_8055_(bx),w.m_8055_(bx),3);}
        return true;
    }
}
