// Stand-in for a Paper server's console, for running AntiXray here: not the real one.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;

/**
 * Starts a server with the worlds world, world_nether and world_the_end, loads the plug-in that plugin.yml
 * names, and reads console lines until "stop" or the end of input.
 */
public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server("git-Paper-1.21.4 (MC: 1.21.4)", new File("plugins"));
        server.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] a = line.trim().split("\\s+");
            try {
                switch (a[0]) {
                    case "":
                        break;
                    case "join":
                        World world = server.getWorld(a[2]);
                        server.join(a[1], new Location(world, num(a[3]), num(a[4]), num(a[5])));
                        break;
                    case "quit":
                        server.quit(a[1]);
                        break;
                    case "perm":
                        server.getPlayer(a[1]).addPermission(a[2]);
                        break;
                    case "setblock":
                        // Takes the world name before x, y, z and the material, unlike the vanilla
                        // setblock command, which takes only a position and a block.
                        server.getWorld(a[1]).getBlockAt(num(a[2]), num(a[3]), num(a[4]))
                                .setType(Material.valueOf(a[5].toUpperCase()));
                        break;
                    case "load":
                        server.getWorld(a[1]).getChunkAt(num(a[2]), num(a[3])).load();
                        break;
                    case "unload":
                        server.getWorld(a[1]).getChunkAt(num(a[2]), num(a[3])).unload();
                        break;
                    case "tick":
                        for (int i = 0; i < num(a[1]); i++) {
                            server.getScheduler().tick();
                            Thread.sleep(50);
                        }
                        break;
                    case "as":
                        server.dispatchCommand(server.getPlayer(a[1]), line.trim().split("\\s+", 3)[2]);
                        break;
                    default:
                        server.dispatchCommand(server.consoleSender, line);
                }
            } catch (RuntimeException e) {
                server.print("Could not do \"" + line + "\": " + e);
            }
        }
        server.stop();
    }

    private static int num(String text) {
        return Integer.parseInt(text);
    }
}
