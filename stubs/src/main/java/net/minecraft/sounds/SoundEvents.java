// Stand-in for the host's SoundEvents: the vanilla sound events the mod plays (registered on load).
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    private static SoundEvent register(String id) {
        ResourceLocation loc = new ResourceLocation(id);
        SoundEvent existing = BuiltInRegistries.SOUND_EVENT.get(loc);
        return existing != null ? existing : Registry.register(BuiltInRegistries.SOUND_EVENT, loc, SoundEvent.createVariableRangeEvent(loc));
    }

    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final SoundEvent CHEST_CLOSE = register("block.chest.close");
    public static final SoundEvent CHEST_OPEN = register("block.chest.open");
    public static final SoundEvent CREEPER_PRIMED = register("entity.creeper.primed");
    public static final SoundEvent GLASS_PLACE = register("block.glass.place");
    public static final SoundEvent PLAYER_HURT = register("entity.player.hurt");
    public static final SoundEvent WOODEN_DOOR_CLOSE = register("block.wooden_door.close");
    public static final SoundEvent WOODEN_DOOR_OPEN = register("block.wooden_door.open");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent ZOMBIE_ATTACK_WOODEN_DOOR = register("entity.zombie.attack_wooden_door");

    // SRG names. Ids marked "?" are read from how the mod uses them, not known for sure.
    public static final SoundEvent f_11713_ = BOOK_PAGE_TURN;
    public static final SoundEvent f_12019_ = ITEM_PICKUP;
    public static final SoundEvent f_12626_ = ZOMBIE_ATTACK_WOODEN_DOOR;            // ? a knock on a door
    public static final SoundEvent f_11794_ = register("block.chest.locked");          // ? entering / leaving a house
    public static final SoundEvent f_12342_ = register("entity.sheep.death");          // ? sheep trap bursting
    public static final SoundEvent f_12388_ = register("entity.slime.squish");         // ? wet burst
    public static final SoundEvent f_12389_ = register("entity.slime.squish_small");   // ? a mimic revealing itself
    public static final SoundEvent f_12591_ = register("block.wood.step");             // ? bed creak
    public static final SoundEvent f_12628_ = register("entity.zombie.break_wooden_door"); // ? faint creak
    public static final SoundEvent f_144112_ = register("block.deepslate.step");       // ? footsteps
    public static final SoundEvent f_215762_ = register("entity.warden.attack_impact"); // ? attack cue
    public static final SoundEvent f_215774_ = register("entity.warden.sniff");        // ? sniff
    public static final SoundEvent f_215778_ = register("entity.warden.tendril_clicks"); // ? whip
}
