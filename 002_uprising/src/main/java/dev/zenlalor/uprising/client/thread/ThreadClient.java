/*
 * Keeps the client's copy of one boss fight and acts on it each tick. ThreadNetwork packets feed
 * plan, state and result in here. The tick handler counts how long since the last state update,
 * turns dodge and parry key presses into ThreadActionPacket messages, drives ThreadMusic and opens
 * the result screen after a delay. boss() looks up the fight's entity only while a state is held
 * and the level's dimension still matches the one seen with that state, and active() depends on
 * it, so most checks here follow that lookup.
 */
package dev.zenlalor.uprising.client.thread;

import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.network.ThreadActionPacket;
import dev.zenlalor.uprising.network.ThreadCodexPacket;
import dev.zenlalor.uprising.network.ThreadNetwork;
import dev.zenlalor.uprising.network.ThreadPlanPacket;
import dev.zenlalor.uprising.network.ThreadResultPacket;
import dev.zenlalor.uprising.network.ThreadStatePacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "uprising")
public final class ThreadClient {
    /**
     * Default keys are R for dodge and G for parry; the nested Keys class registers both on the
     * mod event bus.
     */
    public static final KeyMapping DODGE = new KeyMapping("key.patch.thread_dodge", GLFW.GLFW_KEY_R, "key.categories.patch");
    public static final KeyMapping PARRY = new KeyMapping("key.patch.thread_parry", GLFW.GLFW_KEY_G, "key.categories.patch");
    private static ThreadPlanPacket plan;
    private static ThreadStatePacket state;
    private static ThreadResultPacket result;
    /**
     * Level time seen when the last state arrived; attackTime measures elapsed ticks from it.
     */
    private static long received;
    /**
     * Client ticks since the last state update; state() resets it and tick() clears the fight once
     * it passes 80.
     */
    private static int stale;
    private static int resultDelay;
    private static int flash;
    private static int flashColor;
    private static ResourceKey<Level> dimension;

    private ThreadClient() {
    }

    public static void plan(ThreadPlanPacket value) {
        plan = value;
    }

    public static void codex(ThreadCodexPacket catalogue) {
        Minecraft.m_91087_().m_91152_(new ThreadCodexScreen(catalogue));
    }

    /**
     * Only one flash per update, checked in order parries, dodges, hits. If parries go from 2 to 3
     * and hits from 4 to 5 together, the flash is 12 ticks of 0xD4F1D8. The first update after a
     * clear never flashes, because there is no earlier state to compare.
     */
    public static void state(ThreadStatePacket value) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null)
            return;
        // Flash the HUD when a counter went up since the last update
        if (state != null && value.parries() > state.parries()) {
            flash = 12;
            flashColor = 0xD4F1D8;
        } else if (state != null && value.dodges() > state.dodges()) {
            flash = 8;
            flashColor = 0xB6DDE8;
        } else if (state != null && value.hits() > state.hits()) {
            flash = 10;
            flashColor = 0xA52B3B;
        }
        state = value;
        received = minecraft.f_91073_.m_46467_();
        dimension = minecraft.f_91073_.m_46472_();
        stale = 0;
    }

    /**
     * Clearing plan and state makes active() false at once, while the result screen waits 48
     * ticks.
     */
    public static void result(ThreadResultPacket value) {
        result = value;
        resultDelay = 48;
        plan = null;
        state = null;
        ThreadMusic.finish();
    }

    /**
     * Returns null if the dimension changed since the last state, if the id resolves to nothing or
     * to a non-WorldGodEntity, or if the god is an omen.
     */
    public static WorldGodEntity boss() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (state == null || minecraft.f_91073_ == null || minecraft.f_91073_.m_46472_() != dimension)
            return null;
        return minecraft.f_91073_.m_6815_(state.boss()) instanceof WorldGodEntity god && !god.omen ? god : null;
    }

    public static ThreadStatePacket state() {
        return state;
    }

    public static ThreadPlanPacket plan() {
        return plan;
    }

    public static int flash() {
        return flash;
    }

    public static int flashColor() {
        return flashColor;
    }

    public static boolean active() {
        return boss() != null;
    }

    /**
     * Example: attackTick 100, received 500, level time 503, partial 0.5 gives 103.5; a ten-tick
     * gap is capped to 6 and gives 106.5; a negative gap counts as 0.
     */
    public static double attackTime(float partial) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Extrapolate from the last server tick, by at most six ticks
        return state == null || minecraft.f_91073_ == null
                ? 0
                : state.attackTick() + Math.max(0L, Math.min(6L, minecraft.f_91073_.m_46467_() - received)) + partial;
    }

    /**
     * Leaves result alone, so a pending result screen survives; tick() and logout() clear result
     * themselves when it should go too.
     */
    public static void clear() {
        state = null;
        plan = null;
        dimension = null;
        flash = 0;
        stale = 0;
        ThreadMusic.stop();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            clear();
            result = null;
            return;
        }
        // When m_91104_ is true nothing below runs, so flash, staleness, queued key presses and
        // the result delay all wait.
        if (minecraft.m_91104_())
            return;
        if (flash > 0)
            flash--;
        // Drop the fight state when the server stops sending updates
        if (state != null && ++stale > 80)
            clear();
        // Drains every queued press; presses made while no fight is active or a screen is open are
        // used up and dropped. Each axis is the difference of two keys, so it is -1, 0 or 1, and 0
        // when both or neither are held.
        while (DODGE.m_90859_()) {
            if (active() && minecraft.f_91080_ == null) {
                float direction = (minecraft.f_91066_.f_92085_.m_90857_() ? 1 : 0)
                        - (minecraft.f_91066_.f_92087_.m_90857_() ? 1 : 0);
                float side = (minecraft.f_91066_.f_92086_.m_90857_() ? 1 : 0)
                        - (minecraft.f_91066_.f_92088_.m_90857_() ? 1 : 0);
                ThreadNetwork.CHANNEL.sendToServer(new ThreadActionPacket(0, direction, side));
            }
        }
        while (PARRY.m_90859_())
            if (active() && minecraft.f_91080_ == null)
                ThreadNetwork.CHANNEL.sendToServer(new ThreadActionPacket(1, 0.0F, 0.0F));
        // Gets null when no fight is active.
        ThreadMusic.tick(boss());
        // resultDelay keeps counting down while the screen is blocked, so the screen opens on the
        // first tick after the delay when no screen is open and m_6084_ is true.
        if (result != null && --resultDelay <= 0 && minecraft.f_91080_ == null
                && minecraft.f_91074_.m_6084_()) {
            ThreadResultPacket completed = result;
            result = null;
            minecraft.m_91152_(new ThreadResultScreen(completed));
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        result = null;
    }

    @SubscribeEvent
    public static void music(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Silence vanilla music during a fight
        if (active() && sound != null && sound.m_8070_() == SoundSource.MUSIC
                && sound.m_7904_().m_135827_().equals("minecraft"))
            event.setSound(null);
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (event.getItemStack().m_150930_(GodContent.TROPHY.get()))
            event.getToolTip().add(Component.m_237115_("thread.trophy.hint").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Key mappings must be registered on the mod bus, unlike the game-bus handlers above.
     */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "uprising", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(DODGE);
            event.register(PARRY);
        }
    }
}
