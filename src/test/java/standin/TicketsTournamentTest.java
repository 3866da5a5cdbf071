package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.dv8tion.jda.api.utils.data.DataObject;

/** Tickets and tournaments. */
class TicketsTournamentTest extends OnStandIn {
    /**
     * Channel where !setupticket posts the ticket panel.
     */
    private static final String PANEL = "966268450689396802";
    /**
     * Ticket log channel, which the tournament test also uses as its log channel.
     */
    private static final String TICKET_LOG = "994975793065234443";
    /**
     * Parent of every ticket channel, and also of the panel and log channels, which tickets
     * therefore has to leave out.
     */
    private static final String CATEGORY = "966268450689396801";

    private static List<DataObject> tickets(DataObject state) {
        return list(state, "channels").stream().filter(c -> CATEGORY.equals(c.getString("parent_id", null))
                && !c.getString("id").equals(PANEL) && !c.getString("id").equals(TICKET_LOG)).toList();
    }

    @Test
    void ticketsOpenClaimAndClose() {
        String kai = newMember("Kai");
        message(MODERATOR, GENERAL, "!setupticket");
        String panel = await(s -> embedMessage(s, PANEL, ":ticket: \u3023ERSTELLE EIN TICKET !")).getString("id");
        // Each row pairs a select value with the title of the log embed that its ticket creates.
        String[][] topics = {{"ticket", "Ticket System"}, {"melden", "User Melden"}, {"clanbewerbung", "Clan Bewerbung"}};
        for (String[] topic : topics) {
            String interaction = select(kai, panel, "ticket", topic[0]);
            assertEquals("Dir wurde ein Ticket erstellt <@" + kai + ">", replyText(interaction));
            await(s -> embedMessage(s, TICKET_LOG, topic[1]));
        }
        // Waits for three channels that each hold their first message, since that message carries
        // the buttons clicked below; no ticket channel may be left over from elsewhere.
        List<DataObject> tickets = await(s -> tickets(s).size() == 3 && tickets(s).stream().allMatch(c -> !list(c, "messages").isEmpty()) ? tickets(s) : null);
        for (DataObject ticket : tickets) {
            // The name has two spaces in its middle; strip only trims the ends.
            assertEquals("Kais  Ticket", ticket.getString("name").strip());
            List<String> overrides = list(ticket, "permission_overwrites").stream()
                    .map(o -> o.getString("id") + ":" + o.getString("allow") + ":" + o.getString("deny")).sorted().toList();
            // Exactly three overrides, compared as id:allow:deny and sorted so their order does
            // not matter. The opener and one role get 1024 allowed. The guild id, which is also
            // the @everyone role, gets it denied.
            assertEquals(List.of(kai + ":1024:0", "966268449955401760:0:1024", "966268450215456848:1024:0").stream().sorted().toList(), overrides);
        }
        DataObject ticket = tickets.get(0);
        String message = list(ticket, "messages").get(0).getString("id");

        // The opener may not claim their own ticket.
        assertEquals("Du hast keine Berechtigung, das zu benutzen", replyText(click(kai, message, "claimticket")));
        String claim = click(MODERATOR, message, "claimticket");
        // A claim edits the ticket message in place, so the response to await is an update.
        await(s -> response(s, claim, "update"));
        DataObject claimed = list(channel(state(), ticket.getString("id")), "messages").get(0);
        // The ticket message's second embed now holds a Supporter field naming the moderator.
        assertTrue(list(list(claimed, "embeds").get(1), "fields").stream()
                .anyMatch(f -> f.getString("name").equals("Supporter") && f.getString("value").equals("<@" + MODERATOR + ">")));
        // After a claim, the second button of the first row is disabled.
        assertTrue(list(list(claimed, "components").get(0), "components").get(1).getBoolean("disabled"));

        // The close is delayed: after 3 s the channel still exists, and the await then allows up
        // to 15 s more for its deletion.
        assertEquals("Das Ticket schließt sich 5 Sekunden", replyText(click(MODERATOR, message, "closeticket")));
        sleep(3000);
        assertTrue(channel(state(), ticket.getString("id")) != null);
        await(s -> channel(s, ticket.getString("id")) == null);
    }

    /**
     * Reads an attachment's body as text with a plain HTTP GET on its URL.
     */
    private static String fileText(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void tournamentRegistration() throws Exception {
        String register = "1000810349487980615";
        String log = TICKET_LOG;
        // Options in createtourney's order. maxplayers 2 makes the third registration overflow.
        // This first register channel is refused as not being a text channel.
        DataObject voiceAsRegister = DataObject.empty().put("turniername", "Cup").put("turnierbeschreibung", "Bedwars 4x1")
                .put("setregchannel", register).put("setlogchannel", log).put("maxplayers", 2);
        assertEquals("Der LogChannel und RegisterChannel muss ein TextChannel sein!", replyText(command(ADMIN, GENERAL, "createtourney", voiceAsRegister)));

        String textRegister = "966268450215456856";
        // put changes voiceAsRegister itself, so from here on it holds the text register channel,
        // also for the second tournament.
        command(ADMIN, GENERAL, "createtourney", voiceAsRegister.put("setregchannel", textRegister));
        String anmeldung = await(s -> embedMessage(s, GENERAL, "Anmeldung")).getString("id");
        String lea = newMember("Lea");
        String max = newMember("Max");
        String nora = newMember("Nora");
        // A plain member's !ct is still in the channel after 1.5 s, whereas the admin's !ct
        // further down is deleted.
        String memberCt = message(lea, GENERAL, "!ct");
        sleep(1500);
        assertTrue(find(messages(state(), GENERAL), m -> m.getString("id").equals(memberCt)) != null);
        for (String[] player : new String[][] {{lea, "leapro"}, {max, "maxi"}}) {
            // Each registration is a button click answered with a modal, then a submit carrying
            // the in-game name; after that, the log channel gets a join line.
            submit(player[0], click(player[0], anmeldung, "anmelden"), DataObject.empty().put("ingamename", player[1]));
            await(s -> find(messages(s, log), m -> m.getString("content").equals("Der Member: <@" + player[0] + "> hast das Turnier betreten!")));
        }
        // A second click by a player who is already registered is refused.
        assertEquals("Du bist dem Turnier bereits gejoint!", replyText(click(lea, anmeldung, "anmelden")));
        // The third player still gets the modal; only the submit is refused, because both places
        // are taken.
        String full = submit(nora, click(nora, anmeldung, "anmelden"), DataObject.empty().put("ingamename", "nora"));
        assertEquals("Das Turnier ist leider schon voll :(", replyText(full));

        String infos = click(lea, anmeldung, "infos");
        DataObject infoReply = await(s -> response(s, infos, "reply")).getObject("message");
        // The first field shows registered players over the maximum.
        assertEquals("2**/**2", list(list(infoReply, "embeds").get(0), "fields").get(0).getString("value"));
        // The info reply's txt button answers with a file listing each player's in-game name, tag
        // and id. That reply's simpellist button gives a shorter list with a party invite line.
        String txt = click(lea, infoReply.getString("id"), "txt");
        DataObject txtReply = await(s -> response(s, txt, "reply")).getObject("message");
        String members = fileText(list(txtReply, "attachments").get(0).getString("url"));
        assertTrue(members.contains("Ingame-Name: leapro | Dc-Name: Lea#0001 | Dc-Id: " + lea));
        assertTrue(members.contains("Ingame-Name: maxi | Dc-Name: Max#0001 | Dc-Id: " + max));
        String simple = click(lea, txtReply.getString("id"), "simpellist");
        String simpleList = fileText(list(await(s -> response(s, simple, "reply")).getObject("message"), "attachments").get(0).getString("url"));
        assertTrue(simpleList.contains("Ingame-Name: maxi (/Party invite maxi)"));

        // One embed titled Turnier Cup appears in the register channel per registered player, so
        // two are awaited.
        await(s -> messages(s, textRegister).stream().filter(m -> !list(m, "embeds").isEmpty()
                && list(m, "embeds").get(0).getString("title", "").equals("Turnier Cup")).count() == 2);
        assertEquals("Du hast dich erfolgreich abgemeldet", replyText(click(max, anmeldung, "abmelden")));
        // Leaving writes a log line and removes the leaver's embed from the register channel.
        await(s -> find(messages(s, log), m -> m.getString("content").equals("Der Member: <@" + max + "> hat das Turnier verlassen!")));
        await(s -> messages(s, textRegister).stream().noneMatch(m -> list(m, "embeds").stream()
                .anyMatch(e -> e.getString("description", "").contains("Max#0001"))));

        // The admin's !ct removes every tournament and deletes its own command message, and later
        // the confirmation too.
        String ct = message(ADMIN, GENERAL, "!ct");
        await(s -> find(messages(s, GENERAL), m -> m.getString("content").equals("Du hast alle Tournaments entfernt!")));
        assertNull(find(messages(state(), GENERAL), m -> m.getString("id").equals(ct)));
        await(s -> find(messages(s, GENERAL), m -> m.getString("content").equals("Du hast alle Tournaments entfernt!")) == null);
        // With no tournament left, the old button answers with code 404, and the reply's
        // fehlercode button explains that code.
        String none = click(lea, anmeldung, "anmelden");
        assertTrue(replyText(none).endsWith("(FehlerCode: 404)"));
        DataObject reply = await(s -> response(s, none, "reply")).getObject("message");
        assertTrue(replyText(click(lea, reply.getString("id"), "fehlercode")).startsWith("FehlerCode 404"));

        // a new tournament starts without the players of the one before
        command(ADMIN, GENERAL, "createtourney", voiceAsRegister.put("turniername", "Cup 2"));
        // embedMessage gives the newest Anmeldung embed, so waiting until its id differs from the
        // first one finds the second tournament.
        String second = await(s -> {
            DataObject newest = embedMessage(s, GENERAL, "Anmeldung");
            return newest.getString("id").equals(anmeldung) ? null : newest.getString("id");
        });
        String secondInfos = click(lea, second, "infos");
        DataObject secondInfo = await(s -> response(s, secondInfos, "reply")).getObject("message");
        // The second tournament keeps the limit of 2 from the reused options.
        assertEquals("0**/**2", list(list(secondInfo, "embeds").get(0), "fields").get(0).getString("value"));
    }
}
