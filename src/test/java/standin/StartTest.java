package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import Main.GuildListener;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

/** The start, and !e. */
class StartTest extends OnStandIn {

    /**
     * Option names of a registered command in their registered order; a command without options
     * gives an empty list, and an unknown one throws.
     */
    private static List<String> options(DataObject state, String command) {
        DataObject found = find(list(state, "commands"), c -> c.getString("name").equals(command));
        return found.optArray("options").orElseGet(DataArray::empty).stream(DataArray::getObject).map(o -> o.getString("name")).toList();
    }

    @Test
    void readyRegistersCommandsAndCleansTheTempCategory() {
        // Awaits one snapshot in which all five commands exist and the channel that start-up
        // removes is gone, so every check below reads the same state.
        DataObject state = await(s -> list(s, "commands").size() == 5 && channel(s, "1040000000000000001") == null ? s : null);
        assertEquals(List.of("user", "reason"), options(state, "ban"));
        assertEquals(List.of(), options(state, "serverinformationen"));
        assertEquals(List.of(), options(state, "embed"));
        assertEquals(List.of("messages"), options(state, "clear"));
        assertEquals(List.of("turniername", "turnierbeschreibung", "setregchannel", "setlogchannel", "maxplayers"), options(state, "createtourney"));
        assertNotNull(channel(state, "1001944488312328285"));
        assertNotNull(channel(state, "1037362188375048204"));
        assertNull(channel(state, "1040000000000000001"));
        // registeredGuilds is the bot's static field, readable here because the bot and the tests
        // run in one JVM.
        assertTrue(GuildListener.registeredGuilds.stream().anyMatch(g -> g.getId().equals("966268449955401760")));
    }

    @Test
    void qualificationsEmbed() {
        message(BEN, GENERAL, "!e");
        DataObject msg = await(s -> embedMessage(s, GENERAL, "**Qualifications für den Icons Clan**"));
        assertTrue(list(msg, "embeds").get(0).getString("description").contains("mind. Alltime 1500 Punkte"));
    }
}
