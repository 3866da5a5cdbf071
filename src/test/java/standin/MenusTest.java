/*
 * End-to-end tests of the message-driven menus: the three role menus, the ping panels, the
 * !commands overview whose answers delete themselves, and the /serverinformationen select menu.
 * Each test sends a command or an interaction as a member and waits for the bot's reply or role
 * change in the shared state.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.dv8tion.jda.api.utils.data.DataObject;

/** /serverinformationen, role menus, ping panels and !commands. */
class MenusTest extends OnStandIn {

    private static String componentId(DataObject msg) {
        // The custom_id of the first component in the first action row, that is, the menu or
        // button that the message carries.
        return list(list(msg, "components").get(0), "components").get(0).getString("custom_id");
    }

    @Test
    void roleMenusKeepOneRoleOfEach() {
        // Each row holds the command, the embed text, the menu id, and then two options, each with
        // the role it should give.
        String[][] menus = {
            {"!agemenu", "Hier kannst du dein Alter auswählen.", "age", "18-20", "984895977167142952", "21-25", "984896191311527996"},
            {"!gendermenu", "Hier kannst du dein Geschlecht auswählen.", "gender", "male", "993223460287426621", "female", "993223564922732584"},
            {"!regionmenu", "Hier kannst du deine Region auswählen.", "region", "bayern", "992504900514762812", "berlin", "992504982731509850"},
        };
        String jana = newMember("Jana");
        for (String[] menu : menus) {
            message(ADMIN, GENERAL, menu[0]);
            DataObject msg = await(s -> embedMessage(s, GENERAL, menu[1]));
            assertEquals(menu[2], componentId(msg));
            assertEquals("Rollen wurden geupdated!", replyEmbed(select(jana, msg.getString("id"), menu[2], menu[3])).getString("title"));
            await(s -> roles(s, jana).contains(menu[4]));
            assertEquals("Rollen wurden geupdated!", replyEmbed(select(jana, msg.getString("id"), menu[2], menu[5])).getString("title"));
            // Choosing the second option must add its role and remove the first option's role, so
            // a member keeps one role per menu.
            await(s -> roles(s, jana).contains(menu[6]) && !roles(s, jana).contains(menu[4]));
        }
        // After all three menus, only the second role of each is left, in this order.
        assertEquals(List.of("984896191311527996", "993223564922732584", "992504982731509850"), roles(state(), jana));

        message(ADMIN, GENERAL, "!serverinformations");
        assertEquals("Infos", componentId(await(s -> embedMessage(s, GENERAL, "<:Shape:989511733934710785>  |  __Shape__ Serverinformationen"))));
    }

    @Test
    void roleMenuNeedsAnAdmin() {
        // Messages are counted first, so that only those sent after the command are checked; the
        // 1.5 s give the bot time to answer.
        int before = messages(state(), GENERAL).size();
        String command = message(BEN, GENERAL, "!agemenu");
        await(s -> find(messages(s, GENERAL), m -> m.getString("id").equals(command)));
        sleep(1500);
        List<DataObject> after = messages(state(), GENERAL);
        // A member without admin rights must get no message that carries components.
        assertTrue(after.subList(before, after.size()).stream().noneMatch(m -> !list(m, "components").isEmpty()));
    }

    @Test
    void pingPanelsAddAndRemoveTheirRole() {
        // Each row holds the command, the panel title, the on button, the off button and the role.
        String[][] panels = {
            {"!setuptwitch", "Twitch Ping", "ppl", "pog", "993436125484027924"},
            {"!setup ppl", "Youtube Ping", "ppll", "pogg", "993436289430995014"},
            {"!lol", "Umfragen Ping", "ping10", "p\u00fc", "996084007831867485"},
        };
        for (String[] panel : panels) {
            message(ADMIN, GENERAL, panel[0]);
            String msg = await(s -> embedMessage(s, GENERAL, panel[1])).getString("id");
            assertEquals("**__Du hast die Benachrichtigungen aktiviert!__**", replyText(click(DARIO, msg, panel[2])));
            await(s -> roles(s, DARIO).contains(panel[4]));
            assertEquals("**__Du hast die Benachrichtigung deaktiviert !__**", replyText(click(DARIO, msg, panel[3])));
            await(s -> !roles(s, DARIO).contains(panel[4]));
        }
    }

    @Test
    void commandOverviewAnswersAndDeletesItsAnswers() {
        message(CLARA, GENERAL, "!commands");
        // Found by its three embeds and the title of the second one.
        DataObject overview = await(s -> find(messages(s, GENERAL), m -> list(m, "embeds").size() == 3
                && "\ud83d\udd27 | **Bot Commands auf Icons**".equals(list(m, "embeds").get(1).getString("title", null))));
        assertEquals("menu", componentId(overview));
        String musik = select(CLARA, overview.getString("id"), "menu", "musik");
        String sonstige = select(CLARA, overview.getString("id"), "menu", "sonstige");
        DataObject musikReply = await(s -> response(s, musik, "reply")).getObject("message");
        assertEquals("**Musik Befehle**", list(musikReply, "embeds").get(1).getString("title"));
        // The reply's flags must be 64, as with the temp channel panel.
        assertTrue(musikReply.getInt("flags") == 64);
        assertEquals("Sonstiges", list(await(s -> response(s, sonstige, "reply")).getObject("message"), "embeds").get(1).getString("title"));
        // Selecting must also edit the overview message, which sets its edited timestamp.
        assertFalse(find(messages(state(), GENERAL), m -> m.getString("id").equals(overview.getString("id"))).isNull("edited_timestamp"));
        long start = System.currentTimeMillis();
        await(20, s -> response(s, sonstige, "delete"));
        // When the sonstige reply is gone, the musik reply must still be there, and the last check
        // needs more than 15 s between the selections and the musik deletion.
        assertTrue(response(state(), musik, "delete") == null);
        await(30, s -> response(s, musik, "delete"));
        assertTrue(System.currentTimeMillis() - start > 15_000);
    }

    @Test
    void serverInformationOptions() {
        String asked = command(BEN, GENERAL, "serverinformationen", DataObject.empty());
        DataObject info = await(s -> embedMessage(s, GENERAL, "<:i_:993514363191300146> | __Icons__ Serverinformationen"));
        // The slash command's reply is the information embed itself, not a separate message.
        assertEquals(info.getString("id"), await(s -> response(s, asked, "reply")).getObject("message").getString("id"));
        String menu = info.getString("id");
        assertEquals("<:i_:993514363191300146> | Icons Leader", replyEmbed(select(BEN, menu, "sendServerinformations", "pp")).getString("title"));
        // Option kk shows the member count read from the current state.
        assertEquals("Aktuelle **Memberanzahl**: " + list(state(), "members").size(),
                replyEmbed(select(BEN, menu, "sendServerinformations", "kk")).getString("description"));
        assertEquals("\u26cf | Icons-Mods", replyEmbed(select(BEN, menu, "sendServerinformations", "üü")).getString("title"));
        assertTrue(replyEmbed(select(BEN, menu, "sendServerinformations", "öö")).getString("description").contains("Clanpage"));
    }
}
