// Stand-in for the host's CommandSourceStack: who runs a command, where, with which permission level, and where output goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * Both messages are fixed English here; Minecraft uses the translatable keys
     * permissions.requires.player and permissions.requires.entity.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity,
                                 boolean silent) {
        this.source = source == null ? CommandSource.NULL : source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSource(CommandSource newSource) {
        return new CommandSourceStack(newSource, worldPosition, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withEntity(Entity newEntity) {
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, newEntity, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(source, pos, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel newLevel) {
        return new CommandSourceStack(source, worldPosition, newLevel, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, worldPosition, this.level, level, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withMaximumPermission(int level) {
        return level <= permissionLevel ? this : withPermission(level);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public CommandSource getSource() { return source; }

    public Component getDisplayName() { return displayName; }

    public String getTextName() { return textName; }

    public int getPermissionLevel() { return permissionLevel; }

    @Override
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Vec3 getPosition() { return worldPosition; }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public MinecraftServer getServer() { return server; }

    public boolean isSilent() { return silent; }

    /** Sends the message to the source if it takes success output. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; Minecraft, when it is true and the source informs admins,
        // also broadcasts the message to operators.
        if (!silent && source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }

    public void sendSystemMessage(Component message) {
        // Minecraft sends this to the player, if there is one, or else to the source, without
        // checking silent or acceptsSuccess as this stub does.
        if (!silent && source.acceptsSuccess()) source.sendSystemMessage(message);
    }

    public void sendFailure(Component message) {
        // Sent as given; Minecraft wraps the failure message in red before sending it.
        if (!silent && source.acceptsFailure()) source.sendSystemMessage(message);
    }

    // SRG names
    public ServerPlayer m_81375_() throws CommandSyntaxException { return getPlayerOrException(); }

    public ServerPlayer m_230896_() { return getPlayer(); }

    public Entity m_81373_() { return getEntity(); }

    public Entity m_81374_() throws CommandSyntaxException { return getEntityOrException(); }

    public MinecraftServer m_81377_() { return getServer(); }

    public ServerLevel m_81372_() { return getLevel(); }

    public Vec3 m_81371_() { return getPosition(); }

    public String m_81368_() { return getTextName(); }

    public Component m_81357_() { return getDisplayName(); }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) { sendSuccess(message, allowLogging); }

    public void m_81352_(Component message) { sendFailure(message); }

    public void m_243053_(Component message) { sendSystemMessage(message); }

    public CommandSourceStack m_81325_(int level) { return withPermission(level); }

    public CommandSourceStack m_81324_() { return withSuppressedOutput(); }

    public CommandSourceStack m_81329_(Entity newEntity) { return withEntity(newEntity); }

    public boolean m_230897_() { return isPlayer(); }
}
