// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    public static void setServer(Server server) {
        // Each new stub Server replaces the last here; Bukkit's own setServer throws once a server
        // is set.
        Bukkit.server = server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    public static OfflinePlayer[] getOfflinePlayers() {
        return server.getOfflinePlayers();
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
