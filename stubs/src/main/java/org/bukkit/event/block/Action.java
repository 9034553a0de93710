// Stand-in for Bukkit's Action: how a player used what they hold.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
