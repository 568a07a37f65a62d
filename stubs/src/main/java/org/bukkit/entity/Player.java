// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Location location;
    private boolean online = true;
    private final Set<String> permissions = new HashSet<>();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    /** What the player's client was sent: chat lines, and block changes as "x,y,z shows MATERIAL". */
    public final List<String> messages = new ArrayList<>();
    public final List<String> blockChanges = new ArrayList<>();

    public Player(String name, Location location) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, new ArrayList<>()); }

    public void setMetadata(String key, MetadataValue value) {
        // Always appends, where Bukkit replaces an earlier value that belongs to the same plug-in.
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    public void sendBlockChange(Location location, BlockData data) {
        String change = location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ()
                + " shows " + data.getMaterial();
        blockChanges.add(change);
        Bukkit.getServer().print("[to " + name + "] " + change);
    }
}
