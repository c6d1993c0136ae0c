/*
 * Places count arms evenly on a slowly turning ring, shapes each with ColossusMotion's Bezier and
 * shrinks it by PROJECTION. reveal maps an act and elapsed time to the 0..1 rise that point takes.
 */
package dev.zenlalor.uprising.presentation;

/** Arms rising on a distant ring, scaled down by PROJECTION. */
public final class HorizonMotion {
    public static final double RADIUS = 1200, HEIGHT = 850, PROJECTION = 12;

    public static ColossusMotion.P root(int i,int count,double t){double a=i*Math.PI*2/count+t*.0012;return new ColossusMotion.P(Math.cos(a)*RADIUS,0,Math.sin(a)*RADIUS);}

    public static ColossusMotion.P point(int i,int count,double t,double u,double reveal){ColossusMotion.P r=root(i,count,t);double a=i*Math.PI*2/count+t*.0012;ColossusMotion.P in=new ColossusMotion.P(-Math.cos(a),0,-Math.sin(a)),right=new ColossusMotion.P(-in.z(),0,in.x());
        // At reveal 0 the whole arm sinks by HEIGHT. Dividing by 12 puts the 1200 ring at 100.
        ColossusMotion.P hand=in.mul(210).add(right.mul(Math.sin(t*.012+i)*70)).add(new ColossusMotion.P(0,HEIGHT+Math.sin(t*.009+i)*60,0));ColossusMotion.P p=ColossusMotion.bezier(new ColossusMotion.P(0,-60,0),in.mul(80).add(new ColossusMotion.P(0,595,0)),hand.add(new ColossusMotion.P(0,110,0)),hand,u);return r.add(p.add(new ColossusMotion.P(0,-HEIGHT*(1-reveal),0))).mul(1/PROJECTION);}

    /**
     * Act 0 rises from o 400 to o 1080, act 1 stays at 1, act 2 sinks to 0 over 160, and any other
     * act gives 0.
     */
    public static double reveal(int act,double o){return act==0?ColossusMotion.smooth((o-400)/680):act==1?1:act==2?1-ColossusMotion.smooth(o/160):0;}
}
