package standin;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import Main.Main_2;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

/**
 * Test helper: the Discord stand-in in-process and the bot started through Main_2, once per run;
 * tests act through the stand-in's control API and wait, bounded, for the state they expect.
 */
public abstract class OnStandIn {
    /**
     * Text channel that most tests act in.
     */
    public static final String GENERAL = "966268450689396700";
    public static final String ADMIN = "1000000000000000002";
    public static final String MODERATOR = "1000000000000000003";
    public static final String BEN = "1000000000000000004";
    public static final String CLARA = "1000000000000000005";
    public static final String DARIO = "1000000000000000006";
    private static final int PORT = Integer.getInteger("standin.port", 8090);
    private static HttpClient http;
    private static JDA jda;
    /**
     * Count of members made by newMember; it is read and changed only under the class lock.
     */
    private static int joined = 0;

    /**
     * Runs for every test instance, while start does its work only once per run.
     */
    protected OnStandIn() {
        start();
    }

    private static synchronized void start() {
        if (jda != null) return;
        try {
            new ProcessBuilder("bash", "stubs/discord/font.sh").inheritIO().start().waitFor();
            String token = System.getenv("DISCORD_TOKEN");
            StandIn.start(PORT, new File("target"), token);
            http = HttpClient.newHttpClient();
            jda = Main_2.start(token);
            // Blocks until JDA reports ready, so no test acts before the bot is connected.
            jda.awaitReady();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in or bot did not start", e);
        }
    }

    /** A new plain member that joins the guild, for a test that changes its member. */
    protected static synchronized String newMember(String name) {
        // Ids count up from one fixed base, with the first call giving 1200000000000000001, so
        // each call in a run makes a distinct member; names may repeat.
        String id = Long.toString(1200000000000000000L + ++joined);
        post("/join", DataObject.empty().put("id", id).put("name", name));
        return id;
    }

    /**
     * Returns the id the control API answers with; an answer without an id makes getString throw.
     */
    protected static String post(String path, DataObject body) {
        DataObject answer = request(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
        return answer.getString("id");
    }

    protected static DataObject state() {
        return request(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/state")).GET());
    }

    /**
     * fail throws an AssertionError, which is not an Exception. A non-200 answer therefore stays a
     * test failure, while I/O and JSON errors become IllegalStateException.
     */
    private static DataObject request(HttpRequest.Builder request) {
        try {
            HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) fail("control API answered " + response.statusCode() + ": " + response.body());
            return DataObject.fromJson(response.body());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String message(String user, String channel, String content) {
        return post("/message", DataObject.empty().put("user", user).put("channel", channel).put("content", content));
    }

    protected static String command(String user, String channel, String name, DataObject options) {
        return post("/command", DataObject.empty().put("user", user).put("channel", channel).put("name", name).put("options", options));
    }

    protected static String click(String user, String message, String customId) {
        return post("/click", DataObject.empty().put("user", user).put("message", message).put("custom_id", customId));
    }

    protected static String select(String user, String message, String customId, String value) {
        return post("/select", DataObject.empty().put("user", user).put("message", message).put("custom_id", customId)
                .put("values", DataArray.empty().add(value)));
    }

    /** Submits the modal that answered the interaction, once it has answered. */
    protected static String submit(String user, String interaction, DataObject values) {
        // Without this wait, the submit could arrive before the bot has opened its modal.
        await(s -> response(s, interaction, "modal"));
        return post("/submit", DataObject.empty().put("user", user).put("interaction", interaction).put("values", values));
    }

    /** Reads the state until the function gives a value (not null, not false), for at most 15 s. */
    protected static <T> T await(Function<DataObject, T> read) {
        return await(15, read);
    }

    /**
     * The deadline is checked only after a read, so the reader always runs at least once and the
     * last read may come after the deadline. fail's generic return only serves to fit the type T.
     */
    protected static <T> T await(int seconds, Function<DataObject, T> read) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            T value = read.apply(state());
            // Boolean.FALSE counts as not yet, so a reader may be a plain condition; any other
            // value, even an empty list or 0, counts as reached.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) return fail("state not reached in " + seconds + " s");
            sleep(200);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again and the pause simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The key must exist and its array must hold only objects.
     */
    protected static List<DataObject> list(DataObject object, String key) {
        return object.getArray(key).stream(DataArray::getObject).toList();
    }

    protected static DataObject find(List<DataObject> objects, Predicate<DataObject> test) {
        return objects.stream().filter(test).findFirst().orElse(null);
    }

    protected static DataObject channel(DataObject state, String id) {
        return find(list(state, "channels"), c -> c.getString("id").equals(id));
    }

    /**
     * The channel must still be in the snapshot: for a deleted channel, channel gives null and
     * list then throws.
     */
    protected static List<DataObject> messages(DataObject state, String channel) {
        return list(channel(state, channel), "messages");
    }

    protected static DataObject member(DataObject state, String id) {
        return find(list(state, "members"), m -> m.getObject("user").getString("id").equals(id));
    }

    /**
     * The member's role ids as stored on the member.
     */
    protected static List<String> roles(DataObject state, String member) {
        return member(state, member).getArray("roles").stream(DataArray::getString).toList();
    }

    /** The bot's newest message in a channel whose first embed has this title, or null. */
    protected static DataObject embedMessage(DataObject state, String channel, String title) {
        // Walks the history from its end, so the newest match wins. It checks every embed of a
        // message, not just the first, whoever wrote the message; an embed without a title never
        // matches.
        List<DataObject> messages = messages(state, channel);
        for (int i = messages.size() - 1; i >= 0; i--) {
            for (DataObject embed : list(messages.get(i), "embeds"))
                if (title.equals(embed.getString("title", null))) return messages.get(i);
        }
        return null;
    }

    /** The responses of an interaction once it has one of the given kind, or null before. */
    protected static DataObject response(DataObject state, String interaction, String kind) {
        // Null both before the interaction is recorded and before a response of that kind exists,
        // so await keeps polling in either case.
        DataObject found = find(list(state, "interactions"), i -> i.getString("id").equals(interaction));
        return found == null ? null : find(list(found, "responses"), r -> r.getString("kind").equals(kind));
    }

    /**
     * Content of the reply's message; the reply is awaited for up to 15 s.
     */
    protected static String replyText(String interaction) {
        return await(s -> response(s, interaction, "reply")).getObject("message").getString("content");
    }

    protected static DataObject replyEmbed(String interaction) {
        return list(await(s -> response(s, interaction, "reply")).getObject("message"), "embeds").get(0);
    }
}
