// Stand-in for the host's NetworkDirection: which way a packet travels.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_SERVER(LogicalSide.SERVER),
    PLAY_TO_CLIENT(LogicalSide.CLIENT),
    LOGIN_TO_SERVER(LogicalSide.SERVER),
    LOGIN_TO_CLIENT(LogicalSide.CLIENT);

    private final LogicalSide reception;

    NetworkDirection(LogicalSide reception) { this.reception = reception; }

    public LogicalSide getReceptionSide() { return reception; }

    public LogicalSide getOriginationSide() { return reception == LogicalSide.SERVER ? LogicalSide.CLIENT : LogicalSide.SERVER; }
}
