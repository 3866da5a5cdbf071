// Stand-in for Discord (not the real service): one guild held in memory, changed by the bot's REST
// calls and by the control API, with each change pushed to the bot as a gateway event.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

/**
 * The guild's state and every change made to it. Objects are kept in Discord's own JSON form, so
 * they can be sent to the bot as they are.
 */
public class Discord {
    public static final long EPOCH = 1420070400000L;
    private static final AtomicLong counter = new AtomicLong();
    private static final Pattern USER_MENTION = Pattern.compile("<@!?(\\d+)>");
    private static final Pattern ROLE_MENTION = Pattern.compile("<@&(\\d+)>");

    public final String token;
    public final DataObject guild;
    public final DataObject self;
    final Map<String, DataObject> roles = new LinkedHashMap<>();
    final Map<String, DataObject> channels = new LinkedHashMap<>();
    final Map<String, DataObject> members = new LinkedHashMap<>();
    final Map<String, String> voice = new LinkedHashMap<>();
    final Map<String, DataObject> bans = new LinkedHashMap<>();
    final Map<String, DataObject> dms = new LinkedHashMap<>();
    final Map<String, DataObject> commands = new LinkedHashMap<>();
    final Map<String, List<DataObject>> history = new HashMap<>();
    final Map<String, DataObject> messages = new HashMap<>();
    final Map<String, DataObject> interactions = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Where gateway events go: type and data. */
    Consumer<DataObject> gateway = event -> { };

    public Discord(InputStream guildJson, String token) {
        this.token = token;
        DataObject data = DataObject.fromJson(guildJson);
        this.guild = data.getObject("guild");
        data.getArray("roles").stream(DataArray::getObject).forEach(r -> roles.put(r.getString("id"), r));
        data.getArray("channels").stream(DataArray::getObject).forEach(c -> {
            c.put("guild_id", guild.getString("id"));
            channels.put(c.getString("id"), c);
            history.put(c.getString("id"), new ArrayList<>());
        });
        String joined = OffsetDateTime.now(ZoneOffset.UTC).minusDays(30).toString();
        DataObject bot = null;
        for (DataObject m : data.getArray("members").stream(DataArray::getObject).toList()) {
            m.put("joined_at", joined).put("deaf", false).put("mute", false);
            members.put(m.getObject("user").getString("id"), m);
            if (m.getObject("user").getBoolean("bot")) bot = m.getObject("user");
        }
        this.self = bot;
    }

    /**
     * The low 22 bits hold a single counter, with no worker or process bits, unlike Discord's ids;
     * the time part above them follows Discord.
     */
    public static String snowflake() {
        return Long.toString(((System.currentTimeMillis() - EPOCH) << 22) | (counter.incrementAndGet() & 0x3FFFFF));
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).toString();
    }

    static long timeOf(String snowflake) {
        return (Long.parseLong(snowflake) >> 22) + EPOCH;
    }

    void dispatch(String type, DataObject data) {
        gateway.accept(DataObject.empty().put("t", type).put("d", data));
    }

    // ---- JSON views -------------------------------------------------------------------------

    synchronized DataObject guildCreate() {
        DataArray states = DataArray.empty();
        voice.forEach((user, channel) -> states.add(voiceState(user, channel)));
        // Threads, emojis, stickers, presences and features are always sent empty here, and
        // joined_at is the time of each call.
        return DataObject.fromJson(guild.toJson())
                .put("afk_timeout", 300).put("member_count", members.size()).put("unavailable", false)
                .put("large", false).put("joined_at", now())
                .put("roles", DataArray.fromCollection(roles.values()))
                .put("channels", DataArray.fromCollection(channels.values()))
                .put("members", DataArray.fromCollection(members.values()))
                .put("voice_states", states).put("threads", DataArray.empty()).put("emojis", DataArray.empty())
                .put("stickers", DataArray.empty()).put("presences", DataArray.empty()).put("features", DataArray.empty());
    }

    DataObject withGuild(DataObject member) {
        return DataObject.fromJson(member.toJson()).put("guild_id", guild.getString("id"));
    }

    DataObject voiceState(String user, String channel) {
        DataObject state = DataObject.empty().put("guild_id", guild.getString("id")).put("user_id", user)
                .put("channel_id", channel).put("session_id", "session-" + user).put("deaf", false).put("mute", false)
                .put("self_deaf", false).put("self_mute", false).put("suppress", false).put("self_video", false);
        if (members.containsKey(user)) state.put("member", members.get(user));
        return state;
    }

    /** A member as an interaction carries it, with its computed permissions. */
    DataObject interactionMember(String user) {
        DataObject member = DataObject.fromJson(members.get(user).toJson());
        long permissions = 0;
        for (String role : roleIds(user)) permissions |= roles.get(role).getLong("permissions");
        // Channel overwrites are ignored, unlike Discord, where an interaction member's
        // permissions are those in the channel with overwrites applied. The owner, or any member
        // with bit 8 (administrator), gets a fixed all-bits value.
        if (user.equals(guild.getString("owner_id")) || (permissions & 8) != 0) permissions = 0x1FFFFFFFFFFL;
        return member.put("permissions", Long.toString(permissions));
    }

    List<String> roleIds(String user) {
        List<String> ids = new ArrayList<>(members.get(user).getArray("roles").stream(DataArray::getString).toList());
        ids.add(guild.getString("id"));
        return ids;
    }

    // ---- messages -----------------------------------------------------------------------------

    /** Builds a message from a body JDA (or the control API) sent, with mentions found in it. */
    DataObject newMessage(String channelId, DataObject author, DataObject body, List<Upload> uploads) {
        String id = snowflake();
        DataObject channel = channels.get(channelId);
        DataObject msg = DataObject.empty().put("id", id).put("channel_id", channelId).put("author", author)
                .put("timestamp", now()).putNull("edited_timestamp").put("type", 0).put("tts", false)
                .put("pinned", false).put("mention_everyone", false).put("flags", body.getInt("flags", 0))
                .put("attachments", DataArray.empty()).put("embeds", DataArray.empty()).put("components", DataArray.empty());
        if (channel != null) {
            msg.put("guild_id", guild.getString("id"));
            DataObject member = members.get(author.getString("id"));
            if (member != null) msg.put("member", DataObject.fromJson(member.toJson()).remove("user"));
        }
        applyEdit(msg, body, uploads);
        messages.put(id, msg);
        return msg;
    }

    void applyEdit(DataObject msg, DataObject body, List<Upload> uploads) {
        if (body.hasKey("content")) msg.put("content", body.getString("content", ""));
        if (!msg.hasKey("content")) msg.put("content", "");
        if (body.hasKey("embeds")) {
            DataArray embeds = body.optArray("embeds").orElseGet(DataArray::empty);
            embeds.stream(DataArray::getObject).forEach(e -> { if (!e.hasKey("type")) e.put("type", "rich"); });
            msg.put("embeds", embeds);
        }
        if (body.hasKey("components")) msg.put("components", body.optArray("components").orElseGet(DataArray::empty));
        DataArray attachments = msg.getArray("attachments");
        for (Upload upload : uploads) {
            String id = snowflake();
            String path = "/attachments/" + msg.getString("channel_id") + "/" + id + "/" + upload.filename();
            files.put(path, upload.bytes());
            attachments.add(DataObject.empty().put("id", id).put("filename", upload.filename())
                    .put("size", upload.bytes().length).put("url", "https://cdn.discordapp.com" + path)
                    .put("proxy_url", "https://cdn.discordapp.com" + path).put("content_type", upload.contentType()));
        }
        DataArray mentions = DataArray.empty();
        Matcher users = USER_MENTION.matcher(msg.getString("content"));
        while (users.find()) {
            DataObject member = members.get(users.group(1));
            if (member != null) mentions.add(DataObject.fromJson(member.getObject("user").toJson())
                    .put("member", DataObject.fromJson(member.toJson()).remove("user")));
        }
        DataArray mentionRoles = DataArray.empty();
        Matcher roleIds = ROLE_MENTION.matcher(msg.getString("content"));
        while (roleIds.find()) mentionRoles.add(roleIds.group(1));
        msg.put("mentions", mentions).put("mention_roles", mentionRoles);
    }

    /** Posts a message into a channel's history and tells the bot. */
    synchronized DataObject post(String channelId, DataObject author, DataObject body, List<Upload> uploads) {
        DataObject msg = newMessage(channelId, author, body, uploads);
        history.computeIfAbsent(channelId, c -> new ArrayList<>()).add(msg);
        dispatch("MESSAGE_CREATE", msg);
        return msg;
    }

    synchronized DataObject edit(DataObject msg, DataObject body, List<Upload> uploads) {
        applyEdit(msg, body, uploads);
        msg.put("edited_timestamp", now());
        if (!msg.getBoolean("ephemeral")) dispatch("MESSAGE_UPDATE", msg);
        return msg;
    }

    synchronized void deleteMessage(DataObject msg) {
        msg.put("deleted", true);
        List<DataObject> list = history.get(msg.getString("channel_id"));
        if (list != null && list.remove(msg)) {
            DataObject event = DataObject.empty().put("id", msg.getString("id")).put("channel_id", msg.getString("channel_id"));
            if (msg.hasKey("guild_id")) event.put("guild_id", msg.getString("guild_id"));
            dispatch("MESSAGE_DELETE", event);
        }
    }

    // ---- guild changes ------------------------------------------------------------------------

    synchronized DataObject createChannel(DataObject body) {
        String id = snowflake();
        DataObject channel = DataObject.empty().put("id", id).put("guild_id", guild.getString("id"))
                .put("name", body.getString("name")).put("type", body.getInt("type", 0))
                .put("position", channels.size()).put("nsfw", false)
                .put("parent_id", body.getString("parent_id", null))
                .put("permission_overwrites", body.optArray("permission_overwrites").orElseGet(DataArray::empty));
        if (channel.getInt("type") == 2) channel.put("bitrate", body.getInt("bitrate", 64000)).put("user_limit", body.getInt("user_limit", 0));
        channels.put(id, channel);
        history.put(id, new ArrayList<>());
        dispatch("CHANNEL_CREATE", channel);
        return channel;
    }

    synchronized DataObject updateChannel(DataObject channel, DataObject body) {
        // Only these keys are taken from the body; any other key, such as permission_overwrites,
        // is ignored, while Discord's channel edit also applies it.
        for (String key : List.of("name", "user_limit", "bitrate", "topic", "parent_id", "position", "nsfw"))
            if (body.hasKey(key)) channel.put(key, body.get(key));
        dispatch("CHANNEL_UPDATE", channel);
        return channel;
    }

    synchronized void putOverride(DataObject channel, String target, DataObject body) {
        DataArray old = channel.getArray("permission_overwrites");
        DataArray overrides = DataArray.empty();
        old.stream(DataArray::getObject).filter(o -> !o.getString("id").equals(target)).forEach(overrides::add);
        overrides.add(DataObject.empty().put("id", target).put("type", body.getInt("type", 1))
                .put("allow", body.getString("allow", "0")).put("deny", body.getString("deny", "0")));
        channel.put("permission_overwrites", overrides);
        dispatch("CHANNEL_UPDATE", channel);
    }

    synchronized void deleteChannel(DataObject channel) {
        String id = channel.getString("id");
        for (Map.Entry<String, String> entry : new ArrayList<>(voice.entrySet()))
            if (id.equals(entry.getValue())) moveVoice(entry.getKey(), null);
        channels.remove(id);
        List<DataObject> list = history.remove(id);
        if (list != null) list.forEach(m -> m.put("deleted", true));
        dispatch("CHANNEL_DELETE", channel);
    }

    synchronized void moveVoice(String user, String channel) {
        if (channel == null) voice.remove(user);
        else voice.put(user, channel);
        dispatch("VOICE_STATE_UPDATE", voiceState(user, channel));
    }

    synchronized void setRole(String user, String role, boolean add) {
        DataObject member = members.get(user);
        List<String> ids = new ArrayList<>(member.getArray("roles").stream(DataArray::getString).toList());
        ids.remove(role);
        if (add) ids.add(role);
        member.put("roles", DataArray.fromCollection(ids));
        dispatch("GUILD_MEMBER_UPDATE", withGuild(member));
    }

    synchronized DataObject join(String id, String name) {
        // Every joined user gets discriminator 0001, whereas Discord gives them differing ones;
        // the tests expect names of the form Name#0001.
        DataObject user = DataObject.empty().put("id", id).put("username", name).put("discriminator", "0001")
                .putNull("avatar").put("bot", false);
        DataObject member = DataObject.empty().put("user", user).putNull("nick").put("roles", DataArray.empty())
                .put("joined_at", now()).put("deaf", false).put("mute", false);
        members.put(id, member);
        dispatch("GUILD_MEMBER_ADD", withGuild(member));
        return member;
    }

    synchronized void leave(String id) {
        if (voice.containsKey(id)) moveVoice(id, null);
        DataObject member = members.remove(id);
        dispatch("GUILD_MEMBER_REMOVE", DataObject.empty().put("guild_id", guild.getString("id")).put("user", member.getObject("user")));
    }

    /**
     * deleteDays is not range-checked here, while Discord refuses more than 7 days. A message's
     * age is taken from the time in its id.
     */
    synchronized void ban(String user, int deleteDays, String reason) {
        DataObject member = members.get(user);
        DataObject userJson = member != null ? member.getObject("user") : DataObject.empty().put("id", user);
        bans.put(user, DataObject.empty().put("user", userJson).put("reason", reason).put("delete_message_days", deleteDays));
        long since = System.currentTimeMillis() - deleteDays * 86_400_000L;
        for (List<DataObject> list : new ArrayList<>(history.values()))
            for (DataObject msg : new ArrayList<>(list))
                if (msg.getObject("author").getString("id").equals(user) && timeOf(msg.getString("id")) >= since) deleteMessage(msg);
        dispatch("GUILD_BAN_ADD", DataObject.empty().put("guild_id", guild.getString("id")).put("user", userJson));
        if (member != null) leave(user);
    }

    synchronized boolean unban(String user) {
        DataObject ban = bans.remove(user);
        if (ban != null) dispatch("GUILD_BAN_REMOVE", DataObject.empty().put("guild_id", guild.getString("id")).put("user", ban.getObject("user")));
        return ban != null;
    }

    synchronized DataObject openDm(String user) {
        for (DataObject dm : dms.values())
            if (dm.getArray("recipients").getObject(0).getString("id").equals(user)) return dm;
        DataObject member = members.get(user);
        DataObject dm = DataObject.empty().put("id", snowflake()).put("type", 1)
                .put("recipients", DataArray.empty().add(member.getObject("user")));
        dms.put(dm.getString("id"), dm);
        history.put(dm.getString("id"), new ArrayList<>());
        return dm;
    }

    // ---- interactions -------------------------------------------------------------------------

    /** Starts an interaction of the given type for a user in a channel and sends it to the bot. */
    synchronized DataObject interaction(String user, String channel, int type, DataObject data, DataObject message) {
        String id = snowflake();
        // locale is always de, while Discord sends the invoking user's own locale; the token is
        // built from the interaction id.
        DataObject payload = DataObject.empty().put("id", id).put("application_id", self.getString("id"))
                .put("type", type).put("token", "itoken-" + id).put("version", 1)
                .put("guild_id", guild.getString("id")).put("channel_id", channel)
                .put("member", interactionMember(user)).put("locale", "de").put("data", data);
        if (message != null) payload.put("message", message);
        interactions.put(id, DataObject.empty().put("id", id).put("token", "itoken-" + id).put("type", type)
                .put("user", user).put("channel", channel).put("data", data)
                .put("message", message == null ? null : message.getString("id")).put("responses", DataArray.empty()));
        dispatch("INTERACTION_CREATE", payload);
        return interactions.get(id);
    }

    DataObject interactionByToken(String token) {
        for (DataObject i : interactions.values()) if (i.getString("token").equals(token)) return i;
        return null;
    }

    /** The message the interaction's first reply made, or null. */
    DataObject original(DataObject interaction) {
        String id = interaction.getString("original", null);
        return id == null ? null : messages.get(id);
    }

    /** Sends a reply to an interaction: a channel message, or one only the user sees. */
    synchronized DataObject reply(DataObject interaction, DataObject body, List<Upload> uploads) {
        boolean ephemeral = (body.getInt("flags", 0) & 64) != 0;
        DataObject msg;
        if (ephemeral) {
            msg = newMessage(interaction.getString("channel"), self, body, uploads);
            msg.put("ephemeral", true).put("webhook_id", self.getString("id"));
        } else {
            msg = post(interaction.getString("channel"), self, body, uploads);
        }
        return msg;
    }

    public static DataObject responseOf(String kind) {
        return DataObject.empty().put("kind", kind);
    }

    record Upload(String filename, String contentType, byte[] bytes) {
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
