/*
 * Drives the CookieClickerX plugin end to end through ConsoleServer. Each test may first write a
 * config.yml into a fresh temporary server folder, then starts the server with or without Vault
 * and feeds it console lines such as "join alice", "alice /cookieclicker", "alice click 22", "tick
 * 1" or "balance alice". The assertions check the text those lines print. Everything prints into
 * one shared buffer, and run empties it before each batch, so an assertion sees only its own
 * lines; the exception is right after start, when the buffer still holds the startup log. Player
 * data is seeded as flow-style YAML under players, and saved data is checked by reading config.yml
 * back.
 */
package com.example.cookieclickerx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsolePlayer;
import standin.ConsoleServer;

/** Plays the plugin on the stand-in server of stubs/, as players and an admin would. */
class CookieClickerXTest {
    /**
     * JUnit gives each test its own empty folder, so config and player data never leak between
     * tests; within one test, a second start reuses the same folder and finds what the first
     * server saved.
     */
    @TempDir
    Path dir;
    /**
     * Shared by every server a test starts; run resets it, but start does not, so startup messages
     * stay readable until the first run.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Null until start runs, so run must not be called before it; a second start replaces it with
     * a new server on the same folder.
     */
    private ConsoleServer server;

    private Path configFile() {
        // start writes this file before the server starts, and the tests read it back afterwards
        // to see what the plugin saved.
        return dir.resolve("plugins/CookieClickerX/config.yml");
    }

    /** Writes config.yml first, as an admin would, unless it is null; then starts the server. */
    private void start(boolean vault, String config) throws Exception {
        // With null the plugin starts with no config.yml at all; freshServerGetsDefaultConfig
        // relies on this to check the file the plugin writes by itself.
        if (config != null) {
            // A fresh temp folder has no plugins/CookieClickerX, and writeString fails if the
            // parent folder is missing.
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        // Autoflush with UTF-8 makes each printed line reach out at once, in the charset that run
        // decodes with; vault false starts a server without an economy.
        server = new ConsoleServer(dir.toFile(), vault, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Runs console lines; returns what they printed. */
    private String run(String... lines) {
        // Drops earlier output, including the startup log, so the returned text holds only what
        // these lines printed.
        out.reset();
        for (String line : lines) {
            // Lines run strictly in order, so each line sees what earlier ones changed; for
            // example, a click needs the menu opened by an earlier /cookieclicker line.
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A player's section under players, in YAML flow style. */
    private static String player(String name, String data) {
        // For example, player("alice", "clickValue: 3") gives alice's offlineId followed by ":
        // {clickValue: 3}"; the tests rely on that key matching the player who later joins as
        // alice, since her seeded data shows up after "join alice".
        return ConsolePlayer.offlineId(name) + ": {" + data + "}";
    }

    @Test
    void freshServerGetsDefaultConfig() throws Exception {
        start(true, null);
        // Reads the config.yml bundled on the test classpath and requires the file written at
        // startup to equal it exactly, as text.
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(defaults.readAllBytes(), StandardCharsets.UTF_8), Files.readString(configFile()));
        }
        // With Vault present, the shop shows its money button in slot 22.
        assertTrue(run("join alice", "alice /cookieshop", "alice look").contains("22 GOLD_INGOT \"Convert Cookies to Money\""));
    }

    @Test
    void shopItemsLoadAndWithoutVaultThereIsNoMoneyButton() throws Exception {
        // NOT_A_BLOCK names no material, and the shop below shows Rock as STONE; the cookie-priced
        // item lands in slot 19 and the token-priced one in slot 37.
        start(false, "shop: {items: {a: {name: Rock, material: NOT_A_BLOCK, price: 5}, b: {name: Star, material: DIAMOND, tokenPrice: 3}}}");
        // Read straight from out because no run has reset it yet, so the startup warning is still
        // in the buffer.
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Vault not found! Economy features disabled."));
        String shop = run("join alice", "alice /cookieshop", "alice look");
        assertTrue(shop.contains("19 STONE \"Rock\" [Price: 5 cookies]"));
        assertTrue(shop.contains("37 DIAMOND \"Star\" [Price: 3 prestige tokens]"));
        // Without Vault, the GOLD_INGOT money button is absent.
        assertFalse(shop.contains("GOLD_INGOT"));
    }

    @Test
    void clickerCommandsOpenTheMenuForPlayersOnly() throws Exception {
        start(true, null);
        String menu = run("join alice", "alice /cookieclicker", "alice look");
        // look prints each filled menu slot as its number, its material, its quoted name and its
        // lore in brackets, so each string pins both the position and the item.
        for (String button : new String[] {"11 REDSTONE \"Auto-Clicker\"", "15 GOLDEN_APPLE \"Click Value Upgrade\"",
                "22 COOKIE \"Click Me!\"", "29 IRON_HOE \"Cookie Farmer\"", "34 BEACON \"Cookie Overlord\"",
                "40 NETHER_STAR \"Prestige 1\"", "44 CHEST \"Cookie Shop\""}) {
            // The button text doubles as the failure message and names the button that is missing.
            assertTrue(menu.contains(button), button);
        }
        assertTrue(run("alice /clicker").contains("[alice] opens menu Cookie Clicker"));
        // The console line shows the plugin refusing a sender that is not a player.
        assertTrue(run("console clicker").contains("[console] This command can only be used by players!"));
    }

    @Test
    void clickingTheCookieAddsTheClickValueOncePerCooldown() throws Exception {
        start(true, "players: {" + player("alice", "clickValue: 3") + "}");
        // Two clicks with clickValue 3 leave 3 cookies, not 6, because no tick passes between them
        // and the second click falls inside the cooldown.
        String menu = run("join alice", "alice /cookieclicker", "alice click 22", "alice click 22", "alice look");
        assertTrue(menu.contains("22 COOKIE \"Click Me!\" [Click to get 3 cookies!, Cookies: 3]"));
    }

    @Test
    void buyingUpgradesTakesTheirPricesAndRaisesTheirLevels() throws Exception {
        // maxValue 3 caps the click value. alice can afford all three buys. bob has no seeded
        // data, so he has no cookies. carol already sits at the cap. dave is used to check a click
        // in his own inventory.
        start(true, "clickUpgrade: {maxValue: 3}\nplayers: {" + player("alice", "cookies: 10000") + ", "
                + player("carol", "cookies: 5000, clickValue: 3") + ", " + player("dave", "cookies: 5000") + "}");
        // Slot 30, not 29, is clicked here, yet the Cookie Farmer shown at 29 reaches level 1.
        String menu = run("join alice", "alice /cookieclicker", "alice click 11", "alice click 30", "alice click 15", "alice look");
        // The auto-clicker cost 1000, and the next level now shows 2.5K, so each bought level
        // raises the price.
        assertTrue(menu.contains("11 REDSTONE \"Auto-Clicker\" [Current level: 1, Cookies per second: 1, Cost: 2.5K cookies]"));
        assertTrue(menu.contains("29 IRON_HOE \"Cookie Farmer\" [Current level: 1, Cookies per second: 5"));
        assertTrue(menu.contains("15 GOLDEN_APPLE \"Click Value Upgrade\" [Current value: 2 cookies/click, Cost: 2.0K cookies]"));
        // The three buys cost 1000, 6000 and 1000, which leaves 10000 - 8000 = 2000, printed as
        // 2.0K.
        assertTrue(menu.contains("Cookies: 2.0K]"), "10000 - 1000 - 6000 - 1000");

        String broke = run("join bob", "bob /cookieclicker", "bob click 11", "bob click 29", "bob click 15");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is how
        // often the message appears; here it appears three times, once per refused buy.
        assertEquals(3, broke.split("You don't have enough cookies!", -1).length - 1);

        String capped = run("join carol", "carol /cookieclicker", "carol click 15", "carol /cookieclicker", "carol look");
        assertTrue(capped.contains("You've reached the maximum click value!"));
        // The refused upgrade leaves both carol's click value of 3 and her 5000 cookies unchanged.
        assertTrue(capped.contains("[Current value: 3 cookies/click") && capped.contains("Cookies: 5.0K]"));

        // Raw slot 74 lies past the menu's slots and lands on dave's own slot 29, where the stone
        // is; the click must not be taken as the Cookie Farmer button.
        String own = run("join dave", "dave hold stone 29", "dave /cookieclicker", "dave click 74", "dave look");
        assertTrue(own.contains("\"Cookie Farmer\" [Current level: 0,") && own.contains("Cookies: 5.0K]"), "own slot 29 is no helper");
    }

    @Test
    void autoClickersAndHelpersEarnEachSecondForOnlinePlayers() throws Exception {
        start(true, "players: {" + player("alice", "autoClickers: 3, helpers: 2") + ", " + player("bob", "autoClickers: 1") + "}");
        // bob quits before any ticks pass. tick 19 is one tick short of a second at 20 ticks per
        // second, so nothing is paid yet.
        run("join alice", "join bob", "alice /cookieclicker", "bob /cookieclicker", "quit bob", "tick 19");
        assertTrue(run("alice /cookieclicker", "alice look").contains("Cookies: 0]"));
        // The twentieth tick pays alice once: 3 auto-clickers at 1 plus 2 helpers at 5 give 13.
        assertTrue(run("tick 1", "alice /cookieclicker", "alice look").contains("Cookies: 13]"), "3 * 1 + 2 * 5");
        // bob was offline when the second passed, so his auto-clicker earned nothing.
        assertTrue(run("join bob", "bob /cookieclicker", "bob look").contains("Cookies: 0]"));
    }

    @Test
    void prestigeAsksForConfirmationThenResetsAndRewards() throws Exception {
        // 10,000,000 cookies is exactly the 10.0M that the first prestige requires.
        String rich = "cookies: 10000000, autoClickers: 2";
        start(true, "players: {" + player("alice", rich) + ", " + player("bob", rich) + ", " + player("carol", rich) + ", "
                + player("dave", "cookies: 5") + ", " + player("erin", "prestigeLevel: 4, prestigeTokens: 270") + "}");
        String asked = run("join alice", "alice /cookieclicker", "alice click 40");
        assertTrue(asked.contains("[alice] closes menu Cookie Clicker"));
        // Clicking Prestige closes the menu and only asks for confirmation; nothing is reset until
        // the confirm subcommand runs.
        assertTrue(asked.contains("Are you sure you want to prestige? Type /cookieclicker confirm"));
        assertTrue(run("alice /cookieclicker confirm").contains("You've prestiged to level 1 and earned 5 prestige tokens!"));
        String after = run("alice /cookieclicker", "alice look");
        // Prestige resets upgrades and cookies to 0 while keeping the 5 tokens earned.
        assertTrue(after.contains("[Current level: 0,") && after.contains("Cookies: 0]"));
        // After one prestige, the next level needs 100.0M cookies and pays 15 tokens.
        assertTrue(after.contains("\"Prestige 2\" [Current Prestige: 1, Tokens: 5, Required Cookies: 100.0M, Reward: 15 tokens"));

        // The /clicker alias accepts the confirm subcommand too.
        assertTrue(run("join bob", "bob /cookieclicker", "bob click 40", "bob /clicker confirm").contains("You've prestiged to level 1"));
        String cancelled = run("join carol", "carol /cookieclicker", "carol click 40", "carol /cookieclicker cancel", "carol /cookieclicker confirm");
        // Cancel clears the pending prestige, so the confirm that follows finds nothing to
        // confirm.
        assertTrue(cancelled.contains("Prestige cancelled.") && cancelled.contains("You don't have a pending prestige!"));
        // carol starts a new prestige, then spends 1000 of her cookies on an auto-clicker at slot
        // 11; this drops her below 10.0M before she confirms.
        String spent = run("carol /cookieclicker", "carol click 40", "carol /cookieclicker", "carol click 11", "carol /cookieclicker confirm");
        assertTrue(spent.contains("You need 10.0M cookies to prestige!"), "cookies are checked again at confirmation");
        // With only 5 cookies, the request is refused at the click, before any confirmation.
        assertTrue(run("join dave", "dave /cookieclicker", "dave click 40").contains("You need 10.0M cookies to prestige!"));
        // At level 4 the prestige button turns into the DRAGON_EGG cap button, so no further
        // prestige is offered.
        assertTrue(run("join erin", "erin /cookieclicker", "erin look").contains("40 DRAGON_EGG \"Maximum Prestige Reached!\" [Prestige: 4, Tokens: 270]"));
    }

    @Test
    void levelTwoPrestigeNeedsOneBillionCookies() throws Exception {
        // 999,999,999 is exactly one cookie short of 1.0B.
        start(true, "players: {" + player("alice", "cookies: 999999999, prestigeLevel: 2") + "}");
        String refused = run("join alice", "alice /cookieclicker", "alice look", "alice click 40");
        assertTrue(refused.contains("Required Cookies: 1.0B"));
        assertTrue(refused.contains("You need 1.0B cookies to prestige!"));
        // One click of the default value 1 brings alice to 1,000,000,000; the prestige then goes
        // through and pays 50 tokens for level 3.
        String done = run("alice click 22", "alice click 40", "alice /cookieclicker confirm");
        assertTrue(done.contains("You've prestiged to level 3 and earned 50 prestige tokens!"));
    }

    @Test
    void shopOpensByCommandAndButtonAndGoesBack() throws Exception {
        start(true, null);
        assertTrue(run("join alice", "alice /cookieshop").contains("[alice] opens menu Cookie Shop"));
        // Slot 49 of the shop leads back to the clicker menu, and slot 44 of the clicker opens the
        // shop again.
        assertTrue(run("alice click 49").contains("[alice] opens menu Cookie Clicker"));
        assertTrue(run("alice click 44").contains("[alice] opens menu Cookie Shop"));
    }

    @Test
    void cookiesConvertToMoneyInWholeBatches() throws Exception {
        // Items a, b and c take slots 19 to 21, and Gem would come next at 22, the money button's
        // slot; the last assertion finds Gem at 23 instead.
        start(true, "shop: {items: {a: {name: A, material: STONE, price: 1}, b: {name: B, material: STONE, price: 1}, c: {name: C,"
                + " material: STONE, price: 1}, d: {name: Gem, material: DIAMOND, price: 1}}}\nplayers: {" + player("alice", "cookies: 2500500") + "}");
        // A plain click converts one batch, turning 1000 cookies into $1.
        assertTrue(run("join alice", "alice /cookieshop", "alice click 22").contains("Converted 1.0K cookies to $1!"));
        assertTrue(run("balance alice").contains("balance of alice: 1.0"));
        // A shift-click converts every whole batch left. 2,499,500 cookies hold 2499 batches, so
        // 2,499,000 cookies (printed 2.5M) become $2499, and 500 remain.
        assertTrue(run("alice shiftclick 22").contains("Converted 2.5M cookies to $2499!"));
        assertTrue(run("balance alice").contains("balance of alice: 2500.0"));
        String refused = run("alice click 22", "alice look", "balance alice");
        assertTrue(refused.contains("You need at least 1000 cookies to convert to money!"));
        // 500 cookies are less than one batch, so the click is refused and neither the cookies nor
        // the balance change.
        assertTrue(refused.contains("[Cookies: 500]") && refused.contains("balance of alice: 2500.0"));
        assertTrue(run("alice click 23").contains("Purchased Gem for 1 cookies!"), "a fourth cookie item moves past the money button");
    }

    @Test
    void shopItemsAreBoughtWithCookiesOrTokens() throws Exception {
        start(true, "shop: {items: {a: {name: Gem, material: DIAMOND, price: 100}, b: {name: Cake, material: COOKIE, price: 100, command: give %player% cake},"
                + " c: {name: Star, material: NETHER_STAR, tokenPrice: 3}}}\nplayers: {" + player("alice", "cookies: 250, prestigeTokens: 5") + "}");
        // alice buys Gem at 19 and Cake at 20 for 100 cookies each, which takes her from 250 down
        // to 50.
        String bought = run("join alice", "alice /cookieshop", "alice click 19", "alice click 20");
        assertTrue(bought.contains("[alice] receives DIAMOND \"Gem\"") && bought.contains("Purchased Gem for 100 cookies!"));
        // The item's command runs as the console, with %player% replaced by the buyer's name.
        assertTrue(bought.contains("[server] CONSOLE issued command: give alice cake"));
        assertTrue(run("alice click 19").contains("You don't have enough cookies!"));
        // Star costs 3 of alice's 5 tokens, which leaves 2 and is too few for a second Star.
        String star = run("alice click 37", "alice look", "alice click 37");
        assertTrue(star.contains("[alice] receives NETHER_STAR \"Star\"") && star.contains("Purchased Star for 3 prestige tokens!"));
        assertTrue(star.contains("[Tokens: 2, Prestige Level: 0]") && star.contains("[Cookies: 50]"));
        assertTrue(star.contains("You don't have enough prestige tokens!"));
    }

    @Test
    void adminsAddHeldItemsToTheShop() throws Exception {
        start(true, null);
        // bob is not an operator, so he lacks the admin permission.
        assertTrue(run("join bob", "bob /cookieadmin").contains("You don't have permission to use this command!"));
        String menu = run("join alice", "op alice", "alice /cookieadmin", "alice click 13");
        assertTrue(menu.contains("[alice] opens menu Cookie Admin") && menu.contains("Then use /cookieadmin additem <name> <price> [command]"));
        // In turn these lines give: a missing price, a price that is not a number, a valid price
        // with an empty hand, a token price that is not a number, and an unknown subcommand.
        String errors = run("alice /cookieadmin additem Gem", "alice /cookieadmin additem Gem five", "alice /cookieadmin additem Gem 5",
                "alice /cookieadmin addprestigeitem Star two", "alice /cookieadmin fly");
        assertTrue(errors.contains("Usage: /cookieadmin additem <name> <price> [command]"));
        assertTrue(errors.contains("Price must be a number!") && errors.contains("You must be holding an item!"));
        assertTrue(errors.contains("Token price must be a number!"));
        // The unknown subcommand gives the usage text of the command itself, printed as a message
        // to alice.
        assertTrue(errors.contains("[alice] /cookieadmin [reload | additem <name> <price> [command] | addprestigeitem"));

        // Everything after the price, "give %player% cake", becomes Gem's command; both items take
        // the held DIAMOND as their material.
        String added = run("alice hold diamond", "alice /cookieadmin additem Gem 5 give %player% cake", "alice /cookieadmin addprestigeitem Star 2");
        assertTrue(added.contains("Added Gem to the shop for 5 cookies!") && added.contains("Added Star to the shop for 2 prestige tokens!"));
        String saved = Files.readString(configFile());
        // The added items are written to config.yml straight away, with no reload or stop needed.
        assertTrue(saved.contains("name: Gem") && saved.contains("command: give %player% cake") && saved.contains("tokenPrice: 2"));
        String shop = run("alice /cookieshop", "alice look");
        // An item with a command gets an extra lore line in the shop.
        assertTrue(shop.contains("19 DIAMOND \"Gem\" [Price: 5 cookies, Special item with command effect]"));
        assertTrue(shop.contains("37 DIAMOND \"Star\" [Price: 2 prestige tokens]"));
    }

    @Test
    void reloadReadsTheEditedConfigAndKeepsPlayersData() throws Exception {
        start(true, null);
        // alice's click gives her 1 cookie, which is held in memory across the reload.
        run("join alice", "op alice", "alice /cookieclicker", "alice click 22");
        // Both replace calls depend on the default config containing exactly "baseCost: 1000" and
        // "items: {}"; if that text differs, nothing changes and the assertions below fail.
        Files.writeString(configFile(), Files.readString(configFile()).replace("baseCost: 1000", "baseCost: 10")
                .replace("items: {}", "items: {cake: {name: Cake, material: COOKIE, price: 7}}"));
        assertTrue(run("alice /cookieadmin reload").contains("Configuration reloaded!"));
        String menu = run("alice /cookieclicker", "alice look");
        // The first level now costs the edited baseCost of 10, and alice still has her 1 cookie
        // after the reload.
        assertTrue(menu.contains("Cost: 10 cookies]") && menu.contains("Cookies: 1]"));
        assertTrue(run("alice /cookieshop", "alice look").contains("19 COOKIE \"Cake\" [Price: 7 cookies]"));

        ((CookieClickerX) Bukkit.getServer().getPluginManager().getPlugin("CookieClickerX")).reloadPlugin();
        // The "\n" makes the match a whole line, so a saved value like "cookies: 10" would not
        // match; reloadPlugin, called directly, has written alice's 1 cookie to config.yml.
        assertTrue(Files.readString(configFile()).contains("cookies: 1\n"));
    }

    @Test
    void dataSavedAtStopIsThereAfterRestart() throws Exception {
        start(true, "players: {" + player("alice", "cookies: 10000000") + ", " + player("bob", "cookies: 1000") + "}");
        // alice prestiges (10,000,000 cookies go to 0, and she earns 5 tokens) and then clicks
        // once. bob spends his 1000 cookies on one auto-clicker.
        run("join alice", "alice /cookieclicker", "alice click 40", "alice /cookieclicker confirm", "alice /cookieclicker", "alice click 22",
                "join bob", "bob /cookieclicker", "bob click 11");
        server.stop();
        // With null, start writes nothing, so the second server reads the config.yml that the
        // first one saved when it stopped.
        start(true, null);
        String alice = run("join alice", "alice /cookieclicker", "alice look");
        assertTrue(alice.contains("Cookies: 1]") && alice.contains("[Current Prestige: 1, Tokens: 5,"));
        assertTrue(run("join bob", "bob /cookieclicker", "bob look").contains("11 REDSTONE \"Auto-Clicker\" [Current level: 1,"));
    }
}
