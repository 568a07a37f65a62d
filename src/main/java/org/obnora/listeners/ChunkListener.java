package org.obnora.listeners;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.obnora.AntiXray;

public class ChunkListener implements Listener {

    private final AntiXray plugin;

    public ChunkListener(AntiXray plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Chunks in worlds that are not enabled are skipped before any logging or scheduling.
        if (!plugin.getConfigManager().isWorldEnabled(event.getWorld().getName())) {
            return;
        }

        Chunk chunk = event.getChunk();

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Chunk loaded at " + chunk.getX() + "," + chunk.getZ() +
                    " in world " + chunk.getWorld().getName());
        }

        // Только новые чанки, с задержкой до полной загрузки
        if (event.isNewChunk()) {
            // Chunks loaded from disk are not scheduled here; only freshly generated ones are.
            scheduleChunkObfuscation(chunk);
        }
    }

    @EventHandler
    public void onChunkPopulate(ChunkPopulateEvent event) {
        if (!plugin.getConfigManager().isWorldEnabled(event.getWorld().getName())) {
            return;
        }

        Chunk chunk = event.getChunk();

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Chunk populated at " + chunk.getX() + "," + chunk.getZ());
        }

        // Population is handled whether or not the load event already scheduled the chunk.
        scheduleChunkObfuscation(chunk);
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Unloads skip the world check because they only log, and only in debug mode.
        Chunk chunk = event.getChunk();

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("Chunk unloaded at " + chunk.getX() + "," + chunk.getZ());
        }
    }

    private void scheduleChunkObfuscation(Chunk chunk) {
        // Немного задерживаем чтобы чанк полностью загрузился
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The chunk may have unloaded during the five-tick wait, and then it is not processed.
            if (!chunk.isLoaded()) {
                return;
            }

            // Находим игроков рядом с этим чанком
            chunk.getWorld().getPlayers().stream()
                    .filter(player -> player.getLocation().getChunk().equals(chunk) ||
                            isChunkNearPlayer(chunk, player))
                    .filter(player -> !player.hasPermission("antixray.bypass"))
                    .forEach(player -> {
                        // The engine is called once per qualifying player, so two nearby players
                        // cause two calls for the same chunk.
                        plugin.getObfuscationEngine().obfuscateChunkImmediately(chunk, player);

                        if (plugin.isDebugPlayer(player)) {
                            player.sendMessage("§7[ChunkLoad] Processed chunk at " +
                                    chunk.getX() + "," + chunk.getZ());
                        }
                    });
        }, 5L); // 5 тиков задержка
    }

    /**
     * The test is a square of chunk coordinates, not a circle. With radius 2 and the player in
     * chunk (10,4), chunk (12,2) gives dx=2 and dz=2, so it is near; chunk (13,4) gives dx=3, so
     * it is not.
     */
    private boolean isChunkNearPlayer(Chunk chunk, Player player) {
        Chunk playerChunk = player.getLocation().getChunk();
        // The radius comes from the player's world, which is the chunk's world because candidates
        // are taken from chunk.getWorld().
        int radius = plugin.getConfigManager().getRadius(player.getWorld().getName());

        return Math.abs(chunk.getX() - playerChunk.getX()) <= radius &&
                Math.abs(chunk.getZ() - playerChunk.getZ()) <= radius;
    }
}
