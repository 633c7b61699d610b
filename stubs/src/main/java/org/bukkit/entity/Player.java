// Stand-in for the Bukkit API, which no registry here serves: only what ZalviTro calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    private final Server server;
    private String displayName;
    private String playerListName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;
    private Location bedSpawnLocation;
    private boolean op;

    public Player(Server server, String name, Location location) {
        super(Server.offlineUuid(name), name);
        this.server = server;
        this.displayName = name;
        this.playerListName = name;
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name and grants any node exactly when the player is op, unlike
        // Bukkit, which checks each permission separately.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPlayedBefore() {
        return server.hasPlayedBefore(getName());
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Only stores the location and fires no teleport event, unlike Bukkit.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    public Location getBedSpawnLocation() {
        return bedSpawnLocation;
    }

    public void setBedSpawnLocation(Location bedSpawnLocation) {
        this.bedSpawnLocation = bedSpawnLocation;
    }
}
