/*
 * End-to-end tests that act as members through the base class helpers, for joins, voice moves,
 * clicks and modal submits, and poll the shared state until the bot's effect shows. They cover the
 * welcome message with its banner image, the member-count channel name, the farewell, and the
 * whole life of a temporary voice channel: creation, renaming, limits, moderation and deletion.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import net.dv8tion.jda.api.utils.data.DataObject;

/** Welcome, farewell and member count, and temp voice channels. */
class MembersVoiceTest extends OnStandIn {
    /**
     * The welcome channel, the channel whose name shows the member count, and the category that
     * holds the temporary channels.
     */
    private static final String WELCOME = "992951822631321631";
    private static final String COUNT = "1000802634791407677";
    private static final String TEMP = "966268450819432489";

    private static DataObject welcome(String channel, String user) {
        // Polls until the channel holds a welcome line that mentions this user, and returns that
        // message.
        return await(s -> find(messages(s, channel), m -> m.getString("content").startsWith("Willkomen <@" + user + "> im Icons!")));
    }

    private static void assertBanner(DataObject msg, int members) throws Exception {
        // Willkomen plus its space is ten characters, so the substring up to the first > is the
        // mention, e.g. <@42>. Rebuilding the whole text around it checks the wording and the
        // member count exactly.
        assertEquals("Willkomen " + msg.getString("content").substring(10, msg.getString("content").indexOf('>') + 1)
                + " im Icons!\nWir sind nun " + members + " Member", msg.getString("content"));
        DataObject link = list(list(msg, "components").get(0), "components").get(0);
        assertEquals("Regelwerk", link.getString("label"));
        assertEquals("https://discord.com/channels/966268449955401760/966268450215456856", link.getString("url"));
        DataObject file = list(msg, "attachments").get(0);
        assertTrue(file.getString("filename").endsWith(".png"));
        // Downloads and decodes the attached PNG, so the test checks the drawn banner and not just
        // the file name.
        byte[] png = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(file.getString("url"))).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(png));
        assertEquals(1920, image.getWidth());
        assertEquals(1080, image.getHeight());
        // The pixel at 10,10 counts as background; the loop scans every second pixel of the area
        // where the name is drawn and stops at the first one that differs.
        int background = image.getRGB(10, 10);
        boolean drawn = false;
        for (int x = 700; x < 1220 && !drawn; x += 2) {
            for (int y = 660; y < 900 && !drawn; y += 2) drawn = image.getRGB(x, y) != background;
        }
        assertTrue(drawn, "nothing drawn where the name stands");
        assertNotEquals(background, image.getRGB(745, 285), "no avatar ring");
    }

    @Test
    void joinWelcomesAndCountsAndTestPreviews() throws Exception {
        String otto = newMember("Otto");
        // The count is read after the join, so the banner and the channel name must include the
        // new member.
        int members = list(state(), "members").size();
        assertBanner(welcome(WELCOME, otto), members);
        await(s -> channel(s, COUNT).getString("name").equals("\uD83D\uDC64Member:" + members));

        // !test shows the same banner for the sender in the channel it was sent to, without any
        // join.
        message(CLARA, GENERAL, "!test");
        assertBanner(welcome(GENERAL, CLARA), members);
    }

    @Test
    void leaveSaysGoodbyeAndCounts() {
        String paula = newMember("Paula");
        welcome(WELCOME, paula);
        post("/leave", DataObject.empty().put("user", paula));
        await(s -> find(messages(s, WELCOME), m -> m.getString("content").equals("Paula Hat Icons verlassen!")));
        int members = list(state(), "members").size();
        await(s -> channel(s, COUNT).getString("name").equals("\uD83D\uDC64Member:" + members));
    }

    private static String voice(String user, String channel) {
        return post("/voice", DataObject.empty().put("user", user).put("channel", channel));
    }

    private static List<DataObject> tempChannels(DataObject state) {
        // Keeps the channels in the temp category except two fixed ids, which exist anyway; the
        // end of tempVoiceChannel checks that one of them survives cleanup.
        return list(state, "channels").stream().filter(c -> TEMP.equals(c.getString("parent_id", null))
                && !c.getString("id").equals("1001944488312328285") && !c.getString("id").equals("1037362188375048204")).toList();
    }

    private static List<String> overrides(DataObject state, String channel, String user) {
        DataObject o = find(list(channel(state, channel), "permission_overwrites"), p -> p.getString("id").equals(user));
        // Returns the allow and deny strings of this user's override on the channel, or null when
        // there is none.
        return o == null ? null : List.of(o.getString("allow"), o.getString("deny"));
    }

    @Test
    void tempVoiceChannel() {
        String rita = newMember("Rita");
        String sven = newMember("Sven");
        voice(rita, "996746933026701333");
        // Joining the trigger channel must create one voice channel and one text channel with the
        // panel message in it, and move the owner out of the trigger channel; type 2 counts as
        // voice and 0 as text.
        DataObject state = await(s -> tempChannels(s).size() == 2 && !list(find(tempChannels(s), c -> c.getInt("type") == 0), "messages").isEmpty()
                && !"996746933026701333".equals(member(s, rita).getString("voice_channel", null)) ? s : null);
        DataObject voiceChannel = find(tempChannels(state), c -> c.getInt("type") == 2);
        DataObject settings = find(tempChannels(state), c -> c.getInt("type") == 0);
        String vc = voiceChannel.getString("id");
        String st = settings.getString("id");
        assertEquals("\uD83D\uDD0A\u30FBRita", voiceChannel.getString("name"));
        assertEquals("\u2699\u30FBEinstellungen", settings.getString("name"));
        assertEquals(vc, member(state, rita).getString("voice_channel"));
        assertEquals(List.of("1024", "0"), overrides(state, st, rita));
        // The owner's override allows exactly the bit that the override for the guild id denies.
        assertEquals(List.of("0", "1024"), overrides(state, st, "966268449955401760"));
        String panel = list(settings, "messages").get(0).getString("id");

        submit(rita, click(rita, panel, "tempchannels_name"), DataObject.empty().put("name", "Ritas Raum"));
        await(s -> channel(s, vc).getString("name").equals("\uD83D\uDD0A\u30FBRitas Raum"));
        submit(rita, click(rita, panel, "tempchannels_limit"), DataObject.empty().put("limit", "5"));
        await(s -> channel(s, vc).getInt("user_limit") == 5);

        String kanal = click(rita, panel, "tempchannels_kanal");
        DataObject manage = await(s -> response(s, kanal, "reply")).getObject("message");
        assertEquals(64, manage.getInt("flags"));
        String manageId = manage.getString("id");
        // Each row holds the action, the channel whose override changes, and the expected allow
        // and deny for the second member; 3145728 is 2097152 plus 1048576, the sum of the bits
        // that the mute and ban steps use.
        String[][] actions = {
            {"mod", st, "1024", "0"}, {"unmod", st, "0", "1024"},
            {"mute", vc, "0", "2097152"}, {"unmute", vc, "2097152", "0"},
            {"unban", vc, "3145728", "0"},
        };
        voice(sven, vc);
        await(s -> vc.equals(member(s, sven).getString("voice_channel")));
        for (String[] action : actions) {
            // Button ids end in the owner's id and the modal field is named after the action; each
            // step is awaited before the next, because all of them edit the same override.
            submit(rita, click(rita, manageId, "tempchannels_" + action[0] + "_" + rita), DataObject.empty().put(action[0], sven));
            await(s -> List.of(action[2], action[3]).equals(overrides(s, action[1], sven)));
        }
        submit(rita, click(rita, manageId, "tempchannels_ban_" + rita), DataObject.empty().put("ban", sven));
        // Banning a member who is in the channel also disconnects them from voice.
        await(s -> List.of("2097152", "1048576").equals(overrides(s, vc, sven)) && member(s, sven).isNull("voice_channel"));
        // a member in another voice channel stays there, and one in none is banned all the same
        String other = "1000810349487980615";
        voice(BEN, other);
        await(s -> other.equals(member(s, BEN).getString("voice_channel", null)));
        for (String target : new String[] {BEN, CLARA}) {
            String ban = submit(rita, click(rita, manageId, "tempchannels_ban_" + rita), DataObject.empty().put("ban", target));
            await(s -> response(s, ban, "deferEdit") != null && List.of("0", "1048576").equals(overrides(s, vc, target)));
        }
        assertEquals(other, member(state(), BEN).getString("voice_channel"));
        voice(BEN, null);

        // A member who is not the owner clicks the rename button, and after a second no modal may
        // have been sent to them.
        click(sven, panel, "tempchannels_name");
        sleep(1000);
        assertTrue(list(state(), "interactions").stream().noneMatch(i -> i.getString("user").equals(sven) && response(state(), i.getString("id"), "modal") != null));

        String text = message(rita, st, "hallo");
        // A message written in the settings channel must be deleted.
        await(s -> find(messages(s, st), m -> m.getString("id").equals(text)) == null);

        voice(rita, null);
        // When the owner leaves, both channels are removed, while the fixed channel of the
        // category stays.
        await(s -> channel(s, vc) == null && channel(s, st) == null);
        assertNull(member(state(), rita).getString("voice_channel", null));
        assertNotNull(channel(state(), "1001944488312328285"));
    }
}
