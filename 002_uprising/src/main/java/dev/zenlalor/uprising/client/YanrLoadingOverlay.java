/*
 * Wraps another LoadingOverlay and renders it first, then restores the projection, model-view and
 * shader colour. Only while mc.m_91265_() still returns this instance does it paint a branded
 * screen on top: background art, logo, title, progress bar, percentage, mark and hint. Progress
 * comes from the ReloadInstance passed in, and m_7859_ is answered by the delegate.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.zenlalor.uprising.presentation.LoadingLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ReloadInstance;

import org.joml.Matrix4f;

/** Delegating reload overlay: the vanilla overlay still runs underneath,
 *  then the branded loading screen is drawn over it. */
public final class YanrLoadingOverlay extends LoadingOverlay {
    private final Minecraft mc;
    private final LoadingOverlay delegate;
    private final ReloadInstance actual;
    /**
     * The superclass receives an empty callback and false.
     */
    public YanrLoadingOverlay(Minecraft mc,LoadingOverlay delegate,ReloadInstance actual){super(mc,actual,ignored->{},false);this.mc=mc;this.delegate=delegate;this.actual=actual;}
    @Override public boolean m_7859_(){return delegate.m_7859_();}
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){
        // Restore the projection and shader state the delegate may change.
        Matrix4f projection=new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting=RenderSystem.getVertexSorting();
        // The finally block restores the saved projection and sorting even if the delegate throws.
        // It also reapplies the model-view matrix and resets the shader colour to opaque white, so
        // the branded drawing starts from a known state.
        g.m_280262_();try{delegate.m_88315_(g,mx,my,partial);g.m_280262_();}finally{RenderSystem.setProjectionMatrix(projection,sorting);RenderSystem.applyModelViewMatrix();RenderSystem.setShaderColor(1,1,1,1);}
        // Once another overlay replaces this one, only the delegate is drawn.
        if(mc.m_91265_()!=this)return;int w=mc.m_91268_().m_85445_(),h=mc.m_91268_().m_85446_();
        BrandArt.cover(g,BrandArt.LOAD,w,h,0.0);g.m_280509_(0,0,w,h,0x99000000);LoadingLayout layout=LoadingLayout.of(w,h);
        int logoW=layout.logoWidth(),logoH=layout.logoHeight(),top=layout.logoY();BrandArt.logo(g,(w-logoW)/2,top,logoW,logoH);
        // Progress is clamped to 0..1. The fill is inset 2 pixels and spans (barW-4)*progress, so
        // barW 200 at 0.5 gives a 98-pixel fill.
        int barW=layout.barWidth(),x=(w-barW)/2,y=layout.barY();float progress=Math.max(0,Math.min(1,actual.m_7750_()));
        g.m_280653_(mc.f_91062_,Component.m_237115_("yanr.loading.title"),w/2,y-17,0xFFE1CAC7);g.m_280509_(x,y,x+barW,y+8,0xFF191216);g.m_280509_(x,y,x+barW,y+1,0xFF6C2937);g.m_280509_(x,y+7,x+barW,y+8,0xFF6C2937);g.m_280509_(x+2,y+2,x+2+(int)((barW-4)*progress),y+6,0xFFB72240);
        // The percentage is rounded, so a progress of 0.456 displays as 46.
        g.m_280653_(mc.f_91062_,Component.m_237110_("yanr.loading.progress",Math.round(progress*100)),w/2,y+17,0xFFC4A4A6);
        BrandArt.image(g,BrandArt.MARK,w/2-7,layout.markY(),14,14,128,128);
        g.m_280653_(mc.f_91062_,Component.m_237115_("yanr.loading.hint"),w/2,layout.hintY(),0xFF938B86);
        g.m_280262_();
    }
}
