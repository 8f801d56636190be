package ru.caltanex.promoplugin.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.gui.PromoStatsGUI;

/**
 * The statistics window is read-only: clicks in it are cancelled. Other inventories are left alone.
 */
public class GUIListener implements Listener {

    private final Main plugin;

    public GUIListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (isStatsWindow(event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (isStatsWindow(event.getView().getTitle())) {
            PromoStatsGUI.removePlayerPage(event.getPlayer().getName());
        }
    }

    /**
     * The window's title is promo.gui.title with the code in place of {code}, so the text around
     * {code} must stand at both ends.
     */
    private boolean isStatsWindow(String title) {
        String[] parts = plugin.getConfig().getString("promo.gui.title", "§6§lПромокод: {code}").split("\\{code\\}", -1);
        return title.startsWith(parts[0]) && title.endsWith(parts[parts.length - 1]);
    }
}
