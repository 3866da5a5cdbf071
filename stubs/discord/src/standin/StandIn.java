// Stand-in for Discord (not the real service): starts its REST/CDN server, its gateway and its
// control API, through which a person or a test acts in the guild as a member would.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

public class StandIn {
    public static final String PASSWORD = "standin";
    public final Discord discord;
    private final HttpsServer rest;
    private final Gateway gateway;
    private final HttpServer control;

    /**
     * Starts everything. Settings: standin.port (control API, default 8090), standin.certs (folder of
     * the key and trust stores, default target), DISCORD_TOKEN (the bot token it accepts).
     */
    public static void main(String[] args) throws Exception {
        StandIn standIn = start(Integer.getInteger("standin.port", 8090), new File(System.getProperty("standin.certs", "target")),
                System.getenv().getOrDefault("DISCORD_TOKEN", "standin-token"));
        System.out.println("Discord stand-in ready, control API on http://127.0.0.1:" + standIn.control.getAddress().getPort());
    }

    public static StandIn start(int controlPort, File certs, String token) throws Exception {
        try (InputStream guild = StandIn.class.getResourceAsStream("/guild.json")) {
            return new StandIn(controlPort, certificates(certs), new Discord(guild != null ? guild
                    : Files.newInputStream(Path.of("stubs/discord/guild.json")), token));
        }
    }

    private StandIn(int controlPort, File keyStore, Discord discord) throws Exception {
        this.discord = discord;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);

        Rest handler = new Rest(discord);
        rest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
        rest.createContext("/", handler::handle);
        rest.setExecutor(Executors.newCachedThreadPool());
        rest.start();

        gateway = new Gateway(new InetSocketAddress("127.0.0.2", 443), discord);
        gateway.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        gateway.start();

        control = HttpServer.create(new InetSocketAddress("127.0.0.1", controlPort), 0);
        control.createContext("/", this::control);
        control.setExecutor(Executors.newCachedThreadPool());
        control.start();
    }

    /** Makes the key store and the bot's trust store with keytool when they are missing. */
    static File certificates(File dir) throws IOException, InterruptedException {
        File key = new File(dir, "standin-key.p12");
        File trust = new File(dir, "standin-trust.p12");
        File cert = new File(dir, "standin.cer");
        if (key.exists() && trust.exists()) return key;
        dir.mkdirs();
        key.delete();
        trust.delete();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // The certificate is self-signed and names Discord's hosts, so a client connects only if
        // it trusts the trust store made below, unlike real Discord, whose certificates come from
        // a public authority.
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=discord.com", "-ext", "SAN=dns:discord.com,dns:gateway.discord.gg,dns:cdn.discordapp.com",
                "-storetype", "PKCS12", "-keystore", key.getPath(), "-storepass", PASSWORD);
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", key.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", PASSWORD);
        return key;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) throw new IOException(String.join(" ", command) + ": " + output);
    }

    // ---- control API --------------------------------------------------------------------------

    private void control(HttpExchange ex) throws IOException {
        Rest.Answer answer;
        try {
            byte[] in = Discord.readAll(ex.getRequestBody());
            DataObject body = in.length == 0 ? DataObject.empty() : DataObject.fromJson(in);
            String path = ex.getRequestURI().getPath();
            answer = ex.getRequestMethod().equals("GET") && path.equals("/state") ? Rest.ok(state()) : act(path, body);
        } catch (RuntimeException e) {
            answer = Rest.error(400, 0, e.toString());
        }
        byte[] out = ((DataObject) answer.body()).toJson();
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(answer.status(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Rest.Answer made(String id) {
        return Rest.ok(DataObject.empty().put("id", id));
    }

    private Rest.Answer act(String path, DataObject body) {
        String user = body.getString("user", body.getString("id", null));
        if (!path.equals("/join") && (user == null || !discord.members.containsKey(user)))
            return Rest.error(404, 0, "unknown member " + user);
        switch (path) {
            case "/message" -> {
                String channel = body.getString("channel");
                if (!discord.channels.containsKey(channel)) return Rest.error(404, 0, "unknown channel " + channel);
                DataObject content = DataObject.empty().put("content", body.getString("content"));
                return made(discord.post(channel, discord.members.get(user).getObject("user"), content, List.of()).getString("id"));
            }
            case "/command" -> {
                return command(user, body);
            }
            case "/click", "/select" -> {
                DataObject msg = discord.messages.get(body.getString("message"));
                if (msg == null || msg.getBoolean("deleted")) return Rest.error(404, 0, "unknown message");
                DataObject component = component(msg, body.getString("custom_id"));
                int type = path.equals("/click") ? 2 : 3;
                if (component == null || component.getInt("type") != type || component.getBoolean("disabled"))
                    return Rest.error(400, 0, "no enabled component " + body.getString("custom_id") + " on that message");
                DataObject data = DataObject.empty().put("custom_id", body.getString("custom_id")).put("component_type", type);
                if (type == 3) {
                    List<String> offered = component.getArray("options").stream(DataArray::getObject).map(o -> o.getString("value")).toList();
                    DataArray values = body.getArray("values");
                    // Only membership in the offered options is checked here; the menu's
                    // min_values and max_values are not, though Discord enforces them.
                    for (Object value : values) if (!offered.contains(String.valueOf(value))) return Rest.error(400, 0, "not offered: " + value);
                    data.put("values", values);
                }
                return made(discord.interaction(user, msg.getString("channel_id"), 3, data, msg).getString("id"));
            }
            case "/submit" -> {
                DataObject asked = discord.interactions.get(body.getString("interaction"));
                if (asked == null || !asked.hasKey("modal")) return Rest.error(400, 0, "that interaction answered with no modal");
                DataObject modal = asked.getObject("modal");
                DataObject values = body.optObject("values").orElseGet(DataObject::empty);
                DataArray rows = DataArray.empty();
                for (DataObject row : modal.getArray("components").stream(DataArray::getObject).toList()) {
                    DataArray inputs = DataArray.empty();
                    row.getArray("components").stream(DataArray::getObject).forEach(input -> inputs.add(DataObject.empty()
                            .put("type", 4).put("custom_id", input.getString("custom_id"))
                            .put("value", values.getString(input.getString("custom_id"), ""))));
                    rows.add(DataObject.empty().put("type", 1).put("components", inputs));
                }
                DataObject data = DataObject.empty().put("custom_id", modal.getString("custom_id")).put("components", rows);
                DataObject msg = asked.isNull("message") ? null : discord.messages.get(asked.getString("message"));
                return made(discord.interaction(user, asked.getString("channel"), 5, data, msg).getString("id"));
            }
            case "/join" -> {
                return made(discord.join(body.getString("id"), body.getString("name")).getObject("user").getString("id"));
            }
            case "/leave" -> {
                discord.leave(user);
                return made(user);
            }
            case "/voice" -> {
                String channel = body.getString("channel", null);
                if (channel != null && (!discord.channels.containsKey(channel) || discord.channels.get(channel).getInt("type") != 2))
                    return Rest.error(404, 0, "no voice channel " + channel);
                discord.moveVoice(user, channel);
                return made(user);
            }
            default -> {
                return Rest.error(404, 0, "no such control " + path);
            }
        }
    }

    private static DataObject component(DataObject msg, String customId) {
        for (DataObject row : msg.getArray("components").stream(DataArray::getObject).toList())
            for (DataObject component : row.getArray("components").stream(DataArray::getObject).toList())
                if (customId.equals(component.getString("custom_id", null))) return component;
        return null;
    }

    /** A slash command with its options typed as the registered command declares them. */
    private Rest.Answer command(String user, DataObject body) {
        DataObject command = discord.commands.get(body.getString("name"));
        if (command == null) return Rest.error(404, 0, "command not registered: " + body.getString("name"));
        DataObject given = body.optObject("options").orElseGet(DataObject::empty);
        DataArray options = DataArray.empty();
        DataObject users = DataObject.empty();
        DataObject members = DataObject.empty();
        DataObject channels = DataObject.empty();
        for (DataObject option : command.optArray("options").orElseGet(DataArray::empty).stream(DataArray::getObject).toList()) {
            String name = option.getString("name");
            // An option that is not given is skipped, even one the command marks required, which
            // Discord's clients never send without.
            if (!given.hasKey(name)) continue;
            int type = option.getInt("type");
            Object value = given.get(name);
            if (type == 4) value = Long.parseLong(String.valueOf(value));
            String id = String.valueOf(value);
            // Only users and members are resolved; a role chosen for a type 8 or 9 option gets no
            // resolved roles entry, which Discord would include.
            if ((type == 6 || type == 9) && discord.members.containsKey(id)) {
                users.put(id, discord.members.get(id).getObject("user"));
                members.put(id, DataObject.fromJson(discord.members.get(id).toJson()).remove("user"));
            }
            if (type == 7 && discord.channels.containsKey(id)) channels.put(id, discord.channels.get(id));
            options.add(DataObject.empty().put("name", name).put("type", type).put("value", value));
        }
        DataObject data = DataObject.empty().put("id", command.getString("id")).put("name", command.getString("name"))
                .put("type", 1).put("guild_id", discord.guild.getString("id")).put("options", options)
                .put("resolved", DataObject.empty().put("users", users).put("members", members).put("channels", channels));
        return made(discord.interaction(user, body.getString("channel"), 2, data, null).getString("id"));
    }

    /** The guild as it stands, for a person or a test to read. */
    private DataObject state() {
        synchronized (discord) {
            DataArray channels = DataArray.empty();
            for (DataObject channel : discord.channels.values())
                channels.add(DataObject.fromJson(channel.toJson()).put("messages", DataArray.fromCollection(discord.history.get(channel.getString("id")))));
            DataArray members = DataArray.empty();
            for (DataObject member : discord.members.values())
                members.add(DataObject.fromJson(member.toJson()).put("voice_channel", discord.voice.get(member.getObject("user").getString("id"))));
            DataArray dms = DataArray.empty();
            for (DataObject dm : discord.dms.values())
                dms.add(DataObject.fromJson(dm.toJson()).put("messages", DataArray.fromCollection(discord.history.get(dm.getString("id")))));
            return DataObject.empty().put("guild", discord.guild).put("roles", DataArray.fromCollection(discord.roles.values()))
                    .put("channels", channels).put("members", members).put("bans", DataArray.fromCollection(discord.bans.values()))
                    .put("dms", dms).put("commands", DataArray.fromCollection(discord.commands.values()))
                    .put("interactions", DataArray.fromCollection(new ArrayList<>(discord.interactions.values())));
        }
    }
}
