// Stand-in for a Minecraft client: a player whom the person at the console acts as; what the player is sent and
// shown is printed behind the player's name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.entity.Player;

public class ConsolePlayer implements Player {
    private final ConsoleServer server;
    private final String name;
    private final Menu own = new Menu(36, "Crafting", this);
    private Menu open;
    boolean online;
    boolean op;

    ConsolePlayer(ConsoleServer server, String name) {
        this.server = server;
        this.name = name;
    }

    void print(String text) {
        server.print(name, text);
    }

    /** The id that a server in offline mode gives: the same name is the same player after a restart. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return offlineId(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    /** An op has every permission; other players have none. */
    @Override
    public boolean hasPermission(String permission) {
        // In Bukkit, players who aren't ops still hold permissions whose default is true or
        // not-op, and an op can lack a permission set to false.
        return op;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        open = (Menu) inventory;
        print("opens menu " + open.getTitle());
        return open;
    }

    @Override
    public void closeInventory() {
        if (open != null) {
            print("closes menu " + open.getTitle());
            open = null;
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return open != null ? open : own;
    }

    @Override
    public PlayerInventory getInventory() {
        return own;
    }
}
