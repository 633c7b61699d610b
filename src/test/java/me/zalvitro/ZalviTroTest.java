/*
 * Starts the plug-in through a Server built on a temporary folder, feeds it console lines (joins,
 * commands, deaths, respawns, ticks) and checks what it printed or left in players.yml and
 * kingdoms.yml. Each call to run builds a fresh server over the same folder, so a second call in
 * one test acts as a restart that reads the files the first one wrote. The hook lets a test edit
 * or inspect those files at a chosen line, before that line is handled. Records in the files are
 * looked up by Server.offlineUuid of a player's name.
 */
package me.zalvitro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console, as a user would. */
class ZalviTroTest {

    /** Alex (op) and Bob online, the kingdoms rotesreich and blauesreich, Alex a member of rotesreich. */
    private static final String SETUP = "join Alex\nop Alex\njoin Bob\n/koenigreich create &cRotes Reich\n"
            + "/koenigreich create &9Blaues Reich\n/koenigreich rotesreich add Alex\n";
    /**
     * Start of the players line for Alex as a rotesreich member: his name, then his display name
     * and list name, each carrying the coloured tag and a reset to white before the name.
     */
    private static final String ALEX_RED = "Alex | §cRotes Reich§f Alex | §cRotes Reich§f Alex | ";

    /**
     * Lets the hook lambdas throw IOException, which a Runnable could not.
     */
    private interface Hook {
        void run() throws IOException;
    }

    /**
     * A new folder per test, shared by every run within that test, which is how a test restarts
     * the server over the same files.
     */
    @TempDir
    File dir;

    /** Runs the console lines; the hook runs when the line "at" is read, before the server acts on it. */
    private String run(String lines, String at, Hook hook) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The reader is wrapped so the hook fires as soon as its line is read; Server.run has not
        // handled that line yet, and for "stop" it has not yet disabled the plug-in.
        new Server(dir, getClass().getClassLoader(), new PrintStream(bytes, true, UTF_8)).run(new BufferedReader(new StringReader(lines)) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                // With at null, as in the one-argument run, equals never matches, so a null hook
                // is never called.
                if (line != null && line.equals(at)) hook.run();
                return line;
            }
        });
        // Holds everything the server and plug-in printed, decoded as UTF-8 so the § codes and
        // umlauts compare correctly.
        return bytes.toString(UTF_8);
    }

    private String run(String lines) throws Exception {
        return run(lines, null, null);
    }

    private static void assertLines(String out, String... starts) {
        // Each expected start must begin some output line; order is not checked and one line may
        // satisfy several starts.
        for (String start : starts) assertTrue(out.lines().anyMatch(l -> l.startsWith(start)), start + " missing in:\n" + out);
    }

    private static long count(String out, String line) {
        // Whole-line matches only, so a test can assert that a message was printed an exact number
        // of times.
        return out.lines().filter(line::equals).count();
    }

    private Path data(String name) {
        return dir.toPath().resolve("plugins/ZalviTro/" + name);
    }

    private YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(data(name).toFile());
    }

    private int lives(String name) {
        // A name with no record reads as 0, since getInt falls back to 0.
        return yaml("players.yml").getInt(Server.offlineUuid(name) + ".lives");
    }

    @Test
    void keepsKingdomsAndLivesAcrossRestarts() throws Exception {
        run(SETUP + "/koenigreich rotesreich setking Bob\ntp Alex 1 2 3\nchat Alex /koenigreich rotesreich setspawn\ndie Alex");
        // The second run restarts over the same files: Bob, king since the first run, is told 5
        // lives and dies to 4; Alex, at 2 after the first run's death, dies to 1 and respawns at
        // the saved spawn 1 2 3.
        assertLines(run("join Bob\njoin Alex\ndie Bob\ndie Alex\nrespawn Alex\nplayers"), "[Bob] §7Maximale Leben für dich: 5",
                "[Bob] §eDu bist gestorben. Du hast noch 4 Leben", "[Alex] §eDu bist gestorben. Du hast noch 1 Leben",
                ALEX_RED + "SURVIVAL | world 1.0 2.0 3.0");

        // A spawn in a world the server has not loaded is dropped.
        Files.writeString(data("kingdoms.yml"), Files.readString(data("kingdoms.yml")).replace("world: world", "world: nether"));
        // The server knows no world named nether, so Alex respawns at the server spawn 0 64 0, and
        // the assertion below expects kingdoms.yml to be written again without any spawn key.
        assertLines(run("join Alex\nrespawn Alex\nplayers"), ALEX_RED + "SURVIVAL | world 0.0 64.0 0.0");
        assertFalse(Files.readString(data("kingdoms.yml")).contains("spawn"));
    }

    @Test
    void reloadSetsUpPlayersAlreadyOnline() throws Exception {
        // Both files turn into folders while Alex is online, so the reloaded plug-in reads no records
        // and no kingdoms, and only its own start can set Alex up again.
        String out = run(SETUP + "reload\nchat Alex hallo\nplayers", "reload", () -> {
            for (Path file : new Path[] {data("players.yml"), data("kingdoms.yml")}) {
                // A folder where the file was makes loadConfiguration catch an IOException and
                // start empty; later saves of players.yml fail and are only logged.
                Files.delete(file);
                Files.createDirectory(file);
            }
        });
        // The chat line can only appear if Alex has lives again: without a record getLives reads 0
        // and an eliminated player is muted.
        assertLines(out, "[chat] <Alex> hallo", "Alex | Alex | Alex |");
    }

    @Test
    void showsHelpWithoutOrWithUnknownAction() throws Exception {
        String out = run(SETUP + "/koenigreich\n/koenigreich rotesreich\n/koenigreich rotesreich fly");
        // No action, a kingdom id with no action, and an unknown action each print the help header
        // once, three in all.
        assertEquals(3, count(out, "[console] §6ZalviTro Befehle:"));
    }

    @Test
    void createsKingdoms() throws Exception {
        String out = run(SETUP + "/koenigreich create Rotes reich\n/koenigreich create &c \n/koenigreich create\n"
                + "chat Bob /koenigreich create Gelbes Reich\n/koenigreich create St. Georg\n/koenigreich rotesreich list");
        // The list line is only checked to start with the two SETUP kingdoms, in the order they
        // were created.
        assertLines(out, "[console] §aKönigreich erstellt: §cRotes Reich", "[console] §cBenutzung: /koenigreich create <name>",
                "[Bob] §cDafür hast du keine Rechte.", "[console] §6Königreiche: §f§cRotes Reich§7, §f§9Blaues Reich");
        // By elimination the two failures are "Rotes reich", against the existing rotesreich, and
        // "&c "; the bare create prints usage, Bob lacks rights and St. Georg is created.
        assertEquals(2, count(out, "[console] §cKönigreich konnte nicht erstellt werden."));
        // The key stgeorg has the dot and space dropped and is lower case, while displayName keeps
        // the text as typed.
        assertEquals("St. Georg", yaml("kingdoms.yml").getString("kingdoms.stgeorg.displayName"));
    }

    @Test
    void setsSpawn() throws Exception {
        // The hook runs at "stop", before onDisable, so finding y 2.0 then shows the spawn was
        // saved when it was set, not at shutdown.
        String out = run(SETUP + "tp Alex 1 2 3\nchat Alex /koenigreich rotesreich setspawn\n/koenigreich rotesreich setspawn\n"
                + "chat Alex /koenigreich gruenesreich setspawn\nstop", "stop",
                () -> assertEquals(2.0, yaml("kingdoms.yml").getDouble("kingdoms.rotesreich.spawn.y")));
        assertLines(out, "[Alex] §aSpawn für §cRotes Reich gesetzt.", "[console] §cNur Spieler können den Spawn setzen.",
                "[Alex] §cKönigreich nicht gefunden.");
    }

    @Test
    void setsKing() throws Exception {
        String out = run(SETUP + "join Carl\nquit Carl\n/koenigreich rotesreich setking Alex\n/koenigreich blauesreich setking Alex\n"
                + "/koenigreich blauesreich setking carl\n/koenigreich rotesreich setking Nobody\n/koenigreich create Gelb\n"
                + "/koenigreich gelb setking Alex\nplayers");
        // The lower-case carl still finds Carl, who is offline but has joined before; Nobody has
        // never joined.
        assertLines(out, "[console] §aAlex ist jetzt König von §9Blaues Reich", "[console] §aCarl ist jetzt König von §9Blaues Reich",
                "[console] §cSpieler nicht gefunden.", "Alex | Gelb§f Alex | Gelb§f Alex |");
        // Alex moved on from rotesreich through blauesreich to gelb, and rotesreich is left with
        // no king.
        assertNull(yaml("kingdoms.yml").getString("kingdoms.rotesreich.king"));
        // Alex left blauesreich as a plain member, so its king stays.
        assertEquals(Server.offlineUuid("Carl").toString(), yaml("kingdoms.yml").getString("kingdoms.blauesreich.king"));
        // As a king, Alex holds 5 lives, the maximum the other tests show for kings.
        assertEquals(5, lives("Alex"));
    }

    @Test
    void addsMembers() throws Exception {
        String out = run(SETUP + "/koenigreich rotesreich setking Bob\n/koenigreich rotesreich add Bob\ndie Bob\n"
                + "/koenigreich blauesreich add Bob\ndie Alex\ndie Alex\ndie Alex\n/koenigreich blauesreich add Alex\nplayers");
        assertLines(out, "[Bob] §eDu bist gestorben. Du hast noch 4 Leben",
                "[console] §cDieser Spieler ist ausgeschieden.", "Bob | §9Blaues Reich§f Bob | §9Blaues Reich§f Bob |");
        // Going from king of rotesreich with 4 lives to a plain member of blauesreich leaves Bob
        // with 3, the members' maximum.
        assertEquals(3, lives("Bob"));
        // Joining blauesreich took Bob out of rotesreich's member list, so a player is listed in
        // one kingdom at a time here.
        assertFalse(yaml("kingdoms.yml").getStringList("kingdoms.rotesreich.members").contains(Server.offlineUuid("Bob").toString()));
    }

    @Test
    void removesMembers() throws Exception {
        // A removed member's names lose the tag.
        assertLines(run(SETUP + "/koenigreich rotesreich remove Alex\nplayers"), "[console] §aSpieler entfernt.", "Alex | Alex | Alex |");
    }

    @Test
    void kingdomChat() throws Exception {
        String out = run(SETUP + "join Carl\njoin Dan\n/koenigreich rotesreich add Bob\n/koenigreich blauesreich add Carl\n"
                + "chat Alex /koenigreich chat hallo alle\nchat Dan /koenigreich chat hi\nchat Alex /koenigreich chat\n"
                + "/koenigreich chat hi\ndie Bob\ndie Bob\ndie Bob\nchat Bob /koenigreich chat hi");
        String line = "§8[§bKönigreich-Chat§8] §cRotes Reich §fAlex§7: §fhallo alle";
        assertLines(out, "[Alex] " + line, "[Bob] " + line, "[Dan] §cDu bist in keinem Königreich.",
                "[Alex] §cBenutzung: /koenigreich chat <nachricht>", "[console] §cNur Spieler können den Königreich-Chat nutzen.",
                "[Bob] §cDu bist ausgeschieden und kannst nicht mehr schreiben.");
        // Carl, in blauesreich, must get no kingdom-chat line; the §8 prefix would catch any.
        assertFalse(out.contains("[Carl] §8"));
    }

    @Test
    void joinSetsUpRecordsNamesAndGameMode() throws Exception {
        String out = run(SETUP + "die Bob\ndie Bob\ndie Bob\ntick 2\nquit Bob\njoin Bob\nplayers\nquit Bob\n"
                + "/koenigreich rotesreich setking Bob\njoin Bob\nplayers");
        // Eliminated Bob rejoins as a spectator without a tag; after being made king while offline
        // he rejoins tagged and in survival mode.
        assertLines(out, "Bob | Bob | Bob | SPECTATOR", "Bob | §cRotes Reich§f Bob | §cRotes Reich§f Bob | SURVIVAL");
        // Alex never died in this run, so he keeps the 3 lives a new record starts with.
        assertEquals(3, lives("Alex"));

        // A member's first join leads to the kingdom spawn, 20 ticks later.
        Files.writeString(data("kingdoms.yml"), "kingdoms:\n  gelb:\n    displayName: Gelb\n    spawn: {world: world, x: 7, y: 8, z: 9}\n"
                + "    members: [" + Server.offlineUuid("Erik") + "]\n");
        // After 19 ticks Erik is still at the server spawn and one more moves him to 7 8 9; his
        // second join waits the full 20 ticks yet brings no second teleport message.
        out = run("join Erik\ntick 19\nplayers\ntick 1\nplayers\nquit Erik\njoin Erik\ntick 20");
        assertLines(out, "Erik | Gelb§f Erik | Gelb§f Erik | SURVIVAL | world 0.0 64.0 0.0", "Erik | Gelb§f Erik | Gelb§f Erik | SURVIVAL | world 7.0");
        assertEquals(1, count(out, "[Erik] §aDu wurdest zum Königreich-Spawn teleportiert."));
    }

    @Test
    void chatShowsTagOnceAndMutesEliminated() throws Exception {
        String out = run(SETUP + "chat Alex hallo\nchat Bob hi\ndie Bob\ndie Bob\ndie Bob\nchat Bob hallo");
        // Counting exact lines shows the message went out once and the tag appears once before
        // Alex's name.
        assertEquals(1, count(out, "[chat] §cRotes Reich§f Alex§7: §fhallo"));
        // Bob, in no kingdom, chats in the plain angle-bracket form; once eliminated his message
        // is refused and never reaches the chat.
        assertLines(out, "[chat] <Bob> hi", "[Bob] §cDu bist ausgeschieden und kannst nicht mehr schreiben.");
        assertFalse(out.contains("[chat] <Bob> hallo"));
    }

    @Test
    void respawnsAtKingdomSpawnUnlessBedOrEliminated() throws Exception {
        String out = run(SETUP + "tp Alex 1 2 3\nchat Alex /koenigreich rotesreich setspawn\ntp Alex 9 9 9\nrespawn Alex\nplayers\n"
                + "tp Alex 9 9 9\nbed Alex\ntp Alex 0 0 0\nrespawn Alex\nplayers\ndie Bob\ndie Bob\ndie Bob\nrespawn Bob\ntick 1\nplayers");
        // The kingdom spawn 1 2 3 wins over where Alex stood; after he sets a bed at 9 9 9, the
        // bed wins over the kingdom spawn; eliminated Bob is a spectator one tick after
        // respawning.
        assertLines(out, ALEX_RED + "SURVIVAL | world 1.0 2.0 3.0", ALEX_RED + "SURVIVAL | world 9.0 9.0 9.0", "Bob | Bob | Bob | SPECTATOR");
    }

    @Test
    void deathCostsLivesUntilElimination() throws Exception {
        String out = run(SETUP + "/koenigreich blauesreich setking Bob\ndie Alex\ndie Bob\ndie Alex\ndie Alex\ntick 1\nplayers\n"
                + "tick 1\nplayers\ndie Alex");
        // Alex's third death leaves 0 lives: one tick later he is still in survival and after the
        // second tick a spectator, so the switch waits two ticks.
        assertLines(out, "[Alex] §eDu bist gestorben. Du hast noch 2 Leben", "[Alex] §7Maximale Leben für dich: 3",
                "[Bob] §eDu bist gestorben. Du hast noch 4 Leben", "[Bob] §7Maximale Leben für dich: 5",
                "Alex | Alex | Alex | SURVIVAL", "Alex | Alex | Alex | SPECTATOR", "[Alex] §cDu hast keine Leben mehr und bist jetzt Zuschauer.");
        // The death at 0 lives leaves the count at 0 rather than going below it.
        assertEquals(0, lives("Alex"));
    }

    @Test
    void givesOtherPluginsTheKingdomTag() throws Exception {
        run(SETUP);
        // The run has already ended and disabled the plug-in, yet the static instance still
        // answers from its kingdoms.
        KingdomManager kingdoms = ZalviTroPlugin.get().getKingdomManager();
        assertEquals("§cRotes Reich", kingdoms.getColoredKingdomTag(Server.offlineUuid("Alex")));
        // A player in no kingdom gets an empty string, not null.
        assertEquals("", kingdoms.getColoredKingdomTag(Server.offlineUuid("Bob")));
    }
}
