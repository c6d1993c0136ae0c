/*
 * Loot modifier that keeps the existing drops and sometimes appends one tape item tagged with a
 * record number. CODEC builds the modifier from its conditions alone, and codec() returns it so
 * the modifier can be serialized.
 */
package dev.zenlalor.uprising.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public final class LoreLootModifier extends LootModifier {
    public static final Codec<LoreLootModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, LoreLootModifier::new));
    public LoreLootModifier(LootItemCondition[] conditions) { super(conditions); }
    @Override protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // A uniform float in [0, 1) below 0.65 means a 65% chance on each loot roll.
        if (context.m_230907_().m_188501_() < 0.65F) {
            ItemStack tape = new ItemStack(Content.TAPE.get());
            // Record is stored as an integer from 0 to 11, since the bound 12 is exclusive.
            tape.m_41784_().m_128405_("Record", context.m_230907_().m_188503_(12));
            loot.add(tape);
        }
        return loot;
    }
    @Override public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
