// Stand-in for Bukkit's item types: only those Gambler names.
package org.bukkit;

public enum Material {
    IRON_ORE, COAL_BLOCK, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, PAPER
}
