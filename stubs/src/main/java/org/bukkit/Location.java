// Stand-in for the Bukkit API, not the real one: only what PromoPlugin calls (see README).
package org.bukkit;

/** Where a player stands; the stand-in has no world, so it holds nothing. */
public class Location {
}
