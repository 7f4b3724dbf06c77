// Stand-in for the Minecraft server's inventories: slots with a title, which are their own view; a player's own
// inventory is one too, titled "Crafting", its main hand in slot 0.
package standin;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

class Menu implements PlayerInventory, InventoryView {
    private final ItemStack[] slots;
    private final String title;
    /** The player whose own inventory this is; null for a menu. */
    private final ConsolePlayer owner;

    Menu(int size, String title, ConsolePlayer owner) {
        this.slots = new ItemStack[size];
        this.title = title;
        this.owner = owner;
    }

    int size() {
        return slots.length;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Inventory getTopInventory() {
        return this;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    @Override
    public ItemStack getItemInMainHand() {
        // Slot 0 is always the main hand here; in Bukkit it is whichever hotbar slot the player
        // has selected.
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        // Each item takes a whole empty slot: unlike Bukkit, it is never merged into a partly full
        // stack of the same kind.
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            while (slot < slots.length && slots[slot] != null) {
                slot++;
            }
            if (slot == slots.length) {
                leftOver.put(i, items[i]);
            } else {
                slots[slot] = items[i];
                if (owner != null) {
                    owner.print("receives " + describe(items[i]));
                }
            }
        }
        return leftOver;
    }

    /** The title, then each slot but the grey background panes: material, name and lore. */
    String look() {
        StringBuilder text = new StringBuilder(ChatColor.stripColor(title));
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null && slots[slot].getType() != Material.GRAY_STAINED_GLASS_PANE) {
                text.append("\n  ").append(slot).append(' ').append(describe(slots[slot]));
            }
        }
        return text.toString();
    }

    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"");
        if (meta.getLore() != null) {
            text += " " + meta.getLore();
        }
        return ChatColor.stripColor(text);
    }
}
