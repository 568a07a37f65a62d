// Stand-in for the Bukkit API, for running AntiXray here: not the real one.
package org.bukkit.command;

/** The command that a sender typed; AntiXray reads only its arguments. */
public class Command {
}
