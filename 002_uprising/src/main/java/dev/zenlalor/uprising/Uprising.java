/*
 * Mod entry point: constructing it registers the configs, content registries, sound events,
 * network channels and game event handlers the mod uses. Config specs are registered first.
 * Content and item registries are then attached to the mod event bus. Each sound name is then
 * queued through sound(), which adds a deferred entry and records it in SOUNDS at the same time.
 * Only after all names are queued is SOUND_EVENTS attached to the bus, followed by network setup
 * and the game-wide event classes.
 */
package dev.zenlalor.uprising;

import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.GlitchConfig;
import dev.zenlalor.uprising.content.HabitConfig;
import dev.zenlalor.uprising.content.HellContent;
import dev.zenlalor.uprising.content.LoreLootRegistry;
import dev.zenlalor.uprising.content.MultiplayerConfig;
import dev.zenlalor.uprising.content.PaintConfig;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.encounter.EncounterConfig;
import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.god.thread.ThreadConfig;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.ThreadNetwork;
import dev.zenlalor.uprising.system.UprisingCommands;
import dev.zenlalor.uprising.system.UprisingEvents;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(Uprising.MOD_ID)
public final class Uprising {
    public static final String MOD_ID = "uprising";

    /**
     * Deferred registers only queue suppliers; nothing is created until each is attached to the
     * mod bus in the constructor and the registry event fires.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MOD_ID);

    /**
     * Queued on ITEMS as soon as the class loads, which is before the constructor attaches ITEMS
     * to the bus.
     */
    public static final RegistryObject<Item> COMPUTER = ITEMS.register("computer",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * Keyed by the same name passed to sound(), which is also the registry path, including any
     * prefix added at the call site, e.g. thread_snap or tape_hum_3. LinkedHashMap keeps insertion
     * order, so iteration follows the order of the sound() calls below.
     */
    public static final Map<String, RegistryObject<SoundEvent>> SOUNDS = new LinkedHashMap<>();

    /**
     * Namespaces a path under MOD_ID, e.g. id("tape") gives uprising:tape; sound() uses it so each
     * event's id matches its registry name.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    private static void sound(String name) {
        // The registration and the map insert happen together, so a name missing from SOUNDS was
        // never queued for registration either.
        SOUNDS.put(name, SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id(name))));
    }

    public Uprising() {
        // The mod bus carries loading and registry events, and the registers below attach to it;
        // UprisingEvents and UprisingCommands go on the game-wide bus at the end instead.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // This is the only client config; the rest are server configs, which Forge loads per world
        // rather than once per game.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, RiftClientConfig.SPEC, "patch-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, HabitConfig.SPEC, "patch-memory.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, MultiplayerConfig.SPEC, "patch-multiplayer.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PaintConfig.SPEC, "patch-paint.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, GlitchConfig.SPEC, "patch-glitch.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ThreadConfig.SPEC, "patch-threadholder.toml");
        GodContent.init();
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, EncounterConfig.SPEC, "patch-encounters.toml");
        Content.init(bus);
        HellContent.init(bus);
        LoreLootRegistry.SERIALIZERS.register(bus);
        ITEMS.register(bus);
        for (String n : new String[] {
                "rift_epic_fault", "rift_epic_tendon", "rift_epic_rupture", "rift_epic_ascent", "rift_epic_land",
                "rift_epic_roar", "rift_epic_signal", "rift_epic_shatter", "rift_epic_fall", "rift_epic_flare",
                "rift_epic_release", "rift_epic_resolve", "rift_epic_charge", "rift_epic_whip",
                "rift_epic_impact_0", "rift_epic_impact_1", "rift_epic_impact_2", "rift_epic_impact_3",
                "rift_epic_reveal", "rift_epic_breath", "rift_epic_finale" }) sound(n);
        for (String n : new String[] {
                "rift_beat_kick", "rift_beat_snare", "rift_beat_hat", "rift_bass_pulse", "rift_bell_pulse",
                "rift_ground_tension", "rift_body_pull", "rift_emerge_crack", "rift_emerge_rise",
                "rift_emerge_settle", "rift_battle_drop", "rift_command", "rift_tentacle_break", "rift_collapse",
                "rift_flesh_hit", "rift_debris", "rift_vein_flare", "rift_vanish", "rift_reward",
                "rift_continue", "rift_wind_0", "rift_wind_1",
                "rift_wind_2", "rift_wind_3", "rift_swing_0", "rift_swing_1", "rift_swing_2", "rift_swing_3",
                "rift_impact_0", "rift_impact_1", "rift_impact_2", "rift_impact_3", "rift_ascension",
                "rift_battle", "rift_pressure", "rift_credits", "rift_rupture", "ritual_finale",
                "choir_arrival", "choir_pressure", "redactor_drag", "redactor_cut", "voice_choir", "voice_redactor",
                "voice_spindle", "single_step", "hunter_step", "breath_close", "knock_wall", "knock_ceiling",
                "shadow_rustle", "wet_drag", "room_tone", "name_noise", "static_burst", "tape", "pursuit_impact",
                "pursuit_breath", "pursuit_scream", "wall_fracture", "door_slam_far", "heart_irregular",
                "whisper", "underfloor", "glass_stress", "running_hall", "home_latch", "watcher_retreat",
                "menu_tension", "buried_bell", "funeral_choir", "borrowed_step", "borrowed_exhale", "voice_bell" })
            sound(n);
        for (String n : new String[] { "paint_watch", "paint_chase_start", "paint_chase_theme" }) sound(n);
        for (String n : new String[] {
                "god_awakening", "god_seals", "god_pursuit", "god_battle", "god_telegraph",
                "god_impact", "god_exposed", "god_defeat" }) sound(n);
        // This loop yields twenty names, tape_hum_0 to tape_hum_9 and tape_sting_0 to
        // tape_sting_9, queued in interleaved order.
        for (int i = 0; i < 10; i++) { sound("tape_hum_" + i); sound("tape_sting_" + i); }
        sound("dream_descent");
        sound("dream_recollection");
        sound("arg_approach");
        sound("arg_chase");
        sound("sewn_click");
        // The prefix is applied here, so the registry name and the SOUNDS key are thread_snap,
        // thread_dodge and so on, not the bare words.
        for (String name : new String[] { "snap", "dodge", "parry", "slam", "gaze", "windup", "counter", "phase", "victory", "roar" })
            sound("thread_" + name);
        for (String n : new String[] {
                "remembered_eye", "remembered_roar", "remembered_run" }) sound(n);
        // This is attached only after the last sound() call, so every name above is already queued
        // when the registry event fires.
        SOUND_EVENTS.register(bus);
        ModNetwork.init();
        ThreadNetwork.init();
        // Passing classes rather than instances means only their static @SubscribeEvent methods
        // are registered.
        MinecraftForge.EVENT_BUS.register(UprisingEvents.class);
        MinecraftForge.EVENT_BUS.register(UprisingCommands.class);
    }
}
