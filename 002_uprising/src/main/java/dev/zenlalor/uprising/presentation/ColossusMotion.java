package dev.zenlalor.uprising.presentation;

/** Fixed motion curves for the colossus arms and supports. */
public final class ColossusMotion {
    public static final double ROOT_DISTANCE = 52, BODY_SIZE = 24, LENGTH = 78;
    public static final int HIT_SEGMENTS = 32, RINGS = 80, SIDES = 16;
    public static final int STRIKE = 36, HOLD = 12, RETURN = 60;

    public record P(double x, double y, double z) {
        public P add(P v){return new P(x+v.x,y+v.y,z+v.z);} public P mul(double a){return new P(x*a,y*a,z*a);}
        public P sub(P v){return add(v.mul(-1));} public double dot(P v){return x*v.x+y*v.y+z*v.z;}
        /**
         * A near-zero vector returns straight up instead of dividing by zero.
         */
        public double length(){return Math.sqrt(x*x+y*y+z*z);} public P unit(){double d=length(); return d<1e-9?new P(0,1,0):mul(1/d);}
        public P cross(P v){return new P(y*v.z-z*v.y,z*v.x-x*v.z,x*v.y-y*v.x);} public P lerp(P v,double a){return mul(1-a).add(v.mul(a));}
    }
    /**
     * Clamped quintic smoothstep 6t^5-15t^4+10t^3: zero slope at both ends, e.g. smooth(0.5)=0.5.
     */
    public static double smooth(double t){t=Math.max(0,Math.min(1,t));return t*t*t*(t*(t*6-15)+10);}
    /**
     * Arm thickness tapers from 4.78 at the shoulder (u=0) to 0.28 at the tip (u=1).
     */
    public static double radius(double u){return .28+4.5*Math.pow(1-Math.max(0,Math.min(1,u)),.82);}
    public static P bezier(P a,P b,P c,P d,double u){double v=1-u;return a.mul(v*v*v).add(b.mul(3*v*v*u)).add(c.mul(3*v*u*u)).add(d.mul(u*u*u));}

    public static P tip(int k,double t,int action,double o,int wind,P player){return tip(k,t,action,o,wind,player,null);}

    /** The wind-up starts from start when given, otherwise from the idle pose. */
    public static P tip(int k,double t,int action,double o,int wind,P player,P start){
        // Four arms sit at 45, 135, 225 and 315 degrees; in points toward the centre, right is in
        // turned a quarter in the horizontal plane.
        double a=k*Math.PI/2+Math.PI/4; P in=new P(-Math.cos(a),0,-Math.sin(a)), right=new P(-in.z,0,in.x);
        P ambient=in.mul(27).add(new P(Math.sin(t*.011+k)*4,38+Math.sin(t*.018+k)*4,Math.cos(t*.013+k)*4));
        // Action 0 is idle, 2 returns from the player over RETURN ticks, and any other value runs
        // wind-up, strike, hold and return.
        if(action==0)return ambient;
        if(action==2)return player.lerp(ambient,smooth(o/RETURN));
        P anchor=switch(k){case 0->player.add(new P(0,32,0));case 1->player.sub(in.mul(18)).add(new P(0,7,0));case 2->player.sub(right.mul(22)).add(new P(0,1.85,0));default->player.sub(in.mul(24)).add(new P(0,8,0));};
        P charge=switch(k){case 0->player.add(new P(0,.25,0));case 1->player.add(in.mul(18)).add(new P(0,.2,0));case 2->player.add(right.mul(22)).add(new P(0,1.85,0));default->player.add(in.mul(4)).add(new P(0,1.15,0));};
        // A wind of zero or less skips this branch once o is positive; at o zero, a wind of zero
        // puts the tip at the anchor.
        if(o<=wind)return(start==null?ambient:start).lerp(anchor,smooth(wind==0?1:o/wind));
        // Squared easing makes the strike accelerate into the charge point instead of easing in.
        if(o<=wind+STRIKE){double q=Math.max(0,Math.min(1,(o-wind)/STRIKE)),h=q*q;P p=anchor.lerp(charge,h);/* Slot 1 sweeps down to just above the target's height. */return k==1?new P(p.x,player.y+.2+Math.pow(1-h,4)*6.8,p.z):p;}
        // During the hold the tip bobs by up to 1.4 blocks in one half sine.
        if(o<=wind+STRIKE+HOLD)return charge.add(new P(0,Math.sin(Math.PI*(o-wind-STRIKE)/HOLD)*1.4,0));
        return charge.lerp(ambient,smooth((o-wind-STRIKE-HOLD)/RETURN));
    }

    /** Point at u along the arm: a cubic Bezier from the shoulder to the tip. */
    public static P point(int k,double t,int action,double o,int wind,P player,double u,double killerHit){return point(k,t,action,o,wind,player,u,killerHit,null);}

    public static P point(int k,double t,int action,double o,int wind,P player,double u,double killerHit,P start){
        double a=k*Math.PI/2+Math.PI/4; P in=new P(-Math.cos(a),0,-Math.sin(a)), right=new P(-in.z,0,in.x), tip=tip(k,t,action,o,wind,player,start);
        P shoulder=new P(0,-7,0), elbow=in.mul(9).add(new P(0,39,0)), support=tip.mul(.63).add(new P(0,33,0));
        // The sideways wobble is scaled by sin(pi*u), so shoulder and tip stay fixed.
        P p=bezier(shoulder,elbow,support,tip,u); double live=Math.sin(Math.PI*u);
        p=p.add(right.mul(Math.sin(u*10-t*.027+k)*1.15*live));
        if(killerHit>0){double h=smooth(killerHit);/* Sweep the arm sideways and down to the ground as killerHit rises. */p=new P(p.x+right.x*h*u*22,p.y*(1-h)+(.3+Math.sin(u*Math.PI)*1.5)*h,p.z+right.z*h*u*22);}
        return p;
    }

    /** Point at u along support k, from the body down to its foot on the ground. */
    public static P support(int k,double t,double reveal,int strike,double u){double a=k*Math.PI/2+.65,struggle=Math.max(0,Math.min(1,-reveal/22)),phase=Math.sin(t*.035+k*Math.PI/2);
        // A negative reveal lowers the hip and spreads the feet by up to 2.8 as struggle reaches 1
        // at reveal=-22.
        double r=8.5+struggle*2.8+Math.sin(t*.017+k)*.55;P floor=new P(Math.cos(a)*r,.18,Math.sin(a)*r),hip=new P(Math.cos(a)*1.6,13+reveal+Math.sin(t*.025)*.5,Math.sin(a)*1.6);
        P midA=hip.add(new P(Math.cos(a)*4,1.6+Math.sin(t*.025+k)*1.2+struggle*phase*2+(strike==2?2:0),Math.sin(a)*4)),midB=floor.add(new P(-Math.cos(a)*2,2.5,-Math.sin(a)*2));return bezier(hip,midA,midB,floor,u);}

    /** Writhe of arm k while it breaks out of the ground: sideways, growing toward the tip and gone once out reaches 1. */
    public static P emergence(int k,double t,double u,double out){double a=k*Math.PI/2+Math.PI/4,w=(1-smooth(out))*u*3.2*Math.sin(t*.21+u*6+k);return new P(-Math.sin(a)*w,0,Math.cos(a)*w);}
}
