// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.event;

public interface Listener {
}
