package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.dv8tion.jda.api.utils.data.DataObject;

/** /ban, /clear, /embed, !verify, !info and the autoclear channel. */
class ModerationTest extends OnStandIn {
    /**
     * Channel where a ban's log embed, with its release button, appears, and where the release
     * notice is posted.
     */
    private static final String BAN_LOG = "1023276107463675995";
    /**
     * Role id that the verify button gives.
     */
    private static final String VERIFIED = "966268449955401762";

    /**
     * Value of the first field with this name. When none matches, find gives null and the call on
     * it throws, so a missing field fails the test with an exception.
     */
    private static String field(DataObject embed, String name) {
        return find(list(embed, "fields"), f -> f.getString("name").equals(name)).getString("value");
    }

    private static DataObject ban(String user, DataObject options) {
        String interaction = command(MODERATOR, GENERAL, "ban", options);
        String name = options.getString("name");
        assertEquals("<@" + user + "> was banned", replyText(interaction));
        // The ban is awaited first, so the single state reads further down already see it.
        await(s -> find(list(s, "bans"), b -> b.getObject("user").getString("id").equals(user)));
        DataObject log = await(s -> embedMessage(s, BAN_LOG, name + "#0001 was banned from the server"));
        // The DM channel is the one whose first recipient is the banned user; its first message's
        // first embed is returned as dm.
        DataObject dm = await(s -> find(list(s, "dms"), d -> list(d, "recipients").get(0).getString("id").equals(user)));
        DataObject ban = find(list(state(), "bans"), b -> b.getObject("user").getString("id").equals(user));
        assertEquals(7, ban.getInt("delete_message_days"));
        // The log message's first button has custom id entban; clicking it later lifts this ban.
        assertEquals("entban", list(list(log, "components").get(0), "components").get(0).getString("custom_id"));
        assertNull(member(state(), user));
        return DataObject.empty().put("log", log).put("dm", list(list(dm, "messages").get(0), "embeds").get(0));
    }

    /**
     * Bans one member with a reason and one without, then lifts only the first ban through its log
     * button.
     */
    @Test
    void banWithAndWithoutReasonAndUnban() {
        String fiona = newMember("Fiona");
        DataObject first = ban(fiona, DataObject.empty().put("user", fiona).put("reason", "Spam").put("name", "Fiona"));
        assertEquals("Spam", field(list(first.getObject("log"), "embeds").get(0), "Reason"));
        assertEquals("Spam", field(first.getObject("dm"), "Reason"));

        String gustav = newMember("Gustav");
        DataObject second = ban(gustav, DataObject.empty().put("user", gustav).put("name", "Gustav"));
        // Without a reason option the bot writes "no Reason" both into the log embed and into the
        // stored ban.
        assertEquals("no Reason", field(list(second.getObject("log"), "embeds").get(0), "Reason"));
        assertEquals("no Reason", find(list(state(), "bans"), b -> b.getObject("user").getString("id").equals(gustav)).getString("reason"));

        // a member without KICK_MEMBERS is refused; the first ban's button releases the first user
        String fionaLog = first.getObject("log").getString("id");
        assertEquals("Du hast keine Berechtigung, das zu benutzen", replyText(click(BEN, fionaLog, "entban")));
        // The moderator's click gets no reply that is checked; the release shows up as a plain
        // message in the log channel.
        click(MODERATOR, fionaLog, "entban");
        await(s -> find(messages(s, BAN_LOG), m -> m.getString("content").equals("The user <@" + fiona + "> was released")));
        DataObject state = state();
        // Only the first user's ban is lifted, so the button acts on the ban of the log message it
        // sits on, not on the newest ban.
        assertNull(find(list(state, "bans"), b -> b.getObject("user").getString("id").equals(fiona)));
        assertNotNull(find(list(state, "bans"), b -> b.getObject("user").getString("id").equals(gustav)));
    }

    /**
     * The bot neither bans nor replies here. Because absence cannot be awaited, the test waits
     * until the interaction is recorded, then 1.5 s more, and reads the state once.
     */
    @Test
    void banNeedsKickMembers() {
        String hanna = newMember("Hanna");
        String interaction = command(BEN, GENERAL, "ban", DataObject.empty().put("user", hanna).put("reason", "x"));
        await(s -> find(list(s, "interactions"), i -> i.getString("id").equals(interaction)));
        sleep(1500);
        DataObject state = state();
        assertNotNull(member(state, hanna));
        assertTrue(list(state, "bans").stream().noneMatch(b -> b.getObject("user").getString("id").equals(hanna)));
        assertNull(response(state, interaction, "reply"));
    }

    /**
     * After five messages, /clear 3 must remove the three newest and leave the two oldest; a
     * request over the limit, or one without rights, removes nothing.
     */
    @Test
    void clearDeletesTheLastMessagesOnlyForAdmins() {
        String channel = "966268450215456856";
        for (int i = 0; i < 5; i++) message(ADMIN, channel, "clear" + i);
        // The count is at least five rather than exactly five, as other tests also post in this
        // channel.
        await(s -> messages(s, channel).size() >= 5);
        assertEquals("3 messages have been deleted!!", replyText(command(ADMIN, channel, "clear", DataObject.empty().put("messages", 3))));
        // clear2 is the oldest of the three newest messages, so its absence marks the deletion as
        // done; the contents at that moment are what is left.
        List<String> left = await(s -> {
            List<String> contents = messages(s, channel).stream().map(m -> m.getString("content")).toList();
            return contents.contains("clear2") ? null : contents;
        });
        assertTrue(left.containsAll(List.of("clear0", "clear1")));
        assertFalse(left.contains("clear3") || left.contains("clear4"));

        // 101 is over the limit of 100, so nothing is deleted.
        assertEquals("You may only delete 100 messages!", replyText(command(ADMIN, channel, "clear", DataObject.empty().put("messages", 101))));
        assertEquals("You don't have perms for that", replyText(command(BEN, channel, "clear", DataObject.empty().put("messages", 2))));
        // After a pause the count must equal what was left after the first clear, which shows that
        // neither refused command deleted anything.
        sleep(1000);
        assertEquals(left.size(), messages(state(), channel).size());
    }

    /**
     * /embed answers with a modal; the title and description submitted through it come back with
     * their placeholders filled in.
     */
    @Test
    void embedFromModal() {
        String interaction = command(BEN, GENERAL, "embed", DataObject.empty());
        DataObject modal = await(s -> response(s, interaction, "modal")).getObject("modal");
        assertEquals("embed", modal.getString("custom_id"));
        // Field name133 gives the title and name2 the description, as the checks below show.
        // %member_name% becomes the submitter's nickname, which the expected title relies on.
        String submitted = submit(BEN, interaction, DataObject.empty().put("name133", "Hallo %member_name%").put("name2", "Wir sind %guild_members%"));
        DataObject msg = await(s -> embedMessage(s, GENERAL, "Hallo Benni"));
        // The submit's reply is the embed message itself, so both carry the same id.
        assertEquals(msg.getString("id"), await(s -> response(s, submitted, "reply")).getObject("message").getString("id"));
        DataObject embed = list(msg, "embeds").get(0);
        // %guild_members% must equal the member count in the state read after the reply.
        assertEquals("Wir sind " + list(state(), "members").size(), embed.getString("description"));
        // With only a title and a description given, no author, image or thumbnail is set.
        assertFalse(embed.hasKey("author") || embed.hasKey("image") || embed.hasKey("thumbnail"));
    }

    /**
     * A first verify click gives the role and a success banner; a second click gives the failure
     * banner and adds nothing.
     */
    @Test
    void verifyGivesTheRoleOnce() {
        String ida = newMember("Ida");
        message(ADMIN, GENERAL, "!verify");
        DataObject rules = await(s -> embedMessage(s, GENERAL, "Regelwerk"));
        String first = click(ida, rules.getString("id"), "verify");
        assertTrue(replyEmbed(first).getObject("image").getString("url").endsWith("Erfolgreich_Banner.png"));
        await(s -> roles(s, ida).contains(VERIFIED));
        String second = click(ida, rules.getString("id"), "verify");
        assertTrue(replyEmbed(second).getObject("image").getString("url").endsWith("Fehler_Banner.png"));
        // A new member starts with no roles, so a list holding exactly the verified role shows it
        // was given once.
        assertEquals(List.of(VERIFIED), roles(state(), ida));
    }

    /**
     * !info with a mention shows an embed about that member, after which the command message is
     * deleted; !info alone shows the usage.
     */
    @Test
    void infoShowsTheMentionedMemberOrUsage() {
        String command = message(ADMIN, GENERAL, "!info <@" + BEN + ">");
        DataObject embed = list(await(s -> embedMessage(s, GENERAL, "Userinfo von Ben")), "embeds").get(0);
        assertEquals(BEN, field(embed, "Nutzer-ID"));
        assertEquals("Benni", field(embed, "Nickname"));
        assertNotNull(field(embed, "Account Erstellt"));
        assertNotNull(field(embed, "Server Joined"));
        // The bot deletes the command message after answering.
        await(s -> find(messages(s, GENERAL), m -> m.getString("id").equals(command)) == null);

        message(ADMIN, GENERAL, "!info");
        // The usage text is matched exactly, trailing space included.
        assertEquals("!user @(Member) ", list(await(s -> embedMessage(s, GENERAL, "Usage:")), "embeds").get(0).getString("description"));
    }

    /**
     * A message in the autoclear channel must still be there after 25 s and gone within the
     * await's next 15 s, so its removal lands between about 25 and 40 s; a message in the general
     * channel stays.
     */
    @Test
    void autoclearDeletesAfterThirtySeconds() {
        String cleared = message(BEN, "966268450689396799", "weg damit");
        String kept = message(BEN, GENERAL, "bleibt");
        sleep(25_000);
        assertNotNull(find(messages(state(), "966268450689396799"), m -> m.getString("id").equals(cleared)));
        await(s -> find(messages(s, "966268450689396799"), m -> m.getString("id").equals(cleared)) == null);
        assertNotNull(find(messages(state(), GENERAL), m -> m.getString("id").equals(kept)));
    }
}
