// Stand-in for the game server, which is not rebuilt here. It speaks the app's protocol over TCP,
// one request line and one reply line, from a small world that it holds in memory, seeded from
// world.txt beside it. Start: java stubs/server/GameServer.java [port] [world file]
// (21617 and stubs/server/world.txt by default). It listens on this machine's loopback only.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {

    static class Faction {
        String name, news, spawn, zones;
        int money, respect, baseStatus;
    }

    static class Player {
        String name, stats;
        Faction faction;
        boolean online;
    }

    static String appVersion, serverVersion;
    static int maxPlayers;
    static final long started = System.currentTimeMillis();
    static final Map<String, Faction> factions = new HashMap<>();
    static final Map<String, Player> players = new LinkedHashMap<>();
    static final Map<String, Player> tokens = new HashMap<>();
    // Each entry: sender, receiver ("all", "faction" or a player's name), text.
    static final List<String[]> chat = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 21617;
        load(args.length > 1 ? args[1] : "stubs/server/world.txt");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Game server stand-in listening on port " + port);
        while (true) {
            final Socket socket = server.accept();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Socket s = socket) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                        String line;
                        while ((line = in.readLine()) != null) {
                            out.println(reply(line));
                        }
                    } catch (IOException e) {
                        System.out.println("Connection closed: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    static void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("app")) {
                appVersion = f[1];
            } else if (f[0].equals("server")) {
                serverVersion = f[1];
                maxPlayers = Integer.parseInt(f[2]);
            } else if (f[0].equals("faction")) {
                Faction faction = new Faction();
                faction.name = f[1];
                faction.money = Integer.parseInt(f[2]);
                faction.respect = Integer.parseInt(f[3]);
                faction.news = f[4];
                faction.spawn = f[5];
                faction.baseStatus = Integer.parseInt(f[6]);
                faction.zones = f[7];
                factions.put(faction.name, faction);
            } else if (f[0].equals("player")) {
                Player player = new Player();
                player.name = f[1];
                player.faction = factions.get(f[2]);
                player.online = f[3].equals("yes");
                player.stats = f[4];
                players.put(player.name.toLowerCase(), player);
            } else if (f[0].equals("chat")) {
                chat.add(new String[]{f[1], f[2], f[3]});
            }
        }
    }

    static synchronized String reply(String request) {
        String[] r = request.split("#", 3);
        if (r[0].equals("0")) {
            String name = r.length > 1 ? r[1].trim() : "";
            if (name.isEmpty()) return "F#Please enter your player name.";
            Player player = players.get(name.toLowerCase());
            if (player == null) return "F#" + name + " is not registered. Type /app register in game first.";
            String token = UUID.randomUUID().toString();
            tokens.put(token, player);
            return "S#" + token;
        }
        Player player = r.length > 1 ? tokens.get(r[1]) : null;
        if (player == null) return "L#Your login is no longer valid. Please log in again.";
        // A '#' in a text would split the replies that carry it, so it is kept as a space.
        String parameter = r.length > 2 ? r[2].replace('#', ' ') : "";
        Faction faction = player.faction;
        switch (r[0]) {
            case "1":
                return "S# ";
            case "2":
                if (older(parameter, appVersion)) return "U#This app version is outdated. Please install version " + appVersion + ".";
                return "S#" + overview(player);
            case "3":
                List<String> online = online(null);
                return "S#" + serverVersion + ";" + online.size() + "/" + maxPlayers + ";" + orSpace(String.join(",", online))
                        + ";" + uptime() + ";" + players.size();
            case "5":
                chat.add(new String[]{player.name, "all", parameter});
                return "S#" + chatFor(player);
            case "4":
                return "S#" + chatFor(player);
            case "6":
                return "S#" + orSpace(player.stats);
            case "7":
                if (faction != null && faction.baseStatus == 1 && faction.money >= 4000) faction.money -= 4000;
                return "S# ";
            case "8":
                if (faction != null) chat.add(new String[]{player.name, "faction", parameter});
                return "S# ";
            default:
                return "F#Unknown request " + r[0];
        }
    }

    // player;online/max;money;respect;news;members;spawn;baseStatus;zones
    static String overview(Player player) {
        Faction f = player.faction;
        String head = player.name + ";" + online(null).size() + "/" + maxPlayers + ";";
        if (f == null) return head + "0;0; ; ;f;0";
        return head + f.money + ";" + f.respect + ";" + orSpace(f.news) + ";" + orSpace(String.join(",", online(f))) + ";"
                + f.spawn + ";" + f.baseStatus + ";" + f.zones;
    }

    // The names of the players online, of one faction or (null) of all.
    static List<String> online(Faction faction) {
        List<String> names = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.online && (faction == null || p.faction == faction)) names.add(p.name);
        }
        return names;
    }

    // Colour digits: 0 other app users, 1 private to this player, 2 this player's faction, 3 this player's own.
    static String chatFor(Player player) {
        List<String> lines = new ArrayList<>();
        for (String[] m : chat) {
            Player sender = players.get(m[0].toLowerCase());
            String colour = m[0].equals(player.name) ? "3"
                    : m[1].equals("all") ? "0"
                    : m[1].equals(player.name) ? "1"
                    : m[1].equals("faction") && sender.faction == player.faction ? "2" : null;
            if (colour != null) lines.add(">" + colour + m[0] + ": " + m[2]);
        }
        return orSpace(String.join("<!>", lines));
    }

    static boolean older(String version, String required) {
        String[] v = version.split("\\."), w = required.split("\\.");
        for (int i = 0; i < w.length; i++) {
            int a = i < v.length && v[i].matches("\\d+") ? Integer.parseInt(v[i]) : 0;
            int b = Integer.parseInt(w[i]);
            if (a != b) return a < b;
        }
        return false;
    }

    static String uptime() {
        long minutes = (System.currentTimeMillis() - started) / 60000;
        return minutes / 60 + "h " + minutes % 60 + "m";
    }

    // The app reads the payload as present; a lone space means nothing to show.
    static String orSpace(String s) {
        return s.isEmpty() ? " " : s;
    }
}
