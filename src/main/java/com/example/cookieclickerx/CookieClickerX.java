/*
 * Runs a cookie clicker game inside chest-style inventory menus on a Bukkit server, with Vault as
 * an optional way to turn cookies into money. Per-player state lives in maps keyed by UUID. It is
 * loaded from config.yml when a player first opens a menu and written back under players.<uuid> on
 * disable. onInventoryClick routes each click by the menu title and raw slot number, so those
 * titles and slots must stay in step with the open...GUI builders. A repeating task adds income
 * every second. Prestige takes two steps: clicking the nether star puts the player in
 * pendingPrestige, and a later "/cookieclicker confirm" runs doPrestige. Shop items come from the
 * shop.items config section and from the admin commands.
 */
package com.example.cookieclickerx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CookieClickerX extends JavaPlugin implements Listener {

    /**
     * Stays null unless setupEconomy finds a provider. Every money feature checks it, and it also
     * moves the shop's cookie-item slots because the money button takes slot 22.
     */
    private Economy economy = null;
    /**
     * Cached config object. It must be reassigned after each reloadConfig(), because the reload
     * builds a new configuration object and this field would otherwise still point to the old one.
     */
    private FileConfiguration config;
    /**
     * A key here marks that a player's data has been loaded: the menu openers call loadPlayerData
     * only when it is absent, and savePlayerData writes only players found here.
     */
    private Map<UUID, Long> playerCookies = new HashMap<>();
    /**
     * Cookies gained per click on the cookie button; defaults to 1 and is capped by
     * clickUpgrade.maxValue when bought.
     */
    private Map<UUID, Integer> playerClickValue = new HashMap<>();
    /**
     * Number of auto-clickers owned. Its key set is what the auto-clicker task walks each second,
     * so only loaded players earn passive income.
     */
    private Map<UUID, Integer> playerAutoClickers = new HashMap<>();
    /**
     * One total count shared by all six helper buttons. Buying from any helper slot adds 1 here,
     * and the per-slot levels shown in the menu are derived from this total.
     */
    private Map<UUID, Integer> playerHelpers = new HashMap<>();
    /**
     * Shop entries keyed by their config key. Both openShopGUI and getShopItemBySlot walk this
     * HashMap in its iteration order, which is how a clicked slot is mapped back to an item.
     */
    private Map<String, CustomShopItem> shopItems = new HashMap<>();
    /**
     * Prestige level from 0 to 4; at 4 the menu shows the dragon egg and doPrestige refuses.
     */
    private Map<UUID, Integer> playerPrestigeLevel = new HashMap<>();
    /**
     * Token balance earned by prestiging and spent in the shop's prestige section.
     */
    private Map<UUID, Integer> playerPrestigeTokens = new HashMap<>();

    // Cooldown nur für Klick-Aktionen, nicht für Auto-Clicker
    private Map<UUID, Long> lastClickTime = new HashMap<>();
    /**
     * Players who clicked prestige and still have to confirm. Because it is a List, add does not
     * check for duplicates and remove(Object) drops only the first match.
     */
    private List<UUID> pendingPrestige = new ArrayList<>();
    /**
     * At most one counted cookie click per 50 ms per player, which means about 20 clicks per
     * second at most.
     */
    private static final long CLICK_COOLDOWN = 50; // 50ms zwischen Klicks

    @Override
    public void onEnable() {
        // Sicherstellen, dass config.yml existiert und Defaults kopiert werden
        saveDefaultConfig();
        // saveDefaultConfig must run first so that the cached config already holds the defaults
        // from the bundled config.yml.
        config = getConfig();

        // Event-Listener registrieren
        getServer().getPluginManager().registerEvents(this, this);

        // Command-Handler registrieren
        CommandHandler commandHandler = new CommandHandler();
        // A single CommandHandler serves all four commands and branches on cmd.getName().
        // getCommand only finds commands declared in the plugin's plugin.yml.
        getCommand("cookieclicker").setExecutor(commandHandler);
        getCommand("clicker").setExecutor(commandHandler);
        getCommand("cookieshop").setExecutor(commandHandler);
        getCommand("cookieadmin").setExecutor(commandHandler);

        // Vault für Economy-Integration einrichten
        if (!setupEconomy()) {
            // The plugin keeps running without Vault; economy stays null, so the money button is
            // left out of the shop.
            getLogger().severe("Vault not found! Economy features disabled.");
        }

        // Auto-Clicker Task starten
        startAutoClickerTask();

        // Shop-Items laden
        loadShopItems();

        // Prestige-Daten laden
        loadPlayerPrestigeData();

        getLogger().info("CookieClickerX has been enabled!");
    }

    /**
     * savePlayerData covers every player who opened a menu, prestige fields included. The second
     * save also covers players who only had prestige data loaded at startup. Each method calls
     * saveConfig.
     */
    @Override
    public void onDisable() {
        // Alle Spieler-Daten speichern
        savePlayerData();

        getLogger().info("CookieClickerX has been disabled!");

        // Prestige-Daten speichern
        savePlayerPrestigeData();
    }

    /**
     * Returns true only when the Vault plugin is installed and an Economy service provider is
     * registered; economy is assigned only on the last step.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }

        // Vault itself provides no economy; another plugin has to register one with the services
        // manager, otherwise rsp is null.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }

        economy = rsp.getProvider();
        return economy != null;
    }

    /**
     * runTaskTimer with a 20-tick delay and period runs once per second on the main thread, so it
     * never runs at the same moment as the click handlers that also change these maps. Income per
     * tick is autoClickers × autoClicker.baseValue + helpers × helpers.baseValue; for example, 3
     * auto-clickers and 2 helpers with the default values give 3×1 + 2×5 = 13 cookies per second.
     */
    private void startAutoClickerTask() {
        // Task der alle 20 ticks (1 Sekunde) ausgeführt wird
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Loops over the auto-clicker map's keys but writes only to playerCookies, so the map
            // being iterated is never changed during the loop.
            for (UUID uuid : playerAutoClickers.keySet()) {
                Player player = Bukkit.getPlayer(uuid);
                // Bukkit.getPlayer returns null for players who are not online, so loaded data for
                // players who logged off earns nothing here.
                if (player != null && player.isOnline()) {
                    int autoClickers = playerAutoClickers.getOrDefault(uuid, 0);
                    int helpers = playerHelpers.getOrDefault(uuid, 0);

                    long cookiesToAdd = autoClickers * config.getInt("autoClicker.baseValue", 1);
                    cookiesToAdd += helpers * config.getInt("helpers.baseValue", 5);

                    addCookies(uuid, cookiesToAdd);
                }
            }
        }, 20L, 20L);
    }

    /**
     * Clearing first means items removed from the config disappear on reload. Each direct child of
     * shop.items becomes one item, stored under its config key.
     */
    private void loadShopItems() {
        shopItems.clear();

        if (config.contains("shop.items")) {
            for (String key : config.getConfigurationSection("shop.items").getKeys(false)) {
                String name = config.getString("shop.items." + key + ".name");
                // Material.getMaterial needs the exact enum constant name, such as "DIAMOND", and
                // returns null for anything else; the fallback below then uses STONE.
                Material material = Material.getMaterial(config.getString("shop.items." + key + ".material", "STONE"));
                if (material == null) {
                    material = Material.STONE;
                    getLogger().warning("Invalid material in shop item " + key + ". Defaulting to STONE.");
                }

                long price = config.getLong("shop.items." + key + ".price", 0);
                int tokenPrice = config.getInt("shop.items." + key + ".tokenPrice", 0);
                String command = config.getString("shop.items." + key + ".command", "");
                // When the flag is missing, an item counts as a prestige item exactly when
                // tokenPrice > 0; for example, tokenPrice 10 with no flag lands in the token
                // section.
                boolean isPrestigeItem = config.getBoolean("shop.items." + key + ".isPrestigeItem", tokenPrice > 0);

                CustomShopItem item = new CustomShopItem(name, material, price, tokenPrice, command, isPrestigeItem);
                shopItems.put(key, item);
                getLogger().info("Loaded shop item: " + name + (isPrestigeItem ? " (Prestige Item)" : ""));
            }
        }
    }

    /**
     * Reads only prestige level and tokens for every saved player at startup, so token balances
     * show before the other fields are loaded on first menu open. UUID.fromString throws
     * IllegalArgumentException if a key under players is not a UUID.
     */
    private void loadPlayerPrestigeData() {
        if (config.contains("players")) {
            for (String key : config.getConfigurationSection("players").getKeys(false)) {
                UUID uuid = UUID.fromString(key);
                playerPrestigeLevel.put(uuid, config.getInt("players." + key + ".prestigeLevel", 0));
                playerPrestigeTokens.put(uuid, config.getInt("players." + key + ".prestigeTokens", 0));
            }
        }
    }

    /**
     * Writes prestige fields for every player in playerPrestigeLevel, using 0 tokens when the
     * token map has no entry, then saves the whole config file.
     */
    private void savePlayerPrestigeData() {
        for (Map.Entry<UUID, Integer> entry : playerPrestigeLevel.entrySet()) {
            config.set("players." + entry.getKey() + ".prestigeLevel", entry.getValue());
            config.set("players." + entry.getKey() + ".prestigeTokens", playerPrestigeTokens.getOrDefault(entry.getKey(), 0));
        }
        saveConfig();
    }

    /**
     * Levels 0 to 3 have requirements of 10 million, 100 million, 1 billion and 10 billion. Any
     * other level returns Long.MAX_VALUE, which no cookie count can reach.
     */
    private long getPrestigeRequirement(int level) {
        switch (level) {
            case 0:
                return 10000000;  // Erste Prestige-Stufe
            case 1:
                return 100000000;  // Zweite Prestige-Stufe kostct mehr
            case 2:
                return 1000000000;  // Dritte Prestige-Stufe
            case 3:
                // The L suffix is needed because 10 billion does not fit in an int literal.
                return 10000000000L; // Ultimative Prestige-Stufe
            default:
                return Long.MAX_VALUE;
        }
    }

    /**
     * Tokens granted for leaving levels 0 to 3: 5, 15, 50 and 200, which is 270 in total over all
     * four prestiges. Any other level gives 0.
     */
    private int getPrestigeTokenReward(int level) {
        switch (level) {
            case 0:
                return 5;
            case 1:
                return 15;
            case 2:
                return 50;
            case 3:
                return 200;
            default:
                return 0;
        }
    }

    /**
     * Writes all six fields for each loaded player, using the same defaults as loadPlayerData for
     * missing entries. saveConfig writes the whole file, so shop items set through config.set are
     * saved as well.
     */
    private void savePlayerData() {
        for (Map.Entry<UUID, Long> entry : playerCookies.entrySet()) {
            config.set("players." + entry.getKey() + ".cookies", entry.getValue());
            config.set("players." + entry.getKey() + ".clickValue", playerClickValue.getOrDefault(entry.getKey(), 1));
            config.set("players." + entry.getKey() + ".autoClickers", playerAutoClickers.getOrDefault(entry.getKey(), 0));
            config.set("players." + entry.getKey() + ".helpers", playerHelpers.getOrDefault(entry.getKey(), 0));
            config.set("players." + entry.getKey() + ".prestigeLevel", playerPrestigeLevel.getOrDefault(entry.getKey(), 0));
            config.set("players." + entry.getKey() + ".prestigeTokens", playerPrestigeTokens.getOrDefault(entry.getKey(), 0));
        }
        saveConfig();
    }

    /**
     * Fills all six maps from players.<uuid> if that section exists, and otherwise with
     * fresh-start values. Existing map entries for this player are overwritten, including prestige
     * values loaded at startup.
     */
    private void loadPlayerData(UUID uuid) {
        if (config.contains("players." + uuid)) {
            playerCookies.put(uuid, config.getLong("players." + uuid + ".cookies", 0));
            playerClickValue.put(uuid, config.getInt("players." + uuid + ".clickValue", 1));
            playerAutoClickers.put(uuid, config.getInt("players." + uuid + ".autoClickers", 0));
            playerHelpers.put(uuid, config.getInt("players." + uuid + ".helpers", 0));
            playerPrestigeLevel.put(uuid, config.getInt("players." + uuid + ".prestigeLevel", 0));
            playerPrestigeTokens.put(uuid, config.getInt("players." + uuid + ".prestigeTokens", 0));
        } else {
            playerCookies.put(uuid, 0L);
            playerClickValue.put(uuid, 1);
            playerAutoClickers.put(uuid, 0);
            playerHelpers.put(uuid, 0);
            playerPrestigeLevel.put(uuid, 0);
            playerPrestigeTokens.put(uuid, 0);
        }
    }

    /**
     * Adds with no upper bound; callers pass click values, purchase refunds and per-second income.
     */
    private void addCookies(UUID uuid, long amount) {
        playerCookies.put(uuid, playerCookies.getOrDefault(uuid, 0L) + amount);
    }

    /**
     * Rebuilds the 45-slot menu from scratch each time. The layout is: 11 auto-clicker, 15 click
     * upgrade, 22 cookie, 29–34 helpers, 40 prestige and 44 shop. onInventoryClick and
     * updateClickerGUI use the same slots and the exact title string.
     */
    private void openClickerGUI(Player player) {
        UUID uuid = player.getUniqueId();

        // The plain get() calls below unbox Integer and Long values, so the player's data has to
        // be loaded first.
        if (!playerCookies.containsKey(uuid)) {
            loadPlayerData(uuid);
        }

        Inventory inventory = Bukkit.createInventory(null, 45, ChatColor.GOLD + "Cookie Clicker");

        // Hintergrund-Glas-Scheiben hinzufügen
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta paneMeta = pane.getItemMeta();
        paneMeta.setDisplayName(" ");
        pane.setItemMeta(paneMeta);
        // Every slot gets a filler pane first, and the real buttons then overwrite their slots.
        // The blank name " " keeps the hover text empty.
        for (int i = 0; i < 45; i++) {
            inventory.setItem(i, pane);
        }

        // Cookie-Button (Hauptklicker)
        ItemStack cookie = new ItemStack(Material.COOKIE);
        ItemMeta cookieMeta = cookie.getItemMeta();
        cookieMeta.setDisplayName(ChatColor.GOLD + "Click Me!");
        List<String> cookieLore = new ArrayList<>();
        cookieLore.add(ChatColor.YELLOW + "Click to get " + playerClickValue.get(uuid) + " cookies!");
        cookieLore.add(ChatColor.GREEN + "Cookies: " + formatNumber(playerCookies.get(uuid)));
        cookieMeta.setLore(cookieLore);
        cookie.setItemMeta(cookieMeta);
        inventory.setItem(22, cookie);

        // Auto-Clicker Upgrade
        ItemStack autoClicker = new ItemStack(Material.REDSTONE);
        ItemMeta autoMeta = autoClicker.getItemMeta();
        autoMeta.setDisplayName(ChatColor.RED + "Auto-Clicker");
        List<String> autoLore = new ArrayList<>();
        autoLore.add(ChatColor.YELLOW + "Current level: " + playerAutoClickers.get(uuid));
        autoLore.add(ChatColor.YELLOW + "Cookies per second: " + (playerAutoClickers.get(uuid) * config.getInt("autoClicker.baseValue", 1)));
        autoLore.add(ChatColor.YELLOW + "Cost: " + formatNumber(getAutoClickerPrice(uuid)) + " cookies");
        autoMeta.setLore(autoLore);
        autoClicker.setItemMeta(autoMeta);
        inventory.setItem(11, autoClicker);

        // Helper Skins
        String[] helperNames = {"Cookie Farmer", "Cookie Baker", "Cookie Chef", "Cookie Master", "Cookie Wizard", "Cookie Overlord"};
        Material[] helperMaterials = {Material.IRON_HOE, Material.FURNACE, Material.CRAFTING_TABLE,
                Material.DIAMOND, Material.ENCHANTING_TABLE, Material.BEACON};

        // Math.min(6, 6) is 6, so each helper name is paired with the material at the same index
        // and placed in slots 29 to 34.
        for (int i = 0; i < Math.min(6, helperNames.length); i++) {
            ItemStack helper = new ItemStack(helperMaterials[i]);
            ItemMeta helperMeta = helper.getItemMeta();
            helperMeta.setDisplayName(ChatColor.AQUA + helperNames[i]);
            List<String> helperLore = new ArrayList<>();

            // Zeige den Helper-Level nur wenn der Spieler Helper besitzt
            int helperLevel = 0;
            if (playerHelpers.containsKey(uuid)) {
                // Berechne den Helper-Level aus der Gesamtmenge
                helperLevel = playerHelpers.get(uuid) / 6;
                // Zusätzliche Helfer verteilen sich gleichmäßig
                if (i < playerHelpers.get(uuid) % 6) {
                    helperLevel++;
                }
            }

            helperLore.add(ChatColor.YELLOW + "Current level: " + helperLevel);
            helperLore.add(ChatColor.YELLOW + "Cookies per second: " + (helperLevel * config.getInt("helpers.baseValue", 5)));
            helperLore.add(ChatColor.YELLOW + "Works even when offline!");
            // The price differs per slot through helperIndex, but all slots raise the same shared
            // total.
            helperLore.add(ChatColor.YELLOW + "Cost: " + formatNumber(getHelperPrice(uuid, i)) + " cookies");
            helperMeta.setLore(helperLore);
            helper.setItemMeta(helperMeta);
            inventory.setItem(29 + i, helper);
        }

        // Click Value Upgrade
        ItemStack clickUpgrade = new ItemStack(Material.GOLDEN_APPLE);
        ItemMeta clickMeta = clickUpgrade.getItemMeta();
        clickMeta.setDisplayName(ChatColor.GOLD + "Click Value Upgrade");
        List<String> clickLore = new ArrayList<>();
        clickLore.add(ChatColor.YELLOW + "Current value: " + playerClickValue.get(uuid) + " cookies/click");
        clickLore.add(ChatColor.YELLOW + "Cost: " + formatNumber(getClickUpgradePrice(uuid)) + " cookies");
        clickMeta.setLore(clickLore);
        clickUpgrade.setItemMeta(clickMeta);
        inventory.setItem(15, clickUpgrade);

        // Prestige System
        int prestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);
        // Levels 0–3 get a clickable nether star. Level 4 gets a dragon egg, which the click
        // handler ignores because it matches only NETHER_STAR at slot 40.
        if (prestigeLevel < 4) {
            long requiredCookies = getPrestigeRequirement(prestigeLevel);
            ItemStack prestige = new ItemStack(Material.NETHER_STAR);
            ItemMeta prestigeMeta = prestige.getItemMeta();
            prestigeMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Prestige " + (prestigeLevel + 1));
            List<String> prestigeLore = new ArrayList<>();
            prestigeLore.add(ChatColor.YELLOW + "Current Prestige: " + prestigeLevel);
            prestigeLore.add(ChatColor.YELLOW + "Tokens: " + playerPrestigeTokens.getOrDefault(uuid, 0));
            prestigeLore.add(ChatColor.YELLOW + "Required Cookies: " + formatNumber(requiredCookies));
            prestigeLore.add(ChatColor.YELLOW + "Reward: " + getPrestigeTokenReward(prestigeLevel) + " tokens");
            prestigeLore.add(ChatColor.RED + "Warning: Resets your cookies and upgrades!");
            prestigeMeta.setLore(prestigeLore);
            prestige.setItemMeta(prestigeMeta);
            inventory.setItem(40, prestige);
        } else {
            // Max Prestige erreicht
            ItemStack maxPrestige = new ItemStack(Material.DRAGON_EGG);
            ItemMeta maxMeta = maxPrestige.getItemMeta();
            maxMeta.setDisplayName(ChatColor.GOLD + "Maximum Prestige Reached!");
            List<String> maxLore = new ArrayList<>();
            maxLore.add(ChatColor.YELLOW + "Prestige: " + prestigeLevel);
            maxLore.add(ChatColor.YELLOW + "Tokens: " + playerPrestigeTokens.getOrDefault(uuid, 0));
            maxMeta.setLore(maxLore);
            maxPrestige.setItemMeta(maxMeta);
            inventory.setItem(40, maxPrestige);
        }

        // Shop Button
        ItemStack shop = new ItemStack(Material.CHEST);
        ItemMeta shopMeta = shop.getItemMeta();
        shopMeta.setDisplayName(ChatColor.GREEN + "Cookie Shop");
        shop.setItemMeta(shopMeta);
        inventory.setItem(44, shop);

        player.openInventory(inventory);
    }

    /**
     * Builds the 54-slot shop: counters at 3 and 5, section labels at 10 and 28, the money button
     * at 22 when Vault is present, cookie items from 19, prestige items from 37, and back at 49.
     * The click handler decodes these same positions.
     */
    private void openShopGUI(Player player) {
        UUID uuid = player.getUniqueId();

        // Loaded lazily for the same reason as in openClickerGUI: the cookie counter below unboxes
        // playerCookies.get(uuid).
        if (!playerCookies.containsKey(uuid)) {
            loadPlayerData(uuid);
        }

        int invSize = 54; // 6 Reihen
        Inventory inventory = Bukkit.createInventory(null, invSize, ChatColor.GREEN + "Cookie Shop");

        // Hintergrund-Glas-Scheiben
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta paneMeta = pane.getItemMeta();
        paneMeta.setDisplayName(" ");
        pane.setItemMeta(paneMeta);
        for (int i = 0; i < invSize; i++) {
            inventory.setItem(i, pane);
        }

        // Cookie Counter Item
        ItemStack cookieCounter = new ItemStack(Material.COOKIE);
        ItemMeta counterMeta = cookieCounter.getItemMeta();
        counterMeta.setDisplayName(ChatColor.GREEN + "Your Cookies");
        List<String> counterLore = new ArrayList<>();
        counterLore.add(ChatColor.YELLOW + "Cookies: " + formatNumber(playerCookies.get(uuid)));
        counterMeta.setLore(counterLore);
        cookieCounter.setItemMeta(counterMeta);
        inventory.setItem(3, cookieCounter);

        // Prestige Token Counter
        ItemStack tokenCounter = new ItemStack(Material.NETHER_STAR);
        ItemMeta tokenMeta = tokenCounter.getItemMeta();
        tokenMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Your Prestige Tokens");
        List<String> tokenLore = new ArrayList<>();
        tokenLore.add(ChatColor.LIGHT_PURPLE + "Tokens: " + playerPrestigeTokens.getOrDefault(uuid, 0));
        tokenLore.add(ChatColor.YELLOW + "Prestige Level: " + playerPrestigeLevel.getOrDefault(uuid, 0));
        tokenMeta.setLore(tokenLore);
        tokenCounter.setItemMeta(tokenMeta);
        inventory.setItem(5, tokenCounter);

        // Economy Shop (nur wenn Vault verfügbar)
        if (economy != null) {
            ItemStack money = new ItemStack(Material.GOLD_INGOT);
            ItemMeta moneyMeta = money.getItemMeta();
            moneyMeta.setDisplayName(ChatColor.YELLOW + "Convert Cookies to Money");
            List<String> moneyLore = new ArrayList<>();
            // Read again on each click in the handler, so the rate shown here and the rate charged
            // match until the config changes.
            int cookiesPerDollar = config.getInt("economy.cookiesPerDollar", 1000);
            moneyLore.add(ChatColor.YELLOW + "Exchange rate: " + formatNumber(cookiesPerDollar) + " cookies = $1");
            moneyLore.add(ChatColor.GREEN + "Click: Convert one batch");
            moneyLore.add(ChatColor.GREEN + "Shift+Click: Convert ALL cookies");
            moneyMeta.setLore(moneyLore);
            money.setItemMeta(moneyMeta);
            inventory.setItem(22, money);
        }

        // Cookie Items
        int cookieSlot = 19;
        int prestigeSlot = 37;

        // Trennlinie für Cookie-Items
        ItemStack cookieLabel = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta cookieLabelMeta = cookieLabel.getItemMeta();
        cookieLabelMeta.setDisplayName(ChatColor.GOLD + "Cookie Items");
        cookieLabel.setItemMeta(cookieLabelMeta);
        inventory.setItem(10, cookieLabel);

        // Trennlinie für Prestige-Items
        ItemStack prestigeLabel = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta prestigeLabelMeta = prestigeLabel.getItemMeta();
        prestigeLabelMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Prestige Token Items");
        prestigeLabel.setItemMeta(prestigeLabelMeta);
        inventory.setItem(28, prestigeLabel);

        // Zurück Button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Clicker");
        back.setItemMeta(backMeta);
        inventory.setItem(49, back);

        // Durchlaufen aller Shop-Items und Platzierung im richtigen Bereich
        for (Map.Entry<String, CustomShopItem> entry : shopItems.entrySet()) {
            CustomShopItem item = entry.getValue();
            ItemStack shopItem = new ItemStack(item.getMaterial());
            ItemMeta shopMeta = shopItem.getItemMeta();
            List<String> shopLore = new ArrayList<>();

            if (item.isPrestigeItem()) {
                // Prestige items fill slots 37 to 44, cookie items slots 19 to 26 (without 22 while the
                // money button stands there); the rest are not shown and cannot be bought.
                if (prestigeSlot < 45) { // Bis zur vorletzten Reihe
                    shopMeta.setDisplayName(ChatColor.LIGHT_PURPLE + item.getName());
                    shopLore.add(ChatColor.LIGHT_PURPLE + "Price: " + item.getTokenPrice() + " prestige tokens");
                    if (!item.getCommand().isEmpty()) {
                        shopLore.add(ChatColor.GRAY + "Special item with command effect");
                    }
                    shopMeta.setLore(shopLore);
                    shopItem.setItemMeta(shopMeta);
                    inventory.setItem(prestigeSlot, shopItem);
                    prestigeSlot++;
                }
            } else {
                // Skips slot 22 while the money button stands there. With Vault, 7 cookie items
                // fit (19–21 and 23–26); without it, 8 fit.
                if (cookieSlot == 22 && economy != null) cookieSlot++;
                if (cookieSlot < 27) { // Nur Slots 19 bis 26
                    shopMeta.setDisplayName(ChatColor.YELLOW + item.getName());
                    shopLore.add(ChatColor.YELLOW + "Price: " + formatNumber(item.getPrice()) + " cookies");
                    if (!item.getCommand().isEmpty()) {
                        shopLore.add(ChatColor.GRAY + "Special item with command effect");
                    }
                    shopMeta.setLore(shopLore);
                    shopItem.setItemMeta(shopMeta);
                    inventory.setItem(cookieSlot, shopItem);
                    cookieSlot++;
                }
            }
        }

        player.openInventory(inventory);
    }

    /**
     * Checks the level cap and the cookie requirement again at confirm time, because cookies may
     * have changed since the request. On success it zeroes cookies, auto-clickers and helpers,
     * sets click value back to 1, and keeps tokens plus the reward. For example, level 0 with 12M
     * cookies becomes level 1 with 0 cookies and 5 more tokens. The early returns leave the
     * pending entry in place.
     */
    private void doPrestige(Player player) {
        UUID uuid = player.getUniqueId();
        int currentPrestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);

        if (currentPrestigeLevel >= 4) {
            player.sendMessage(ChatColor.RED + "You've reached the maximum prestige level!");
            return;
        }

        long requiredCookies = getPrestigeRequirement(currentPrestigeLevel);
        if (playerCookies.getOrDefault(uuid, 0L) < requiredCookies) {
            player.sendMessage(ChatColor.RED + "You need " + formatNumber(requiredCookies) + " cookies to prestige!");
            return;
        }

        // Belohnung und Reset
        int tokenReward = getPrestigeTokenReward(currentPrestigeLevel);
        playerCookies.put(uuid, 0L);
        playerClickValue.put(uuid, 1);
        playerAutoClickers.put(uuid, 0);
        playerHelpers.put(uuid, 0);
        playerPrestigeLevel.put(uuid, currentPrestigeLevel + 1);
        playerPrestigeTokens.put(uuid, playerPrestigeTokens.getOrDefault(uuid, 0) + tokenReward);

        player.sendMessage(ChatColor.GOLD + "Congratulations! You've prestiged to level " +
                (currentPrestigeLevel + 1) + " and earned " + tokenReward + " prestige tokens!");

        // Entferne die Bestaetigungsanfrage
        pendingPrestige.remove(uuid);
    }

    /**
     * Shows a 27-slot menu with one book at slot 13 to players with cookieclickerx.admin. Clicking
     * the book only prints how to use the additem command.
     */
    private void openAdminGUI(Player player) {
        if (!player.hasPermission("cookieclickerx.admin")) {
            player.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return;
        }

        Inventory inventory = Bukkit.createInventory(null, 27, ChatColor.DARK_RED + "Cookie Admin");

        // Add Item Button
        ItemStack createItem = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta createMeta = createItem.getItemMeta();
        createMeta.setDisplayName(ChatColor.GREEN + "Create Shop Item");
        createItem.setItemMeta(createMeta);
        inventory.setItem(13, createItem);

        player.openInventory(inventory);
    }

    /**
     * Computes baseCost × 2.5^level ÷ (1 + 0.1 × prestige) and truncates to long. For example,
     * base 1000, level 2 and prestige 1 give 1000 × 6.25 = 6250, divided by 1.1 is 5681.8, so the
     * price is 5681.
     */
    private long getAutoClickerPrice(UUID uuid) {
        int level = playerAutoClickers.getOrDefault(uuid, 0);
        int prestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);
        double basePrice = config.getLong("autoClicker.baseCost", 1000);
        return (long) (basePrice * Math.pow(2.5, level) / (1 + prestigeLevel * 0.1)); // Prestige divides the cost by (1 + 0.1 per level)
    }

    /**
     * The price multiplier is 1.5 × (index + 1), growing by ×2.7 for every six helpers owned in
     * total, with the same prestige discount. For example, index 2 with 7 helpers, prestige 0 and
     * base 2000 gives 2000 × 4.5 × 2.7 = 24300.
     */
    public long getHelperPrice(UUID uuid, int helperIndex) {
        int totalHelpers = playerHelpers.getOrDefault(uuid, 0);
        int prestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);
        double basePrice = config.getLong("helpers.baseCost", 2000);

        // Unterschiedliche Kostenstruktur je nach Helfertyp
        double helperMultiplier = 1.5 + (helperIndex * 1.5);
        // The tier comes from the shared total, so buying any helper raises all six prices once
        // the total crosses a multiple of 6.
        int helperTier = totalHelpers / 6;

        return (long) (basePrice * helperMultiplier * Math.pow(2.7, helperTier) / (1 + prestigeLevel * 0.1));
    }

    /**
     * The current click value is used as the exponent. The first upgrade from value 1 costs 500 ×
     * 2 = 1000, and at value 5 it costs 500 × 32 = 16000, both at prestige 0.
     */
    private long getClickUpgradePrice(UUID uuid) {
        int level = playerClickValue.getOrDefault(uuid, 1);
        int prestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);
        double basePrice = config.getLong("clickUpgrade.baseCost", 500);
        return (long) (basePrice * Math.pow(2.0, level) / (1 + prestigeLevel * 0.1));
    }

    /**
     * Values under 1000, negatives included, print as plain digits; larger ones print with one
     * decimal and a K, M or B suffix, so 2,345,678 becomes "2.3M". String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    private String formatNumber(long number) {
        if (number < 1000) {
            return String.valueOf(number);
        } else if (number < 1000000) {
            return String.format("%.1fK", number / 1000.0);
        } else if (number < 1000000000) {
            return String.format("%.1fM", number / 1000000.0);
        } else {
            return String.format("%.1fB", number / 1000000000.0);
        }
    }

    /**
     * Routes a click by the view title to one of three menus. Each branch cancels the event so
     * items can't be taken, and ignores empty slots. Raw slots below the menu size belong to the
     * top menu, so the slot ranges below never match the player's own inventory.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        UUID uuid = player.getUniqueId();
        String title = event.getView().getTitle();

        if (title.equals(ChatColor.GOLD + "Cookie Clicker")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

            // Cookie klicken
            if (event.getRawSlot() == 22 && event.getCurrentItem().getType() == Material.COOKIE) {
                long currentTime = System.currentTimeMillis();
                long lastClick = lastClickTime.getOrDefault(uuid, 0L);

                // Cooldown zwischen Klicks
                if (currentTime - lastClick >= CLICK_COOLDOWN) {
                    lastClickTime.put(uuid, currentTime);

                    int clickValue = playerClickValue.getOrDefault(uuid, 1);
                    addCookies(uuid, clickValue);
                    updateClickerGUI(player);
                }
            }
            // Auto-Clicker kaufen
            else if (event.getRawSlot() == 11 && event.getCurrentItem().getType() == Material.REDSTONE) {
                // The price is computed before the level goes up, and updateClickerGUI then shows
                // the next, higher price.
                long price = getAutoClickerPrice(uuid);
                if (playerCookies.getOrDefault(uuid, 0L) >= price) {
                    playerCookies.put(uuid, playerCookies.get(uuid) - price);
                    playerAutoClickers.put(uuid, playerAutoClickers.getOrDefault(uuid, 0) + 1);
                    updateClickerGUI(player);
                } else {
                    player.sendMessage(ChatColor.RED + "You don't have enough cookies!");
                }
            }
            // Helper kaufen
            else if (event.getRawSlot() >= 29 && event.getRawSlot() <= 34) {
                int helperIndex = event.getRawSlot() - 29;
                long price = getHelperPrice(uuid, helperIndex);

                if (playerCookies.getOrDefault(uuid, 0L) >= price) {
                    playerCookies.put(uuid, playerCookies.get(uuid) - price);
                    playerHelpers.put(uuid, playerHelpers.getOrDefault(uuid, 0) + 1);
                    updateClickerGUI(player);
                } else {
                    player.sendMessage(ChatColor.RED + "You don't have enough cookies!");
                }
            }
            // Click Value Upgrade kaufen
            else if (event.getRawSlot() == 15 && event.getCurrentItem().getType() == Material.GOLDEN_APPLE) {
                long price = getClickUpgradePrice(uuid);
                if (playerCookies.getOrDefault(uuid, 0L) >= price) {
                    playerCookies.put(uuid, playerCookies.get(uuid) - price);
                    int newClickValue = playerClickValue.getOrDefault(uuid, 1) + 1;

                    int maxClickValue = config.getInt("clickUpgrade.maxValue", 100);
                    if (newClickValue <= maxClickValue) {
                        playerClickValue.put(uuid, newClickValue);
                        updateClickerGUI(player);
                    } else {
                        player.sendMessage(ChatColor.RED + "You've reached the maximum click value!");
                        playerCookies.put(uuid, playerCookies.get(uuid) + price); // Refund
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "You don't have enough cookies!");
                }
            }
            else if (event.getRawSlot() == 40 && event.getCurrentItem().getType() == Material.NETHER_STAR) {
                int prestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);
                if (prestigeLevel < 4) {
                    long requiredCookies = getPrestigeRequirement(prestigeLevel);
                    if (playerCookies.getOrDefault(uuid, 0L) >= requiredCookies) {
                        // Bestaetigung anfordern
                        player.closeInventory();
                        player.sendMessage(ChatColor.GOLD + "Are you sure you want to prestige? Type " +
                                ChatColor.GREEN + "/cookieclicker confirm" + ChatColor.GOLD +
                                " to confirm or " + ChatColor.RED + "/cookieclicker cancel" +
                                ChatColor.GOLD + " to cancel.");
                        pendingPrestige.add(uuid);
                    } else {
                        player.sendMessage(ChatColor.RED + "You need " + formatNumber(requiredCookies) + " cookies to prestige!");
                    }
                }
            }
            // Shop öffnen
            else if (event.getRawSlot() == 44 && event.getCurrentItem().getType() == Material.CHEST) {
                openShopGUI(player);
            }
        }
        else if (title.equals(ChatColor.GREEN + "Cookie Shop")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

            // Zurück Button
            if (event.getRawSlot() == 49 && event.getCurrentItem().getType() == Material.BARRIER) {
                openClickerGUI(player);
                return;
            }

            // Konvertiere Cookies zu Dollar (nur wenn Economy verfügbar ist)
            if (event.getRawSlot() == 22 && event.getCurrentItem().getType() == Material.GOLD_INGOT && economy != null) {
                long cookies = playerCookies.getOrDefault(uuid, 0L);
                int cookiesPerDollar = config.getInt("economy.cookiesPerDollar", 1000);

                if (cookies >= cookiesPerDollar) {
                    // Shift-Klick: Alle Cookies umwandeln
                    if (event.isShiftClick()) {
                        int dollars = (int)(cookies / cookiesPerDollar);
                        long cookiesToRemove = (long) dollars * cookiesPerDollar;
                        playerCookies.put(uuid, cookies - cookiesToRemove);
                        economy.depositPlayer(player, dollars);
                        player.sendMessage(ChatColor.GREEN + "Converted " + formatNumber(cookiesToRemove) + " cookies to $" + dollars + "!");
                    }
                    // Normaler Klick: Nur einen Batch umwandeln
                    else {
                        playerCookies.put(uuid, cookies - cookiesPerDollar);
                        economy.depositPlayer(player, 1);
                        player.sendMessage(ChatColor.GREEN + "Converted " + formatNumber(cookiesPerDollar) + " cookies to $1!");
                    }
                    updateShopGUI(player);
                } else {
                    player.sendMessage(ChatColor.RED + "You need at least " + cookiesPerDollar + " cookies to convert to money!");
                }
            }
            // Cookie-Items kaufen
            else if (event.getRawSlot() >= 19 && event.getRawSlot() <= 26) {
                // Undoes the slot skip from openShopGUI: with Vault, slots above 22 subtract 20
                // instead of 19, so slot 23 maps to index 3, the fourth cookie item. Pane slots
                // past the last item map to an index with no item and return null, so nothing
                // happens.
                CustomShopItem item = getShopItemBySlot(event.getRawSlot() - (economy != null && event.getRawSlot() > 22 ? 20 : 19), false);
                if (item != null) {
                    long cookies = playerCookies.getOrDefault(uuid, 0L);
                    if (cookies >= item.getPrice()) {
                        playerCookies.put(uuid, cookies - item.getPrice());

                        // A non-empty command is run as the console with %player% replaced by the
                        // buyer's name. Otherwise the buyer gets one plain item of the configured
                        // material with the item's name.
                        if (!item.getCommand().isEmpty()) {
                            String command = item.getCommand().replace("%player%", player.getName());
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                        }
                        else {
                            ItemStack itemStack = new ItemStack(item.getMaterial());
                            ItemMeta meta = itemStack.getItemMeta();
                            meta.setDisplayName(ChatColor.AQUA + item.getName());
                            itemStack.setItemMeta(meta);
                            player.getInventory().addItem(itemStack);
                        }

                        player.sendMessage(ChatColor.GREEN + "Purchased " + item.getName() + " for " + formatNumber(item.getPrice()) + " cookies!");
                        updateShopGUI(player);
                    } else {
                        player.sendMessage(ChatColor.RED + "You don't have enough cookies!");
                    }
                }
            }
            // Prestige-Token-Items kaufen
            else if (event.getRawSlot() >= 37 && event.getRawSlot() <= 44) {
                // Prestige items start at slot 37 with nothing skipped, so the index is simply
                // slot − 37. Payment is in tokens, and the cookie balance is not touched.
                CustomShopItem item = getShopItemBySlot(event.getRawSlot() - 37, true);
                if (item != null) {
                    int tokens = playerPrestigeTokens.getOrDefault(uuid, 0);
                    if (tokens >= item.getTokenPrice()) {
                        playerPrestigeTokens.put(uuid, tokens - item.getTokenPrice());

                        if (!item.getCommand().isEmpty()) {
                            String command = item.getCommand().replace("%player%", player.getName());
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                        }
                        else {
                            ItemStack itemStack = new ItemStack(item.getMaterial());
                            ItemMeta meta = itemStack.getItemMeta();
                            meta.setDisplayName(ChatColor.LIGHT_PURPLE + item.getName());
                            itemStack.setItemMeta(meta);
                            player.getInventory().addItem(itemStack);
                        }

                        player.sendMessage(ChatColor.GREEN + "Purchased " + item.getName() + " for " + item.getTokenPrice() + " prestige tokens!");
                        updateShopGUI(player);
                    } else {
                        player.sendMessage(ChatColor.RED + "You don't have enough prestige tokens!");
                    }
                }
            }
        }
        else if (title.equals(ChatColor.DARK_RED + "Cookie Admin")) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

            // Item hinzufügen
            if (event.getRawSlot() == 13 && event.getCurrentItem().getType() == Material.WRITABLE_BOOK) {
                player.closeInventory();
                player.sendMessage(ChatColor.GREEN + "Please hold the item you want to add to the shop in your hand.");
                player.sendMessage(ChatColor.GREEN + "Then use /cookieadmin additem <name> <price> [command]");
            }
        }
    }

    /**
     * Changes lore in place on the stacks in the open menu instead of rebuilding it, and does
     * nothing if the player is no longer on the clicker view. Display names and materials stay as
     * openClickerGUI placed them, so slot 40 keeps its original item type.
     */
    private void updateClickerGUI(Player player) {
        if (player.getOpenInventory().getTitle().equals(ChatColor.GOLD + "Cookie Clicker")) {
            Inventory inv = player.getOpenInventory().getTopInventory();
            UUID uuid = player.getUniqueId();

            // Cookie-Item aktualisieren
            ItemStack cookie = inv.getItem(22);
            if (cookie != null && cookie.getType() == Material.COOKIE) {
                ItemMeta cookieMeta = cookie.getItemMeta();
                List<String> cookieLore = new ArrayList<>();
                cookieLore.add(ChatColor.YELLOW + "Click to get " + playerClickValue.get(uuid) + " cookies!");
                cookieLore.add(ChatColor.GREEN + "Cookies: " + formatNumber(playerCookies.get(uuid)));
                cookieMeta.setLore(cookieLore);
                cookie.setItemMeta(cookieMeta);
            }

            // Auto-Clicker aktualisieren
            ItemStack autoClicker = inv.getItem(11);
            if (autoClicker != null && autoClicker.getType() == Material.REDSTONE) {
                ItemMeta autoMeta = autoClicker.getItemMeta();
                List<String> autoLore = new ArrayList<>();
                autoLore.add(ChatColor.YELLOW + "Current level: " + playerAutoClickers.get(uuid));
                autoLore.add(ChatColor.YELLOW + "Cookies per second: " + (playerAutoClickers.get(uuid) * config.getInt("autoClicker.baseValue", 1)));
                autoLore.add(ChatColor.YELLOW + "Cost: " + formatNumber(getAutoClickerPrice(uuid)) + " cookies");
                autoMeta.setLore(autoLore);
                autoClicker.setItemMeta(autoMeta);
            }

            // Click Upgrade aktualisieren
            ItemStack clickUpgrade = inv.getItem(15);
            if (clickUpgrade != null && clickUpgrade.getType() == Material.GOLDEN_APPLE) {
                ItemMeta clickMeta = clickUpgrade.getItemMeta();
                List<String> clickLore = new ArrayList<>();
                clickLore.add(ChatColor.YELLOW + "Current value: " + playerClickValue.get(uuid) + " cookies/click");
                clickLore.add(ChatColor.YELLOW + "Cost: " + formatNumber(getClickUpgradePrice(uuid)) + " cookies");
                clickMeta.setLore(clickLore);
                clickUpgrade.setItemMeta(clickMeta);
            }
            // Helper Skins aktualisieren
            String[] helperNames = {"Cookie Farmer", "Cookie Baker", "Cookie Chef", "Cookie Master", "Cookie Wizard", "Cookie Overlord"};
            for (int i = 0; i < Math.min(6, helperNames.length); i++) {
                ItemStack helper = inv.getItem(29 + i);
                // Slots 29–34 always hold helper items in this menu, so a non-null check is enough
                // before rewriting their lore.
                if (helper != null) {
                    ItemMeta helperMeta = helper.getItemMeta();

                    // Berechne den Helper-Level nur wenn der Spieler Helper besitzt
                    int helperLevel = 0;
                    if (playerHelpers.containsKey(uuid)) {
                        // Berechne den Helper-Level aus der Gesamtmenge
                        helperLevel = playerHelpers.get(uuid) / 6;
                        // Zusätzliche Helfer verteilen sich gleichmäßig
                        if (i < playerHelpers.get(uuid) % 6) {
                            helperLevel++;
                        }
                    }

                    List<String> helperLore = new ArrayList<>();
                    helperLore.add(ChatColor.YELLOW + "Current level: " + helperLevel);
                    helperLore.add(ChatColor.YELLOW + "Cookies per second: " + (helperLevel * config.getInt("helpers.baseValue", 5)));
                    helperLore.add(ChatColor.YELLOW + "Works even when offline!");
                    helperLore.add(ChatColor.YELLOW + "Cost: " + formatNumber(getHelperPrice(uuid, i)) + " cookies");
                    helperMeta.setLore(helperLore);
                    helper.setItemMeta(helperMeta);
                }
            }

            // Prestige aktualisieren
            int prestigeLevel = playerPrestigeLevel.getOrDefault(uuid, 0);
            ItemStack prestige = inv.getItem(40);
            if (prestige != null) {
                ItemMeta prestigeMeta = prestige.getItemMeta();
                List<String> prestigeLore = new ArrayList<>();
                if (prestigeLevel < 4) {
                    long requiredCookies = getPrestigeRequirement(prestigeLevel);
                    prestigeLore.add(ChatColor.YELLOW + "Current Prestige: " + prestigeLevel);
                    prestigeLore.add(ChatColor.YELLOW + "Tokens: " + playerPrestigeTokens.getOrDefault(uuid, 0));
                    prestigeLore.add(ChatColor.YELLOW + "Required Cookies: " + formatNumber(requiredCookies));
                    prestigeLore.add(ChatColor.YELLOW + "Reward: " + getPrestigeTokenReward(prestigeLevel) + " tokens");
                    prestigeLore.add(ChatColor.RED + "Warning: Resets your cookies and upgrades!");
                } else {
                    prestigeLore.add(ChatColor.YELLOW + "Prestige: " + prestigeLevel);
                    prestigeLore.add(ChatColor.YELLOW + "Tokens: " + playerPrestigeTokens.getOrDefault(uuid, 0));
                }
                prestigeMeta.setLore(prestigeLore);
                prestige.setItemMeta(prestigeMeta);
            }
        }
    }
    /**
     * Saves first so in-memory progress reaches the file before reloadConfig reads it again.
     * Afterwards only prestige data is loaded back; the other fields return lazily when the player
     * next opens a menu. pendingPrestige and lastClickTime are kept.
     */
    public void reloadPlugin() {
        // Speichere Daten bevor wir die Config neu laden
        savePlayerData();
        savePlayerPrestigeData();

        // Config neu laden
        reloadConfig();
        config = getConfig();

        // Shop-Items neu laden
        loadShopItems();

        // Spielerdaten leeren und Prestige-Daten neu laden
        playerCookies.clear();
        playerClickValue.clear();
        playerAutoClickers.clear();
        playerHelpers.clear();
        playerPrestigeLevel.clear();
        playerPrestigeTokens.clear();
        loadPlayerPrestigeData();

        getLogger().info("CookieClickerX has been reloaded!");
    }
    /**
     * Refreshes only the counters at slots 3 and 5 after a purchase or conversion; shop item slots
     * are left unchanged.
     */
    private void updateShopGUI(Player player) {
        if (player.getOpenInventory().getTitle().equals(ChatColor.GREEN + "Cookie Shop")) {
            Inventory inv = player.getOpenInventory().getTopInventory();
            UUID uuid = player.getUniqueId();

            // Cookie-Zähler aktualisieren
            ItemStack cookieCounter = inv.getItem(3);
            if (cookieCounter != null) {
                ItemMeta counterMeta = cookieCounter.getItemMeta();
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "Cookies: " + formatNumber(playerCookies.get(uuid)));
                counterMeta.setLore(lore);
                cookieCounter.setItemMeta(counterMeta);
            }

            // Prestige-Token-Zähler aktualisieren
            ItemStack tokenCounter = inv.getItem(5);
            if (tokenCounter != null) {
                ItemMeta tokenMeta = tokenCounter.getItemMeta();
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.LIGHT_PURPLE + "Tokens: " + playerPrestigeTokens.getOrDefault(uuid, 0));
                lore.add(ChatColor.YELLOW + "Prestige Level: " + playerPrestigeLevel.getOrDefault(uuid, 0));
                tokenMeta.setLore(lore);
                tokenCounter.setItemMeta(tokenMeta);
            }
        }
    }

    /**
     * Returns the index-th item of the requested kind, counting in map iteration order, or null
     * when the index is negative or past the end. For example, with the order A (cookie), B
     * (prestige), C (cookie), cookie index 1 returns C.
     */
    private CustomShopItem getShopItemBySlot(int index, boolean isPrestigeItem) {
        if (index < 0) return null;

        int count = 0;
        for (Map.Entry<String, CustomShopItem> entry : shopItems.entrySet()) {
            CustomShopItem item = entry.getValue();
            if (item.isPrestigeItem() == isPrestigeItem) {
                if (count == index) {
                    return item;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Catches the exact messages "/cookieclicker confirm" and "/cookieclicker cancel"
     * (case-insensitive, no extra words) before normal command dispatch, and cancels them so
     * CommandHandler does not handle them a second time. Other forms such as "/clicker confirm"
     * reach CommandHandler's own confirm and cancel branches.
     */
    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (event.getMessage().equalsIgnoreCase("/cookieclicker confirm")) {
            event.setCancelled(true);
            if (pendingPrestige.contains(uuid)) {
                doPrestige(player);
            } else {
                player.sendMessage(ChatColor.RED + "You don't have a pending prestige!");
            }
        }
        else if (event.getMessage().equalsIgnoreCase("/cookieclicker cancel")) {
            event.setCancelled(true);
            if (pendingPrestige.contains(uuid)) {
                pendingPrestige.remove(uuid);
                player.sendMessage(ChatColor.YELLOW + "Prestige cancelled.");
            } else {
                player.sendMessage(ChatColor.RED + "You don't have a pending prestige!");
            }
        }
    }

    // Klasse für benutzerdefinierte Shop-Items
    private class CustomShopItem {
        private final String name;
        private final Material material;
        private final long price;
        private final int tokenPrice;
        private final String command;
        private final boolean prestigeItem;

        /**
         * Shortcut for a cookie-priced item: token price 0, not a prestige item.
         */
        public CustomShopItem(String name, Material material, long price, String command) {
            this(name, material, price, 0, command, false);
        }

        public CustomShopItem(String name, Material material, long price, int tokenPrice, String command, boolean prestigeItem) {
            this.name = name;
            this.material = material;
            this.price = price;
            this.tokenPrice = tokenPrice;
            this.command = command;
            this.prestigeItem = prestigeItem;
        }

        public String getName() {
            return name;
        }

        public Material getMaterial() {
            return material;
        }

        public long getPrice() {
            return price;
        }

        public int getTokenPrice() {
            return tokenPrice;
        }

        public String getCommand() {
            return command;
        }

        public boolean isPrestigeItem() {
            return prestigeItem;
        }
    }

    // Command Handler
    private class CommandHandler implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                return true;
            }

            Player player = (Player) sender;
            UUID uuid = player.getUniqueId();

            // Both command names accept confirm and cancel as the first argument. Any other
            // argument, or none, opens the clicker menu.
            if (cmd.getName().equalsIgnoreCase("cookieclicker") || cmd.getName().equalsIgnoreCase("clicker")) {
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("confirm")) {
                        if (pendingPrestige.contains(uuid)) {
                            doPrestige(player);
                            return true;
                        } else {
                            player.sendMessage(ChatColor.RED + "You don't have a pending prestige!");
                            return true;
                        }
                    }
                    else if (args[0].equalsIgnoreCase("cancel")) {
                        if (pendingPrestige.contains(uuid)) {
                            pendingPrestige.remove(uuid);
                            player.sendMessage(ChatColor.YELLOW + "Prestige cancelled.");
                            return true;
                        } else {
                            player.sendMessage(ChatColor.RED + "You don't have a pending prestige!");
                            return true;
                        }
                    }
                }
                openClickerGUI(player);
                return true;
            }
            else if (cmd.getName().equalsIgnoreCase("cookieshop")) {
                openShopGUI(player);
                return true;
            }
            else if (cmd.getName().equalsIgnoreCase("cookieadmin")) {
                // Permission is checked here for every admin subcommand, the admin menu included.
                if (!player.hasPermission("cookieclickerx.admin")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }

                if (args.length == 0) {
                    openAdminGUI(player);
                    return true;
                }

                // The name is only args[1], so it cannot contain spaces. The material comes from
                // the item in the main hand, and any arguments after the price are joined with
                // spaces into the command.
                if (args[0].equalsIgnoreCase("additem")) {
                    if (args.length < 3) {
                        player.sendMessage(ChatColor.RED + "Usage: /cookieadmin additem <name> <price> [command]");
                        return true;
                    }

                    String name = args[1];
                    long price;
                    try {
                        price = Long.parseLong(args[2]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Price must be a number!");
                        return true;
                    }

                    ItemStack item = player.getInventory().getItemInMainHand();
                    if (item == null || item.getType() == Material.AIR) {
                        player.sendMessage(ChatColor.RED + "You must be holding an item!");
                        return true;
                    }

                    String commandToRun = "";
                    if (args.length > 3) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 3; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        commandToRun = sb.toString().trim();
                    }

                    // Generiere eine eindeutige ID für das Item
                    String itemId = "item_" + System.currentTimeMillis();

                    // Speichere das Item in der Konfiguration
                    config.set("shop.items." + itemId + ".name", name);
                    config.set("shop.items." + itemId + ".material", item.getType().toString());
                    config.set("shop.items." + itemId + ".price", price);
                    // The flag is written explicitly so a later loadShopItems does not have to
                    // infer it from tokenPrice.
                    config.set("shop.items." + itemId + ".isPrestigeItem", false);
                    if (!commandToRun.isEmpty()) {
                        config.set("shop.items." + itemId + ".command", commandToRun);
                    }
                    saveConfig();

                    // Füge das Item dem Shop hinzu
                    CustomShopItem shopItem = new CustomShopItem(name, item.getType(), price, 0, commandToRun, false);
                    shopItems.put(itemId, shopItem);

                    player.sendMessage(ChatColor.GREEN + "Added " + name + " to the shop for " + price + " cookies!");
                    return true;
                }
                else if (args[0].equalsIgnoreCase("addprestigeitem")) {
                    if (args.length < 3) {
                        player.sendMessage(ChatColor.RED + "Usage: /cookieadmin addprestigeitem <name> <tokenPrice> [command]");
                        return true;
                    }

                    String name = args[1];
                    int tokenPrice;
                    try {
                        tokenPrice = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Token price must be a number!");
                        return true;
                    }

                    ItemStack item = player.getInventory().getItemInMainHand();
                    if (item == null || item.getType() == Material.AIR) {
                        player.sendMessage(ChatColor.RED + "You must be holding an item!");
                        return true;
                    }

                    String commandToRun = "";
                    if (args.length > 3) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 3; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        commandToRun = sb.toString().trim();
                    }

                    // Generiere eine eindeutige ID für das Item
                    String itemId = "prestige_item_" + System.currentTimeMillis();

                    // Speichere das Item in der Konfiguration
                    config.set("shop.items." + itemId + ".name", name);
                    config.set("shop.items." + itemId + ".material", item.getType().toString());
                    config.set("shop.items." + itemId + ".price", 0);
                    config.set("shop.items." + itemId + ".tokenPrice", tokenPrice);
                    config.set("shop.items." + itemId + ".isPrestigeItem", true);
                    if (!commandToRun.isEmpty()) {
                        config.set("shop.items." + itemId + ".command", commandToRun);
                    }
                    saveConfig();

                    // Füge das Item dem Shop hinzu
                    CustomShopItem shopItem = new CustomShopItem(name, item.getType(), 0, tokenPrice, commandToRun, true);
                    shopItems.put(itemId, shopItem);

                    player.sendMessage(ChatColor.GREEN + "Added " + name + " to the shop for " + tokenPrice + " prestige tokens!");
                    return true;
                }
                else if (args[0].equalsIgnoreCase("reload")) {
                    // Config neu laden
                    reloadConfig();
                    config = getConfig();

                    // Shop-Items neu laden
                    loadShopItems();

                    player.sendMessage(ChatColor.GREEN + "Configuration reloaded!");
                    return true;
                }
            }
            // Reached for /cookieadmin with an unknown subcommand. Returning false makes Bukkit
            // send the usage text from plugin.yml.
            return false;
        }
    }
}
