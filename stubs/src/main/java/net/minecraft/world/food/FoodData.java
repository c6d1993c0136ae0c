// Stand-in for the host's FoodData: a player's hunger, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public void eat(int food, float saturation) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturation * 2.0F, foodLevel);
    }
    public void m_38707_(int food, float saturation) { eat(food, saturation); }

    /** Exhaustion burns saturation then food; a full bar heals, an empty one starves (as the game). */
    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // The game also heals every 10 ticks on a full bar with saturation left, and obeys the
        // natural regeneration game rule; this stub keeps only the slow rule.
        if (foodLevel >= 18 && player.isHurt()) {
            if (++tickTimer >= 80) { player.heal(1.0F); addExhaustion(6.0F); tickTimer = 0; }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // Stops at 10 health on every difficulty; the game does so only on easy.
                if (player.getHealth() > 10.0F) player.hurt(player.damageSources().starve(), 1.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
    public void m_38710_(Player player) { tick(player); }

    public int getFoodLevel() { return foodLevel; }
    public int m_38702_() { return foodLevel; }
    public void setFoodLevel(int v) { foodLevel = v; }
    public void m_38705_(int v) { setFoodLevel(v); }
    public float getSaturationLevel() { return saturationLevel; }
    public float m_38722_() { return saturationLevel; }
    public void setSaturation(float v) { saturationLevel = v; }
    public void m_38717_(float v) { setSaturation(v); }
    public float getExhaustionLevel() { return exhaustionLevel; }
    public void setExhaustion(float v) { exhaustionLevel = v; }
    public void addExhaustion(float v) { exhaustionLevel = Math.min(exhaustionLevel + v, 40.0F); }
    public void m_38703_(float v) { addExhaustion(v); }
    public boolean needsFood() { return foodLevel < 20; }
    public boolean m_38721_() { return needsFood(); }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
