/*
 * Shows a scrollable warning card whose two buttons both start a 40-tick countdown before the
 * screen dismisses itself. m_7856_ computes the card geometry, wraps the body text and builds the
 * buttons. m_86600_ decrements closing, and the render method reads that same field to replace
 * every heading, text row and button label with random codes and to draw noise bands. When the
 * count reaches zero, m_91152_(null) is called, but only while f_96541_.f_91080_ still refers to
 * this screen.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.registries.RegistryObject;

import org.lwjgl.glfw.GLFW;

/** Warning screen with a 2-second, glitch-styled dismissal. */
public final class WorldWarningScreen extends Screen {
    private static final int CLOSE_TICKS=40;
    private final Random rng=new Random();
    /**
     * closing holds the ticks left in the dismissal; zero means the screen is not closing.
     */
    private int left,cardWidth,visibleLines,scroll,closing;
    private InkButton first,second; private List<FormattedCharSequence> lines=List.of();
    public WorldWarningScreen(){super(Component.m_237115_("yanr.warning.title"));}
    @Override protected void m_7856_(){
        // The card is at most 430 wide and otherwise f_96543_ less 32. After reserving 112 pixels,
        // one text row fits per 11 pixels, with at least one row: an f_96544_ of 240 gives 128/11
        // = 11 rows.
        cardWidth=Math.min(430,f_96543_-32);left=(f_96543_-cardWidth)/2;visibleLines=Math.max(1,(f_96544_-112)/11);
        MutableComponent text=Component.m_237115_("yanr.warning.body1").m_130946_("\n\n").m_7220_(Component.m_237115_("yanr.warning.body3"));
        // move(0) re-clamps scroll against the newly wrapped line count. half is (cardWidth-8)/2
        // and the second button takes the remainder, so a card 267 wide gives buttons 129 and 130
        // wide.
        lines=f_96547_.m_92923_(text,cardWidth-32); move(0);int gap=8,half=(cardWidth-gap)/2;
        first=new InkButton(left,f_96544_-38,half,20,Component.m_237115_("yanr.warning.continue"),b->beginClose(),"");
        second=new InkButton(left+half+gap,f_96544_-38,cardWidth-half-gap,20,Component.m_237115_("yanr.warning.continue"),b->beginClose(),"");
        m_142416_(first);m_142416_(second);
    }
    /**
     * The guard makes later presses do nothing, so the countdown is not restarted and the burst
     * plays once. The sound is skipped if no static_burst entry is registered.
     */
    private void beginClose(){if(closing>0||f_96541_==null)return;closing=CLOSE_TICKS;RegistryObject<SoundEvent> burst=Uprising.SOUNDS.get("static_burst");if(burst!=null)f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(burst.get(),0.9f,1.0f));}
    /**
     * Because the decrement happens before the comparison, a count of 40 reaches zero on the 40th
     * tick.
     */
    @Override public void m_86600_(){if(closing>0&&--closing<=0&&f_96541_.f_91080_==this)f_96541_.m_91152_(null);}
    /**
     * Builds a letter, two digits, one digit, three digits, three letters and a digit, with dashes
     * between groups. Each call draws new random values, so glitched text changes every frame.
     */
    private String code(){return String.format(Locale.ROOT,"%c%02d-%d-%03d-%c%c%c%d",65+rng.nextInt(26),rng.nextInt(100),rng.nextInt(10),rng.nextInt(1000),65+rng.nextInt(26),65+rng.nextInt(26),65+rng.nextInt(26),rng.nextInt(10));}
    /**
     * Clamps scroll to between 0 and the line count less visibleLines: with 20 lines and 11
     * visible, scroll stays within 0 to 9.
     */
    private void move(int amount){scroll=Math.max(0,Math.min(Math.max(0,lines.size()-visibleLines),scroll+amount));}
    @Override public boolean m_6913_(){return false;}@Override public boolean m_7043_(){return true;}
    /**
     * Each wheel step moves two rows, and a positive delta scrolls up.
     */
    @Override public boolean m_6050_(double x,double y,double delta){move(delta>0?-2:2);return true;}
    /**
     * Escape is consumed and does nothing, so only the buttons start the dismissal.
     */
    @Override public boolean m_7933_(int key,int scan,int mods){if(key==GLFW.GLFW_KEY_ESCAPE)return true;if(key==GLFW.GLFW_KEY_UP){move(-1);return true;}if(key==GLFW.GLFW_KEY_DOWN){move(1);return true;}if(key==GLFW.GLFW_KEY_PAGE_UP){move(-visibleLines);return true;}if(key==GLFW.GLFW_KEY_PAGE_DOWN){move(visibleLines);return true;}return super.m_7933_(key,scan,mods);}
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){
        boolean glitch=closing>0; BrandArt.cover(g,BrandArt.MENU,f_96543_,f_96544_,0.0);g.m_280509_(0,0,f_96543_,f_96544_,0xDA080507);g.m_280509_(left-10,8,left+cardWidth+10,f_96544_-8,0xF00D0A0C);g.m_280509_(left-10,8,left+cardWidth+10,9,0xFF9D273B);
        g.m_280056_(f_96547_,glitch?code():Component.m_237115_("yanr.warning.header").getString(),left+16,20,0xFFA77C80,false);g.m_280056_(f_96547_,glitch?code():f_96539_.getString(),left+16,39,0xFFE34355,false);g.m_280509_(left+16,56,left+cardWidth-16,57,0xFF49242D);
        // The clip rectangle is exactly visibleLines rows of 11 pixels. Rows are drawn inside it
        // until m_280618_ ends it after the loop.
        g.m_280588_(left+12,65,left+cardWidth-12,65+visibleLines*11);int y=65;for(int i=scroll;i<Math.min(lines.size(),scroll+visibleLines);i++){if(glitch)g.m_280056_(f_96547_,code(),left+16,y,0xFFE34355,false);else g.m_280649_(f_96547_,lines.get(i),left+16,y,0xFFE0D8CE,false);y+=11;}g.m_280618_();
        if(glitch){first.display(code()).tint(0xFFE34355);second.display(code()).tint(0xFFE34355);}
        for(Renderable widget:f_169369_)widget.m_88315_(g,mx,my,partial);
        // Ten bands 3 to 16 pixels tall are drawn at random heights, clamped to the bottom edge. A
        // full-screen red tint follows with an alpha from 20 to 64.
        if(glitch){for(int i=0;i<10;i++){int yy=rng.nextInt(Math.max(1,f_96544_)),hh=3+rng.nextInt(14),color=switch(rng.nextInt(3)){case 0->0xC0B01A22;case 1->0xC0000000;default->0x88FFFFFF;};g.m_280509_(0,yy,f_96543_,Math.min(f_96544_,yy+hh),color);}g.m_280509_(0,0,f_96543_,f_96544_,0x6E0A10|((20+rng.nextInt(45))<<24));}
    }
    @Override public Component m_142562_(){return Component.m_237115_("yanr.warning.narration");}
}
