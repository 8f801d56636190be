// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
