/*
 * Routes /koenigreich arguments to the kingdom and player-data managers. "chat" relays a message
 * to online members of the sender's kingdom, "create" builds a kingdom from the remaining words,
 * and every other form reads args[0] as a kingdom id and args[1] as the action. Actions that
 * change membership or the king go through KingdomManager methods, which save and refresh the
 * target's display name; setspawn is the only action that calls save directly here. Player names
 * resolve through findPlayer, which tries online players first and then known offline players.
 */
package me.zalvitro;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /koenigreich. "chat" is open to any player who is not eliminated and is in a kingdom,
 * while every other subcommand needs zalvitro.admin. Every path returns true, so Bukkit
 * never prints the plugin.yml usage text.
 */
public class KingdomCommand implements CommandExecutor {

    private final ZalviTroPlugin plugin;

    public KingdomCommand(ZalviTroPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments only the help is shown, so args[0] is read below only after this
        // check.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("chat")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cNur Spieler können den Königreich-Chat nutzen.");
                return true;
            }

            // Checked before the kingdom lookup, so an eliminated player gets this message rather
            // than the no-kingdom one.
            if (plugin.getPlayerDataManager().isEliminated(player.getUniqueId())) {
                player.sendMessage("§cDu bist ausgeschieden und kannst nicht mehr schreiben.");
                return true;
            }

            Kingdom kingdom = plugin.getKingdomManager().getKingdomByPlayer(player.getUniqueId());
            if (kingdom == null) {
                player.sendMessage("§cDu bist in keinem Königreich.");
                return true;
            }

            if (args.length < 2) {
                player.sendMessage("§cBenutzung: /koenigreich chat <nachricht>");
                return true;
            }

            // The words after "chat" are joined with single spaces, e.g. "chat hallo alle" sends
            // "hallo alle".
            StringBuilder msg = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                if (i > 1) msg.append(" ");
                msg.append(args[i]);
            }

            String formatted = "§8[§bKönigreich-Chat§8] " + kingdom.getDisplayName() + " §f" + player.getName() + "§7: §f" + msg;

            // Recipients are found by looking up each online player's kingdom and matching ids
            // case-insensitively. The sender therefore receives their own message, and players
            // outside any kingdom are skipped.
            for (Player online : Bukkit.getOnlinePlayers()) {
                Kingdom targetKingdom = plugin.getKingdomManager().getKingdomByPlayer(online.getUniqueId());
                if (targetKingdom == null) continue;
                if (targetKingdom.getId().equalsIgnoreCase(kingdom.getId())) {
                    online.sendMessage(formatted);
                }
            }

            return true;
        }

        // Every subcommand other than chat reaches this check, including unknown ones, so players
        // without the permission see this message instead of the help.
        if (!sender.hasPermission("zalvitro.admin")) {
            sender.sendMessage("§cDafür hast du keine Rechte.");
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            if (args.length < 2) {
                sender.sendMessage("§cBenutzung: /koenigreich create <name>");
                return true;
            }

            // The whole remainder is the name, so "create Rotes Reich" passes "Rotes Reich".
            // createKingdom returns null when the name strips to an empty id or the id already
            // exists.
            StringBuilder rawName = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                if (i > 1) rawName.append(" ");
                rawName.append(args[i]);
            }

            Kingdom kingdom = plugin.getKingdomManager().createKingdom(rawName.toString());
            if (kingdom == null) {
                sender.sendMessage("§cKönigreich konnte nicht erstellt werden.");
                return true;
            }

            sender.sendMessage("§aKönigreich erstellt: " + kingdom.getDisplayName());
            return true;
        }

        // From here on the form is "<kingdom> <action> ...", so a single word other than create
        // shows the help rather than a not-found message.
        if (args.length < 2) {
            sendHelp(sender);
            return true;
        }

        // The lookup matches the id case-insensitively, not the coloured display name.
        Kingdom kingdom = plugin.getKingdomManager().getKingdom(args[0]);
        if (kingdom == null) {
            sender.sendMessage("§cKönigreich nicht gefunden.");
            return true;
        }

        String sub = args[1].toLowerCase();

        if (sub.equals("setspawn")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cNur Spieler können den Spawn setzen.");
                return true;
            }

            // The spawn is the admin's current position, including yaw and pitch. save is called
            // here because this path uses no KingdomManager method that saves.
            kingdom.setSpawn(player.getLocation());
            plugin.getKingdomManager().save();
            sender.sendMessage("§aSpawn für " + kingdom.getDisplayName() + " gesetzt.");
            return true;
        }

        if (sub.equals("setking")) {
            // Exactly three arguments are required, so extra words after the player name give the
            // usage text.
            if (args.length != 3) {
                sender.sendMessage("§cBenutzung: /koenigreich <name> setking <spieler>");
                return true;
            }

            OfflinePlayer target = findPlayer(args[2]);
            if (target == null) {
                sender.sendMessage("§cSpieler nicht gefunden.");
                return true;
            }

            // setKing also moves the player out of any other kingdom and sets their lives to 5.
            plugin.getKingdomManager().setKing(kingdom, target.getUniqueId());
            sender.sendMessage("§a" + plugin.getKingdomManager().getOfflineName(target.getUniqueId()) + " ist jetzt König von " + kingdom.getDisplayName());
            return true;
        }

        if (sub.equals("add")) {
            if (args.length != 3) {
                sender.sendMessage("§cBenutzung: /koenigreich <name> add <spieler>");
                return true;
            }

            OfflinePlayer target = findPlayer(args[2]);
            if (target == null) {
                sender.sendMessage("§cSpieler nicht gefunden.");
                return true;
            }

            // Called before getLives so the lookups below have an entry for this player, including
            // one who is offline.
            plugin.getPlayerDataManager().ensurePlayerExists(target.getUniqueId());

            // Players with 0 lives or fewer are refused, so an eliminated player cannot be put
            // back into a kingdom through add.
            if (plugin.getPlayerDataManager().getLives(target.getUniqueId()) <= 0) {
                sender.sendMessage("§cDieser Spieler ist ausgeschieden.");
                return true;
            }

            plugin.getKingdomManager().addMember(kingdom, target.getUniqueId());

            // Members other than the king are capped at 3 lives. For example, a player who has 5
            // lives from being king elsewhere drops to 3 when added here. The check runs after
            // addMember, which does not change this kingdom's king.
            if (!target.getUniqueId().equals(kingdom.getKing()) && plugin.getPlayerDataManager().getLives(target.getUniqueId()) > 3) {
                plugin.getPlayerDataManager().setLives(target.getUniqueId(), 3);
            }

            sender.sendMessage("§aSpieler hinzugefügt.");
            return true;
        }

        if (sub.equals("remove")) {
            if (args.length != 3) {
                sender.sendMessage("§cBenutzung: /koenigreich <name> remove <spieler>");
                return true;
            }

            OfflinePlayer target = findPlayer(args[2]);
            if (target == null) {
                sender.sendMessage("§cSpieler nicht gefunden.");
                return true;
            }

            // Only the named kingdom is changed. If the player belongs to a different kingdom,
            // that membership stays, and the success message is still sent.
            plugin.getKingdomManager().removeMember(kingdom, target.getUniqueId());
            sender.sendMessage("§aSpieler entfernt.");
            return true;
        }

        // The kingdom lookup above runs first, so list must follow an existing kingdom id, as in
        // "/koenigreich <id> list". Names are shown in the manager's list order.
        if (sub.equals("list")) {
            List<String> names = new ArrayList<>();
            for (Kingdom k : plugin.getKingdomManager().getKingdoms()) {
                names.add(k.getDisplayName());
            }
            sender.sendMessage("§6Königreiche: §f" + String.join("§7, §f", names));
            return true;
        }

        // Unknown actions on an existing kingdom fall through to the help.
        sendHelp(sender);
        return true;
    }

    /**
     * Tries the exact online name first, then scans every known offline player case-insensitively
     * and skips entries with no recorded name. The first match wins, and the method returns null
     * when nothing matches.
     */
    private OfflinePlayer findPlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;

        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            if (player.getName() == null) continue;
            if (player.getName().equalsIgnoreCase(name)) return player;
        }

        return null;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6ZalviTro Befehle:");
        sender.sendMessage("§e/koenigreich create <name>");
        sender.sendMessage("§e/koenigreich <name> setspawn");
        sender.sendMessage("§e/koenigreich <name> setking <spieler>");
        sender.sendMessage("§e/koenigreich <name> add <spieler>");
        sender.sendMessage("§e/koenigreich <name> remove <spieler>");
        sender.sendMessage("§e/koenigreich chat <nachricht>");
    }
}
