package ru.caltanex.promoplugin.systems;

import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;

/**
 * Уведомления создателям промокодов
 */
public class NotificationSystem {

    private final Main plugin;

    public NotificationSystem(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Tells the code's creator, when online, who activated it. A creator that is offline or the
     * console gets nothing.
     */
    public void notifyOwner(PromoCode promoCode, Player activator) {
        Player owner = plugin.getServer().getPlayerExact(promoCode.getCreator());
        if (owner != null) {
            owner.sendMessage("§aИгрок §f" + activator.getName() + " §aактивировал ваш промокод §6" + promoCode.getName()
                    + " §7(" + promoCode.getUses() + "/" + promoCode.getMaxUses() + ")");
        }
    }
}
