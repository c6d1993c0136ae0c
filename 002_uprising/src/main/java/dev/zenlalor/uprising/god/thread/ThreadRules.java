/*
 * Fixed tick timings and pure formulas for boss health, damage scaling, beat alignment, grading
 * and dash eligibility. At 150 BPM and 20 ticks per second, one beat is 8 ticks and a bar is 32.
 */
package dev.zenlalor.uprising.god.thread;

public final class ThreadRules{
    public static final int BPM=150,BEAT_TICKS=8,BAR_TICKS=BEAT_TICKS*4,DODGE_CHARGES=2,DODGE_RECHARGE=76,DODGE_DURATION=8,DODGE_GRACE=7,
        DODGE_GAP=14,PARRY_WINDOW=7,PARRY_COOLDOWN=34,PLAYER_HIT_GAP=16,EXPOSURE_TICKS=112,MAX_HAZARDS=64,SYNC_INTERVAL=5,PHASE_GRACE=50,
        RELOAD_GRACE=60,MAX_PARTICIPANTS=8;
    private ThreadRules(){}
    /**
     * Players are clamped to 1..8 and the handicap to at least 0, so 3 players with handicap 1
     * give 600+520+110=1230.
     */
    public static float health(int players,int handicap){return 600+260*(Math.max(1,Math.min(MAX_PARTICIPANTS,players))-1)+110*Math.max(0,handicap);}
    public static float damageScale(int handicap){return 1+.16F*Math.max(0,Math.min(3,handicap));}
    /**
     * Rounds up to the next beat boundary: 13 gives 16, while 16 stays 16.
     */
    public static int rhythmAfter(int tick){return tick+Math.floorMod(-tick,BEAT_TICKS);}
    // Score loses points after 90 seconds and for damage taken, gains up to 20 for parries and perfect dodges
    public static String grade(int ticks,float damage,int parries,int dodges,boolean victory){if(!victory)return"D";
        // Example win: 6000 ticks costs 600/180=3.33, damage 10 costs 9, and 3 parries with 5
        // dodges add 11, giving 98.7, which is an S.
        double value=100-Math.max(0,ticks-90*60)/180D-damage*.9+Math.min(20,parries*2+dodges);return value>=96?"S":value>=78?"A":value>=55?"B":"C";}
    public static boolean canDash(int charges,int gap,boolean alive,boolean grounded,boolean active){return active&&alive&&grounded&&charges>0&&gap<=0;}
}
