package org.obnora.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.obnora.AntiXray;

public class PlayerListener implements Listener {

    private final AntiXray plugin;

    public PlayerListener(AntiXray plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Masks around the joining player at once, not waiting for the next periodic pass.
        plugin.getOreReplaceTask().processPlayerImmediately(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops this player's queued work so it never runs after the quit.
        plugin.getObfuscationEngine().cleanupPlayer(event.getPlayer());
    }
}
