package org.obnora.obfuscation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.obnora.AntiXray;
import org.obnora.obfuscation.strategies.AdvancedObfuscation;
import org.obnora.obfuscation.strategies.ObfuscationStrategy;
import org.obnora.obfuscation.strategies.SimpleObfuscation;
import org.obnora.obfuscation.strategies.SmartObfuscation;

public class ObfuscationEngine {

    private final AntiXray plugin;
    private ObfuscationStrategy strategy;
    private final Map<String, ObfuscationStrategy> strategies;
    private BukkitTask asyncTask;
    /**
     * Shared by the methods that add requests and the timer task that drains them, so it is a
     * concurrent queue that allows offer, poll and removeIf from different threads.
     */
    private final ConcurrentLinkedQueue<ChunkProcessingRequest> processingQueue;
    /**
     * Counts chunks handed to the strategy since lastProcessTime, and processQueue compares it
     * with the per-tick maximum.
     */
    private int processedChunksThisSecond;
    private long lastProcessTime;

    private static class ChunkProcessingRequest {
        final Chunk chunk;
        final Player player;

        ChunkProcessingRequest(Chunk chunk, Player player) {
            this.chunk = chunk;
            this.player = player;
        }
    }

    public ObfuscationEngine(AntiXray plugin) {
        this.plugin = plugin;
        this.strategies = new HashMap<>();
        this.processingQueue = new ConcurrentLinkedQueue<>();
        this.processedChunksThisSecond = 0;
        this.lastProcessTime = System.currentTimeMillis();

        // The order matters: the strategy map must be filled before reloadEngine looks up the
        // mode, and the timer starts last so it never runs with no strategy.
        initializeStrategies();
        reloadEngine();
        startAsyncProcessor();
    }

    private void initializeStrategies() {
        strategies.put("SIMPLE", new SimpleObfuscation(plugin));
        strategies.put("SMART", new SmartObfuscation(plugin));
        strategies.put("ADVANCED", new AdvancedObfuscation(plugin));
    }

    public void reloadEngine() {
        String mode = plugin.getConfigManager().getMode().toUpperCase();
        // The mode is upper-cased, so "smart" matches. An unknown mode such as "fast" becomes
        // "FAST", which is not in the map, so SMART is used.
        this.strategy = strategies.getOrDefault(mode, strategies.get("SMART"));

        // Инициализируем стратегию
        if (strategy != null) {
            strategy.reload();
        }

        plugin.getLogger().info("Obfuscation engine reloaded. Mode: " + mode);
    }

    private void startAsyncProcessor() {
        // Отменяем предыдущую задачу если есть
        if (asyncTask != null) {
            // Cancelling the old timer keeps two timers from draining the same queue.
            asyncTask.cancel();
        }

        // Запускаем асинхронную обработку очереди
        asyncTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            processQueue();
        }, 0L, 1L); // каждый тик
    }

    private void processQueue() {
        int maxChunksPerTick = plugin.getConfigManager().getMaxChunksPerTick();
        long currentTime = System.currentTimeMillis();

        // Сбрасываем счетчик каждые 1000 мс (1 секунда)
        if (currentTime - lastProcessTime > 1000) {
            processedChunksThisSecond = 0;
            lastProcessTime = currentTime;
        }

        // Обрабатываем чанки из очереди
        while (!processingQueue.isEmpty() && processedChunksThisSecond < maxChunksPerTick) {
            ChunkProcessingRequest request = processingQueue.poll();
            // Checks again because things may have changed since the request was queued: the
            // player went offline, the chunk unloaded, or the player gained bypass.
            if (request != null && isValidRequest(request)) {
                processChunk(request);
                processedChunksThisSecond++;
            }
        }
    }

    private boolean isValidRequest(ChunkProcessingRequest request) {
        // Игрок онлайн, чанк загружен, нет разрешения bypass
        return request.player != null && request.player.isOnline() &&
                request.chunk != null && request.chunk.isLoaded() &&
                !request.player.hasPermission("antixray.bypass");
    }

    private void processChunk(ChunkProcessingRequest request) {
        try {
            strategy.obfuscateChunk(request.chunk, request.player);
        } catch (Exception e) {
            plugin.getLogger().warning("Error processing chunk at " +
                    request.chunk.getX() + "," + request.chunk.getZ() +
                    " for player " + request.player.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Nothing is removed as duplicate, so each call queues the same chunk and player pairs again
     * even if earlier ones are still waiting.
     */
    public void processNearbyChunks() {
        // Собираем информацию о мирах и игроках
        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName();
            if (!plugin.getConfigManager().isWorldEnabled(worldName)) {
                continue;
            }

            // Получаем всех игроков в мире
            for (Player player : world.getPlayers()) {
                if (!shouldProcessPlayer(player)) {
                    continue;
                }

                // Получаем чанки вокруг игрока
                Chunk[] chunks = getChunksAroundPlayer(player);
                for (Chunk chunk : chunks) {
                    if (chunk != null && chunk.isLoaded()) {
                        addToProcessingQueue(chunk, player);
                    }
                }
            }
        }
    }

    private boolean shouldProcessPlayer(Player player) {
        // Проверяем, нужно ли обрабатывать этого игрока
        return player.isOnline() &&
                !player.hasPermission("antixray.bypass") &&
                !isVanished(player);
    }

    /**
     * The player counts as vanished if any "vanished" metadata value reads as true. Any exception
     * is treated as not vanished.
     */
    private boolean isVanished(Player player) {
        // Проверяем, виден ли игрок (для совместимости с плагинами vanish)
        try {
            if (!player.hasMetadata("vanished")) {
                return false;
            }
            return player.getMetadata("vanished").stream()
                    .anyMatch(metadata -> metadata.asBoolean());
        } catch (Exception e) {
            return false;
        }
    }

    private void addToProcessingQueue(Chunk chunk, Player player) {
        // Добавляем в очередь на обработку (thread-safe)
        processingQueue.offer(new ChunkProcessingRequest(chunk, player));
    }

    private Chunk[] getChunksAroundPlayer(Player player) {
        int radius = plugin.getConfigManager().getRadius(player.getWorld().getName());
        Chunk centerChunk = player.getLocation().getChunk();
        World world = player.getWorld();

        // Вычисляем количество чанков в радиусе
        int chunksCount = (radius * 2 + 1) * (radius * 2 + 1);
        Chunk[] chunks = new Chunk[chunksCount];

        int index = 0;
        // Slots fill with x outer and z inner, so each offset maps to one index. Unloaded chunks
        // leave null slots, which processNearbyChunks skips.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int chunkX = centerChunk.getX() + x;
                int chunkZ = centerChunk.getZ() + z;

                if (world.isChunkLoaded(chunkX, chunkZ)) {
                    chunks[index] = world.getChunkAt(chunkX, chunkZ);
                } else {
                    chunks[index] = null;
                }
                index++;
            }
        }

        return chunks;
    }

    /**
     * Uses the same checks as isValidRequest, but runs at once with no per-tick cap and no vanish
     * check.
     */
    public void obfuscateChunkImmediately(Chunk chunk, Player player) {
        // Проверяем что все параметры валидны
        if (chunk == null || player == null || !chunk.isLoaded() || !player.isOnline()) {
            return;
        }

        // Игроки с bypass не обрабатываются
        if (player.hasPermission("antixray.bypass")) {
            return;
        }

        // Выполняем сразу (для новых чанков)
        try {
            strategy.obfuscateChunk(chunk, player);
        } catch (Exception e) {
            plugin.getLogger().warning("Error in immediate obfuscation: " + e.getMessage());
        }
    }

    public void cleanupPlayer(Player player) {
        // Очищаем очередь от задач этого игрока
        processingQueue.removeIf(request -> request.player.equals(player));
    }

    public void cleanup() {
        // Очищаем очередь и останавливаем задачи
        processingQueue.clear();
        // The constructor is the only place that starts the timer, so reloadEngine does not
        // restart processing after this.
        if (asyncTask != null) {
            asyncTask.cancel();
        }
    }

    // Геттеры для статистики
    public int getQueueSize() {
        return processingQueue.size();
    }

    public int getProcessedChunksThisSecond() {
        return processedChunksThisSecond;
    }

    public ObfuscationStrategy getStrategy() {
        return strategy;
    }

    public String getEngineStatus() {
        // Shows the processed count for the current window against the per-tick limit, and shows
        // the mode as it is configured, not upper-cased.
        return String.format("Queue: %d | Processed: %d/%d | Mode: %s",
                getQueueSize(),
                getProcessedChunksThisSecond(),
                plugin.getConfigManager().getMaxChunksPerTick(),
                plugin.getConfigManager().getMode());
    }
}
