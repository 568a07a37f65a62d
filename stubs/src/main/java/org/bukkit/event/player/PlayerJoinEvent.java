// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    /**
     * No join message, unlike Bukkit's event.
     */
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
