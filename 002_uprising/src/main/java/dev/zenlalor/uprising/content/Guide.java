/*
 * Gives each player a guide book once, either automatically shortly after joining or on request
 * through the patch_guide command, and defines the book item itself. The login handler queues the
 * player's UUID under their server in PENDING with a DELAY-tick countdown, and the server tick
 * handler counts it down and calls give. The logout and server-stop handlers drop entries so no
 * book goes to a player who has left and no countdowns are kept for a stopped server. A flag in
 * the player's saved scenes tag records the automatic hand-out so it happens once, while stacks
 * and item turn a text list into item stacks.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.client.GuideScreen;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "uprising")
public final class Guide {

    /** {@link UprisingSavedData.PlayerData#scenes} flag: have we handed out the guide once already. */
    public static final String FLAG = "patch_guide_given";

    /** Ticks to wait after join before giving the book, if the join config asks for it. */
    public static final int DELAY = 40;

    /**
     * Guide item. Using it opens GuideScreen on the client and plays a sound at the player on the
     * other side; its tooltip is a fixed gray line.
     */
    public static final class Book extends Item {

        public Book(final Properties properties) { super(properties); }

        /**
         * When level.f_46443_ is set, the screen is opened through DistExecutor, which runs the
         * supplier only on the CLIENT distribution and keeps the GuideScreen reference behind that
         * check. Otherwise the sound is played at the player's position. The same flag is passed
         * to m_19092_ with the held stack.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(final Level level,
                                                          final Player player,
                                                          final InteractionHand hand) {
            final ItemStack stack = player.m_21120_(hand);
            if (level.f_46443_) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GuideScreen.open());
            } else {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11713_,
                        SoundSource.PLAYERS, 0.8F, 1.0F);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(final ItemStack stack, @Nullable final Level level,
                            final List<Component> tooltip, final TooltipFlag flag) {
            // Adds one gray translated line, the same for every stack, level and flag.
            tooltip.add(Component.m_237115_("patch.guide.tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Players waiting for the book, per server, with the ticks left until it is handed out. */
    private static final Map<MinecraftServer, Map<UUID, Integer>> PENDING = new HashMap<>();

    private Guide() { }

    @SubscribeEvent
    public static void login(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Players who already have the flag, or a disabled GUIDE_ON_JOIN, are never queued. A
        // player queued again after relogging has the countdown reset to DELAY, because put
        // replaces the entry.
        if (!HellConfig.GUIDE_ON_JOIN.get() || given(player)) return;
        PENDING.computeIfAbsent(player.f_8924_, server -> new HashMap<>())
                .put(player.m_20148_(), DELAY);
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A player who leaves before the countdown ends gets nothing now and, with the flag still
        // unset, is queued again on the next login.
        final Map<UUID, Integer> pending = PENDING.get(player.f_8924_);
        if (pending != null) pending.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each entry loses exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        final Map<UUID, Integer> pending = PENDING.get(event.getServer());
        if (pending == null || pending.isEmpty()) return;

        final var it = pending.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<UUID, Integer> entry = it.next();
            // A fresh entry of 40 is decremented to 1 over 39 ticks and handed out on the 40th,
            // when left reaches 0.
            final int left = entry.getValue() - 1;
            if (left > 0) { entry.setValue(left); continue; }

            // The entry is removed through the iterator before give runs, so the map is not
            // changed behind the loop. A UUID with no online player is dropped without a book.
            it.remove();
            final ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player != null) give(player, false);
        }
    }

    @SubscribeEvent
    public static void stopped(final ServerStoppedEvent event) {
        // Dropping the whole per-server map keeps the static PENDING from holding the stopped
        // server and its countdowns.
        PENDING.remove(event.getServer());
    }

    @SubscribeEvent
    public static void commands(final RegisterCommandsEvent event) {
        // The command passes force=true, so it ignores the flag and never sets it. It returns 1
        // when a book was handed out and 0 when the player already carried one.
        event.getDispatcher().register(Commands.m_82127_("patch_guide")
                .executes(ctx -> give(ctx.getSource().m_81375_(), true) ? 1 : 0));
    }

    /** Whether this player has already been handed the guide at least once. */
    public static boolean given(final ServerPlayer player) {
        return scenes(player).m_128471_(FLAG);
    }

    /**
     * Hand over the book unless it was already given once (or the player asked for it explicitly).
     * A player who already carries a copy gets no second one.
     *
     * @return whether a book was actually given out.
     */
    public static boolean give(final ServerPlayer player, final boolean force) {
        if (!force && given(player)) return false;

        final Item guide = HellContent.GUIDE.get();
        boolean given = false;
        if (!has(player, guide)) {
            hand(player, new ItemStack(guide));
            given = true;
        }

        // Only the automatic path sets the flag, and it does so even when the player already had a
        // copy and got none. That player is therefore not queued again on a later join. The saved
        // data's m_77762_ is called after the change.
        if (!force) {
            scenes(player).m_128379_(FLAG, true);
            UprisingSavedData.get(player.f_8924_).m_77762_();
        }

        // The automatic hand-out says patch.guide.given. The command says patch.guide.again with a
        // new book and patch.guide.have when the player already carries one. An automatic call
        // that finds a copy stays silent.
        if (given) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11713_,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
            player.m_213846_(Component.m_237115_(force ? "patch.guide.again" : "patch.guide.given")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else if (force) {
            player.m_213846_(Component.m_237115_("patch.guide.have").m_130940_(ChatFormatting.GRAY));
        }
        return given;
    }

    /** Whether the player is carrying this item anywhere in their inventory. */
    static boolean has(final ServerPlayer player, final Item item) {
        final Inventory inventory = player.m_150109_();
        // Checks every slot index up to m_6643_ and stops at the first stack matching the item.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }

    private static void hand(final ServerPlayer player, final ItemStack stack) {
        // When m_36054_ returns false, the stack is passed to m_36176_ instead.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    private static CompoundTag scenes(final ServerPlayer player) {
        // The flag lives in the scenes tag of the player's saved record, looked up by UUID, which
        // is shared with other systems that keep state there.
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    /**
     * Parse a list like "minecraft:torch*16, minecraft:bread*8" into item stacks. Unknown items are
     * skipped silently.
     */
    public static List<ItemStack> stacks(final String spec) {
        final List<ItemStack> out = new ArrayList<>();
        // A null spec gives an empty list.
        if (spec == null) return out;
        // Splits on runs of commas and whitespace, so "minecraft:torch*16, minecraft:bread*8"
        // gives two tokens. An empty or blank spec yields a single empty token, which is skipped.
        for (final String token : spec.trim().split("[\\s,]+")) {
            if (token.isEmpty()) continue;
            final int star = token.indexOf('*');
            final String id = star < 0 ? token : token.substring(0, star);
            int count = 1;
            if (star >= 0) {
                // A count that does not parse, as in minecraft:torch*lots, keeps the default 1.
                try { count = Integer.parseInt(token.substring(star + 1)); } catch (final NumberFormatException ignored) { }
            }
            final Item item = item(id);
            if (item == null) continue;
            final ItemStack stack = new ItemStack(item);
            // The count is clamped to 1..999: *0 becomes 1, *5000 becomes 999, and no star means
            // 1.
            stack.m_41764_(Math.max(1, Math.min(999, count)));
            out.add(stack);
        }
        return out;
    }

    @Nullable
    public static Item item(final String id) {
        // The id is trimmed before parsing. A null key from m_135820_ makes the entry count as
        // unknown.
        final ResourceLocation key = ResourceLocation.m_135820_(id.trim());
        if (key == null) return null;
        final Item item = ForgeRegistries.ITEMS.getValue(key);
        // Both a missing registry entry and Items.f_41852_ are reported as null.
        return item == null || item == Items.f_41852_ ? null : item;
    }
}
