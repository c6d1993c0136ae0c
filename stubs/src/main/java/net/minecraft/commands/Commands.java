// Stand-in for the host's Commands: the server's command dispatcher, node builders, and running a command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.chat.Component;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** An empty dispatcher: the game's own commands are not part of the stand-in; mods add theirs through RegisterCommandsEvent. */
    public Commands() {}

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return argument(name, type);
    }

    /** Runs a line as typed in chat: a leading '/' is dropped. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(line, source), line);
    }

    /**
     * Runs a parsed command and returns its result, or 0 on failure. A syntax error is sent to the
     * source as the game shows it: the message, then the input up to the error ending in "<--[HERE]".
     */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandRuntimeException e) {
            source.sendFailure(e.getComponent());
            return 0;
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int j = Math.min(e.getInput().length(), e.getCursor());
                StringBuilder context = new StringBuilder();
                if (j > 10) context.append("...");
                context.append(e.getInput(), Math.max(0, j - 10), j);
                if (j < e.getInput().length()) context.append(e.getInput().substring(j));
                context.append("<--[HERE]");
                source.sendFailure(Component.literal(context.toString()));
            }
            return 0;
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    /** Parse errors the line would give, or null (validation before running, as in the game). */
    public static CommandSyntaxException getParseException(ParseResults<CommandSourceStack> parse) {
        if (!parse.getReader().canRead()) return null;
        if (parse.getExceptions().size() == 1) return parse.getExceptions().values().iterator().next();
        return parse.getContext().getRange().isEmpty()
                ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader())
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
    }

    public int m_230957_(CommandSourceStack source, String command) { return performPrefixedCommand(source, command); }

    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) { return performCommand(parse, command); }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** Whether the line parses to a runnable command for this source. */
    public boolean isRunnable(CommandSourceStack source, String line) {
        ParseResults<CommandSourceStack> parse = dispatcher.parse(new StringReader(line.startsWith("/") ? line.substring(1) : line), source);
        return getParseException(parse) == null && parse.getContext().getCommand() != null;
    }
}
