// Stand-in for the host's PlayerSleepInBedEvent: a player tries to sleep in a bed.
package net.minecraftforge.event.entity.player;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent extends PlayerEvent {
    private final Optional<BlockPos> pos;
    /** Why sleeping is refused, or null to let the game decide. */
    @Nullable private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
        this.pos = pos;
    }

    @Nullable public BlockPos getPos() { return pos.orElse(null); }
    public Optional<BlockPos> getOptionalPos() { return pos; }
    @Nullable public Player.BedSleepingProblem getResultStatus() { return result; }
    public void setResult(@Nullable Player.BedSleepingProblem problem) { result = problem; }
}
