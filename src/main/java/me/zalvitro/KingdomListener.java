/*
 * Applies the kingdom and lives rules to player events. Join restores spectator or survival mode
 * from the elimination status and reapplies the kingdom name tag, and chat blocks eliminated
 * players. Respawn sends kingdom members without a bed to their kingdom spawn, and each death
 * costs one life. When the last life is lost, the player is removed from their kingdom at once and
 * switched to spectator a few ticks later.
 */
package me.zalvitro;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class KingdomListener implements Listener {

    private final ZalviTroPlugin plugin;

    public KingdomListener(ZalviTroPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Runs before isEliminated so a first-time player has a data entry before the check.
        plugin.getPlayerDataManager().ensurePlayerExists(player.getUniqueId());

        if (plugin.getPlayerDataManager().isEliminated(player.getUniqueId())) {
            player.setGameMode(GameMode.SPECTATOR);
        } else if (player.getGameMode() == GameMode.SPECTATOR) {
            player.setGameMode(GameMode.SURVIVAL);
        }

        plugin.getKingdomManager().updatePlayerFormatting(player);

        // Applies only on a player's very first join, and only if an admin added them to a kingdom
        // with a spawn beforehand. The teleport waits 20 ticks, one second at the normal tick
        // rate.
        if (!player.hasPlayedBefore()) {
            Kingdom kingdom = plugin.getKingdomManager().getKingdomByPlayer(player.getUniqueId());
            if (kingdom != null && kingdom.getSpawn() != null) {
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        player.teleport(kingdom.getSpawn());
                        player.sendMessage("§aDu wurdest zum Königreich-Spawn teleportiert.");
                    }
                }, 20L);
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        if (plugin.getPlayerDataManager().isEliminated(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage("§cDu bist ausgeschieden und kannst nicht mehr schreiben.");
            return;
        }

        // Players without a kingdom keep the server's default chat format. A member's display
        // name (%1$s) already carries the kingdom tag, set by updatePlayerFormatting.
        Kingdom kingdom = plugin.getKingdomManager().getKingdomByPlayer(player.getUniqueId());
        if (kingdom != null) {
            event.setFormat("%1$s§7: §f%2$s");
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        if (plugin.getPlayerDataManager().isEliminated(player.getUniqueId())) {
            // The game mode is switched one tick later instead of inside the respawn event itself.
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    player.setGameMode(GameMode.SPECTATOR);
                }
            }, 1L);
            return;
        }

        // A bed spawn takes precedence over the kingdom spawn.
        if (player.getBedSpawnLocation() != null) return;

        Kingdom kingdom = plugin.getKingdomManager().getKingdomByPlayer(player.getUniqueId());
        if (kingdom != null && kingdom.getSpawn() != null) {
            event.setRespawnLocation(kingdom.getSpawn());
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        Kingdom kingdom = plugin.getKingdomManager().getKingdomByPlayer(player.getUniqueId());
        // Lives are read before the decrement, so a player already at 0 or below loses nothing and
        // the elimination step below is not repeated.
        int lives = plugin.getPlayerDataManager().getLives(player.getUniqueId());
        if (lives <= 0) return;

        lives--;
        plugin.getPlayerDataManager().setLives(player.getUniqueId(), lives);

        if (lives > 0) {
            // maxLives is only shown to the player: 5 for the king, 3 otherwise, the same caps
            // that setKing and add set. For example, a member with 3 lives who dies sees 2 left
            // and a maximum of 3.
            int maxLives = 3;
            if (kingdom != null && kingdom.getKing() != null && kingdom.getKing().equals(player.getUniqueId())) {
                maxLives = 5;
            }

            player.sendMessage("§eDu bist gestorben. Du hast noch " + lives + " Leben übrig.");
            player.sendMessage("§7Maximale Leben für dich: " + maxLives);
            return;
        }

        // The kingdom removal happens immediately, while the switch to spectator waits two ticks.
        plugin.getKingdomManager().removePlayerFromAnyKingdom(player.getUniqueId());

        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                player.setGameMode(GameMode.SPECTATOR);
                player.sendMessage("§cDu hast keine Leben mehr und bist jetzt Zuschauer.");
            }
        }, 2L);
    }
}
