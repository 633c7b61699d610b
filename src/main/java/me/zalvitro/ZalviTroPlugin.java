/*
 * Acts as the plugin's entry point. On enable it builds both managers, connects the command
 * executor and the listener to them, and prepares players who are already online. On disable it
 * saves both managers. Other classes reach the managers through the getters, and get() returns the
 * instance that was last enabled.
 */
package me.zalvitro;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ZalviTroPlugin extends JavaPlugin {

    private static ZalviTroPlugin instance;
    private KingdomManager kingdomManager;
    private PlayerDataManager playerDataManager;

    public static ZalviTroPlugin get() {
        return instance;
    }

    public KingdomManager getKingdomManager() {
        return kingdomManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    @Override
    public void onEnable() {
        instance = this;

        this.kingdomManager = new KingdomManager(this);
        this.playerDataManager = new PlayerDataManager(this);

        getCommand("koenigreich").setExecutor(new KingdomCommand(this));
        getServer().getPluginManager().registerEvents(new KingdomListener(this), this);

        // Players who are already connected when the plugin is enabled receive no join event, so
        // they get a data entry and their name tag here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            playerDataManager.ensurePlayerExists(player.getUniqueId());
            kingdomManager.updatePlayerFormatting(player);
        }

        getLogger().info("ZalviTro wurde aktiviert.");
    }

    @Override
    public void onDisable() {
        // Both managers write their files on shutdown, so state changed without a save still
        // reaches disk.
        kingdomManager.save();
        playerDataManager.save();
        getLogger().info("ZalviTro wurde deaktiviert.");
    }
}
