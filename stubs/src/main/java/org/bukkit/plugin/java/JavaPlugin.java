// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;

    /** Called by the server before onEnable. */
    public void init(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Null when plugin.yml declares no such command. */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return new File(server.getFolder(), "plugins/" + name);
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }
}
