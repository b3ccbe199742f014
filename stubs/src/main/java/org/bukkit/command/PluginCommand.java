// Stand-in for Paper's PluginCommand: a command from plugin.yml, run by its executor and completed by its completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(final JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(final CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(final TabCompleter completer) {
        this.completer = completer;
    }

    /**
     * Skips the permission check and, unlike Paper, has no fallback to the plugin when nothing is
     * set.
     */
    public boolean execute(final CommandSender sender, final String label, final String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
