package dev.zenlalor.uprising.client;

import com.mojang.logging.LogUtils;

import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.presentation.MenuLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.fml.ModList;

/** Title screen that rebuilds vanilla's buttons in the ink style. */
public final class YanrTitleScreen extends TitleScreen {
    /**
     * Resolved once when the class loads, falling back to "development" when no uprising container
     * is found.
     */
    private static final String VERSION=ModList.get().getModContainerById("uprising").map(c->c.getModInfo().getVersion().toString()).orElse("development");
    private MenuLayout layout;private long opened;
    public YanrTitleScreen(){super(false);}

    /**
     * Uses the translation key when the label is translatable, otherwise the lowercased label
     * text, so literal labels can still match the contains tests.
     */
    private static String key(AbstractButton b){return b.m_6035_().m_214077_() instanceof TranslatableContents t?t.m_237508_():b.m_6035_().getString().toLowerCase(Locale.ROOT);}

    @Override protected void m_7856_(){
        // The originals are gathered before m_169413_ runs; each copy keeps a reference to its
        // original for presses, flags and tooltips.
        super.m_7856_();List<AbstractButton> originals=new ArrayList<>();for(GuiEventListener child:m_6702_())if(child instanceof AbstractButton b)originals.add(b);
        m_169413_();layout=MenuLayout.of(f_96543_,f_96544_);opened=System.nanoTime();
        List<AbstractButton> primary=new ArrayList<>(),other=new ArrayList<>();AbstractButton options=null,quit=null,language=null,accessibility=null;
        // The first matching test wins. Options and quit need exact keys, language and
        // accessibility only a substring, and anything unmatched goes to other.
        for(AbstractButton b:originals){String k=key(b);if(k.equals("menu.options"))options=b;else if(k.equals("menu.quit"))quit=b;else if(k.contains("language"))language=b;else if(k.contains("accessibility"))accessibility=b;else if(k.contains("singleplayer")||k.contains("multiplayer")||k.equals("menu.online")||k.contains("mods")||k.contains("playdemo")||k.contains("resetdemo"))primary.add(b);else other.add(b);}
        // Rank 0 is singleplayer or demo, 1 multiplayer, 2 menu.online, 3 mods and 4 anything
        // else, such as resetdemo. List.sort is stable, so equal ranks keep their inherited order.
        primary.sort(Comparator.comparingInt(bx->{String k=key(bx);return k.contains("singleplayer")||k.contains("playdemo")?0:k.contains("multiplayer")?1:k.equals("menu.online")?2:k.contains("mods")?3:4;}));
        // row is read for rowY and then incremented before formatting, so the button at row 0 is
        // labelled "01".
        int row=0;for(AbstractButton bx:primary)copy(bx,layout.left(),layout.rowY(row++),layout.column(),layout.buttonHeight(),String.format(Locale.ROOT,"%02d",row));
        // With a column of 200, options is 98 wide and quit starts at left+102, also 98 wide. With
        // 201, quit takes the odd pixel and is 99 wide.
        int half=(layout.column()-4)/2;if(options!=null)copy(options,layout.left(),layout.secondaryY(),half,layout.buttonHeight(),"");if(quit!=null)copy(quit,layout.left()+half+4,layout.secondaryY(),layout.column()-half-4,layout.buttonHeight(),"");
        int ux=layout.utilitiesX(),uy=layout.utilitiesY();if(language!=null)utility(language,Component.m_237113_("Aa"),ux,uy);if(accessibility!=null)utility(accessibility,Component.m_237113_("+"),ux+24,uy);
        int ex=f_96543_-108,ey=24;for(AbstractButton bx:other){if(key(bx).contains("copyright"))copy(bx,f_96543_-112,layout.footerY(),104,12,"");else{copy(bx,ex,ey,92,18,"");ey+=22;}}
        LogUtils.getLogger().info("[YANR] Ink title initialized {}x{}; {} inherited actions retained",f_96543_,f_96544_,originals.size());
    }

    /**
     * Buttons narrower than 90 swap in short translated labels for quit and options. The copy
     * takes the original's two state flags and the tooltip returned by m_278622_.
     */
    private void copy(AbstractButton original,int x,int y,int w,int h,String index){InkButton b=new InkButton(x,y,w,h,original.m_6035_(),pressed->original.m_5691_(),index);if(w<90&&key(original).equals("menu.quit"))b.display(Component.m_237115_("yanr.menu.quit_short").getString());if(w<90&&key(original).equals("menu.options"))b.display(Component.m_237115_("yanr.menu.options_short").getString());b.f_93623_=original.f_93623_;b.f_93624_=original.f_93624_;b.m_257544_(original.m_278622_());m_142416_(b);}
    /**
     * Utilities are always 20 by 20. The short label is shown, and a tooltip built from the
     * original's full label is set.
     */
    private void utility(AbstractButton original,Component shortLabel,int x,int y){InkButton b=new InkButton(x,y,20,20,original.m_6035_(),pressed->original.m_5691_(),"").display(shortLabel.getString());b.f_93623_=original.f_93623_;b.m_257544_(Tooltip.m_257550_(original.m_6035_()));m_142416_(b);}

    /**
     * Draws nothing before layout exists. t is in seconds since m_7856_, and drift swings ±1.25
     * over about 78.5 seconds; with MENU_MOTION off, drift and the frame value are zero. The fade
     * covers 32 strips whose alpha falls from 0x70 toward zero, so strip 16 has 0x38.
     */
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){if(layout==null)return;double t=(System.nanoTime()-opened)/1_000_000_000.0;double drift=ComfortConfig.MENU_MOTION.get()?Math.sin(t*0.08)*1.25:0.0;BrandArt.title(g,f_96543_,f_96544_,drift,ComfortConfig.MENU_MOTION.get()?(float)(t*20.0):0f);int extent=Math.min((int)(f_96543_*0.58),layout.left()+layout.column()+48);for(int i=0;i<32;i++){int x=i*extent/32,nx=(i+1)*extent/32,alpha=(int)(0x70*(1f-i/32f));g.m_280509_(x,0,nx,f_96544_,alpha<<24);}BrandArt.logo(g,layout.left()-3,layout.logoY(),layout.column()+6,layout.logoHeight()+2);AnalogAtmosphere.tape(g,f_96543_,f_96544_,(long)(t*20.0),0.42f);for(var widget:f_169369_)widget.m_88315_(g,mx,my,partial);g.m_280056_(f_96547_,"v"+VERSION+" · 1.20.1",layout.left(),layout.footerY(),0xFFAF9D97,false);}
    /**
     * Children are tried in order, and the first that accepts the click takes focus; button 0 also
     * calls m_7897_(true). If none accepts, false is returned.
     */
    @Override public boolean m_6375_(double mx,double my,int button){for(GuiEventListener child:m_6702_())if(child.m_6375_(mx,my,button)){m_7522_(child);if(button==0)m_7897_(true);return true;}return false;}
    @Override public Component m_142562_(){return Component.m_237115_("yanr.menu.narration");}
    @Override public boolean m_7933_(int key,int scan,int modifiers){return super.m_7933_(key,scan,modifiers);}
}
