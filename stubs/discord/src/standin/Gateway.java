// Stand-in for Discord (not the real service): the gateway (gateway.discord.gg), a WebSocket
// server that logs the bot in and pushes the stand-in's events to it as plain text frames.
package standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

public class Gateway extends WebSocketServer {
    private final Discord discord;
    private final AtomicInteger sequence = new AtomicInteger();
    private volatile WebSocket bot;

    public Gateway(InetSocketAddress address, Discord discord) {
        super(address);
        this.discord = discord;
        setReuseAddr(true);
        discord.gateway = this::dispatch;
    }

    /** Sends a dispatch event to the logged-in bot. */
    private void dispatch(DataObject event) {
        WebSocket socket = bot;
        if (socket != null && socket.isOpen())
            socket.send(event.put("op", 0).put("s", sequence.incrementAndGet()).toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send(DataObject.empty().put("op", 10).put("d", DataObject.empty().put("heartbeat_interval", 41250)).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        DataObject payload = DataObject.fromJson(message);
        switch (payload.getInt("op")) {
            // Heartbeats are answered but never required, so a connection whose heartbeats stop
            // stays open; Discord closes such a connection.
            case 1 -> conn.send(DataObject.empty().put("op", 11).toString());
            case 2 -> {
                if (!payload.getObject("d").getString("token").replaceFirst("^Bot ", "").equals(discord.token)) {
                    conn.close(4004, "Authentication failed.");
                    return;
                }
                bot = conn;
                dispatch(DataObject.empty().put("t", "READY").put("d", DataObject.empty().put("v", 10)
                        .put("session_id", "standin-session").put("user", discord.self)
                        .put("guilds", DataArray.empty().add(DataObject.empty().put("id", discord.guild.getString("id")).put("unavailable", true)))
                        .put("private_channels", DataArray.empty())
                        .put("application", DataObject.empty().put("id", discord.self.getString("id")).put("flags", 0))));
                dispatch(DataObject.empty().put("t", "GUILD_CREATE").put("d", discord.guildCreate()));
            }
            // Resume accepts any connection without checking the token or session, and it replays
            // no missed events, unlike Discord, which checks the session and replays events after
            // the given sequence.
            case 6 -> {
                bot = conn;
                dispatch(DataObject.empty().put("t", "RESUMED").put("d", DataObject.empty()));
            }
            default -> { }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn == bot) bot = null;
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
