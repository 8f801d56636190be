// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit.command;

/** The command being run; the plugin reads nothing from it. */
public class Command {
}
