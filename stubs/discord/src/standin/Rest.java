// Stand-in for Discord (not the real service): the REST API (discord.com/api/v10) and the CDN
// (cdn.discordapp.com) on one HTTPS server, answered from the stand-in's state.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

public class Rest {
    private final Discord discord;

    public Rest(Discord discord) {
        this.discord = discord;
    }

    /** An answer: status and JSON body (null for 204). */
    record Answer(int status, Object body) {
    }

    static Answer ok(Object body) {
        return new Answer(body == null ? 204 : 200, body);
    }

    static Answer error(int status, int code, String message) {
        return new Answer(status, DataObject.empty().put("code", code).put("message", message));
    }

    public void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        byte[] in = Discord.readAll(ex.getRequestBody());
        if (host.startsWith("cdn.")) {
            // Every CDN path answers 200 with Content-Type image/png, and a path with no uploaded
            // file gets a blank dark PNG; Discord's CDN answers an unknown path with 404 and
            // serves each file with its own type.
            byte[] image = cdn(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
            ex.close();
            return;
        }
        Answer answer;
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!("Bot " + discord.token).equals(auth)) answer = error(401, 0, "401: Unauthorized");
            else answer = route(ex, in);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error(400, 50035, "Invalid Form Body: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        if (answer.body() == null) {
            ex.sendResponseHeaders(204, -1);
        } else {
            byte[] out = answer.body() instanceof DataArray a ? a.toJson() : ((DataObject) answer.body()).toJson();
            ex.sendResponseHeaders(answer.status(), out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private Answer route(HttpExchange ex, byte[] in) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/api/v\\d+/", "");
        String query = ex.getRequestURI().getQuery();
        String reason = ex.getRequestHeaders().getFirst("X-Audit-Log-Reason");
        List<Discord.Upload> uploads = new ArrayList<>();
        DataObject body = parse(ex.getRequestHeaders().getFirst("Content-Type"), in, uploads);
        String[] p = path.split("/");
        String g = discord.guild.getString("id");

        if (path.equals("users/@me") && method.equals("GET")) return ok(discord.self);
        if (path.equals("users/@me/channels")) return ok(discord.openDm(body.getString("recipient_id")));
        // Any method on this path stores one command from an object body; Discord also lists
        // commands on GET here and, on PUT, replaces the whole set from an array.
        if (p[0].equals("applications") && p.length == 5 && p[4].equals("commands")) {
            synchronized (discord) {
                DataObject old = discord.commands.get(body.getString("name"));
                body.put("id", old == null ? Discord.snowflake() : old.getString("id"))
                        .put("application_id", discord.self.getString("id")).put("guild_id", p[3]).put("version", Discord.snowflake());
                discord.commands.put(body.getString("name"), body);
            }
            return ok(body);
        }
        // Only the interaction id is used, and the token segment is not compared; Discord rejects
        // a callback with a wrong token.
        if (p[0].equals("interactions") && p.length == 4) return callback(p[1], body, uploads);
        if (p[0].equals("webhooks") && p.length >= 3) return webhook(method, p, body, uploads);
        if (p[0].equals("channels")) {
            DataObject channel = discord.channels.containsKey(p[1]) ? discord.channels.get(p[1]) : discord.dms.get(p[1]);
            if (channel == null) return error(404, 10003, "Unknown Channel");
            if (p.length == 2) {
                if (method.equals("PATCH")) return ok(discord.updateChannel(channel, body));
                if (method.equals("DELETE")) {
                    discord.deleteChannel(channel);
                    return ok(channel);
                }
                return ok(channel);
            }
            if (p[2].equals("permissions")) {
                discord.putOverride(channel, p[3], body);
                return ok(null);
            }
            if (p[2].equals("messages")) return messages(method, channel, p, query, body, uploads);
        }
        if (p[0].equals("guilds") && p[1].equals(g)) {
            if (p[2].equals("channels") && method.equals("POST")) return ok(discord.createChannel(body));
            if (p[2].equals("members") && p.length == 6 && p[4].equals("roles")) {
                if (!discord.members.containsKey(p[3])) return error(404, 10007, "Unknown Member");
                discord.setRole(p[3], p[5], method.equals("PUT"));
                return ok(null);
            }
            if (p[2].equals("members") && p.length == 4 && method.equals("PATCH")) {
                if (!discord.members.containsKey(p[3])) return error(404, 10007, "Unknown Member");
                if (body.hasKey("channel_id")) {
                    if (!discord.voice.containsKey(p[3])) return error(400, 40032, "Target user is not connected to voice.");
                    discord.moveVoice(p[3], body.getString("channel_id", null));
                }
                return ok(null);
            }
            if (p[2].equals("bans") && p.length == 4) {
                if (method.equals("PUT")) {
                    int days = body.getInt("delete_message_days", query == null ? 0 : Integer.parseInt(param(query, "delete_message_days", "0")));
                    discord.ban(p[3], days, reason == null ? null : URLDecoder.decode(reason, StandardCharsets.UTF_8));
                    return ok(null);
                }
                return discord.unban(p[3]) ? ok(null) : error(404, 10026, "Unknown Ban");
            }
        }
        return error(404, 0, "404: Not Found");
    }

    private Answer messages(String method, DataObject channel, String[] p, String query, DataObject body, List<Discord.Upload> uploads) {
        String channelId = channel.getString("id");
        if (p.length == 3 && method.equals("POST")) return ok(discord.post(channelId, discord.self, body, uploads));
        if (p.length == 3) {
            // Only limit is read: before, after and around are ignored, and limit is not held to
            // 100 as in Discord, so the newest messages always come back.
            int limit = Integer.parseInt(param(query, "limit", "50"));
            List<DataObject> list;
            synchronized (discord) {
                list = new ArrayList<>(discord.history.get(channelId));
            }
            Collections.reverse(list);
            return ok(DataArray.fromCollection(list.subList(0, Math.min(limit, list.size()))));
        }
        if (p[3].equals("bulk-delete")) {
            List<String> ids = body.getArray("messages").stream(DataArray::getString).toList();
            if (ids.size() < 2 || ids.size() > 100) return error(400, 50016, "You must provide at least 2 and fewer than 100 messages to delete.");
            for (String id : ids) {
                if (Discord.timeOf(id) < System.currentTimeMillis() - 14 * 86_400_000L)
                    return error(400, 50034, "You can only bulk delete messages that are under 14 days old.");
            }
            synchronized (discord) {
                for (String id : ids) if (discord.messages.containsKey(id)) discord.deleteMessage(discord.messages.get(id));
            }
            return ok(null);
        }
        DataObject msg = discord.messages.get(p[3]);
        if (msg == null || msg.getBoolean("deleted") || !msg.getString("channel_id").equals(channelId)) return error(404, 10008, "Unknown Message");
        if (method.equals("DELETE")) {
            discord.deleteMessage(msg);
            return ok(null);
        }
        if (method.equals("PATCH")) {
            if (!msg.getObject("author").getString("id").equals(discord.self.getString("id")))
                return error(403, 50005, "Cannot edit a message authored by another user");
            return ok(discord.edit(msg, body, uploads));
        }
        return ok(msg);
    }

    private Answer callback(String id, DataObject body, List<Discord.Upload> uploads) {
        DataObject interaction = discord.interactions.get(id);
        if (interaction == null) return error(404, 10062, "Unknown interaction");
        synchronized (discord) {
            DataArray responses = interaction.getArray("responses");
            if (interaction.getBoolean("acknowledged")) return error(400, 40060, "Interaction has already been acknowledged.");
            interaction.put("acknowledged", true);
            int type = body.getInt("type");
            DataObject data = body.optObject("data").orElseGet(DataObject::empty);
            DataObject response = Discord.responseOf(switch (type) {
                case 4 -> "reply";
                case 5 -> "defer";
                case 6 -> "deferEdit";
                case 7 -> "update";
                case 9 -> "modal";
                // An unknown callback type is still marked as acknowledged and answered with 204,
                // where Discord rejects it with 400.
                default -> "type " + type;
            });
            if (type == 4) {
                DataObject msg = discord.reply(interaction, data, uploads);
                interaction.put("original", msg.getString("id"));
                response.put("message", msg);
            } else if (type == 5) {
                interaction.put("deferredFlags", data.getInt("flags", 0));
            } else if (type == 7) {
                DataObject msg = discord.messages.get(interaction.getString("message"));
                response.put("message", discord.edit(msg, data, uploads));
            } else if (type == 9) {
                response.put("modal", data);
                interaction.put("modal", data);
            }
            responses.add(response);
        }
        return ok(null);
    }

    private Answer webhook(String method, String[] p, DataObject body, List<Discord.Upload> uploads) {
        // Only interaction tokens are known here, and the application id segment is never
        // compared; Discord also serves ordinary webhooks by id and token on this path.
        DataObject interaction = discord.interactionByToken(p[2]);
        if (interaction == null) return error(404, 10015, "Unknown Webhook");
        synchronized (discord) {
            DataArray responses = interaction.getArray("responses");
            if (p.length == 3) {
                if (!body.hasKey("flags") && interaction.hasKey("deferredFlags")) body.put("flags", interaction.getInt("deferredFlags"));
                DataObject msg = discord.reply(interaction, body, uploads);
                responses.add(Discord.responseOf("followup").put("message", msg));
                return ok(msg);
            }
            String target = p[4];
            DataObject msg = target.equals("@original") ? discord.original(interaction) : discord.messages.get(target);
            if (method.equals("PATCH")) {
                if (msg == null && target.equals("@original")) {
                    body.put("flags", interaction.getInt("deferredFlags", 0));
                    msg = discord.reply(interaction, body, uploads);
                    interaction.put("original", msg.getString("id"));
                } else if (msg == null) {
                    return error(404, 10008, "Unknown Message");
                } else {
                    discord.edit(msg, body, uploads);
                }
                responses.add(Discord.responseOf("edit").put("message", msg));
                return ok(msg);
            }
            if (msg == null) return error(404, 10008, "Unknown Message");
            if (method.equals("DELETE")) {
                discord.deleteMessage(msg);
                responses.add(Discord.responseOf("delete").put("message", msg.getString("id")));
                return ok(null);
            }
            return ok(msg);
        }
    }

    // ---- bodies -------------------------------------------------------------------------------

    static String param(String query, String name, String fallback) {
        if (query == null) return fallback;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return kv[1];
        }
        return fallback;
    }

    /** Reads a JSON body, or a multipart body with payload_json and files. */
    static DataObject parse(String contentType, byte[] in, List<Discord.Upload> uploads) {
        if (in.length == 0) return DataObject.empty();
        if (contentType == null || !contentType.startsWith("multipart/")) return DataObject.fromJson(in);
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String(in, StandardCharsets.ISO_8859_1);
        DataObject payload = DataObject.empty();
        for (String part : raw.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                Matcher type = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(headers);
                uploads.add(new Discord.Upload(file.group(1), type.find() ? type.group(1) : "application/octet-stream", bytes));
            } else if (headers.contains("name=\"payload_json\"")) {
                payload = DataObject.fromJson(bytes);
            }
        }
        return payload;
    }

    /** A file the bot uploaded, or a blank placeholder image for any other path. */
    byte[] cdn(String path) throws IOException {
        byte[] file = discord.files.get(path);
        if (file != null) return file;
        boolean large = path.startsWith("/attachments/");
        BufferedImage image = new BufferedImage(large ? 1920 : 512, large ? 1080 : 512, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(32, 34, 37));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
