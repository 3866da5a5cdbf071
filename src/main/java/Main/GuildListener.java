/*
 * Records each guild that becomes ready and registers the "createtourney" slash command in the
 * configured guild at startup. The command takes five required options: a name, a description, a
 * registration channel, a log channel and a player limit.
 */
package Main;

import java.util.ArrayList;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.guild.GuildReadyEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

import org.jetbrains.annotations.NotNull;

public class GuildListener extends ListenerAdapter {

    /**
     * Shared static list appended to on every GuildReadyEvent; nothing here removes entries.
     */
    public static ArrayList<Guild> registeredGuilds = new ArrayList<>();


    public void onGuildReady(@NotNull GuildReadyEvent event) {
        registeredGuilds.add(event.getGuild());
        event.getGuild().updateCommands();

    }


    public void onReady(@NotNull ReadyEvent event) {
        Guild guild = event.getJDA().getGuildById(Main_2.guild);
        if (guild != null) {

            OptionData optionData1 = new OptionData(OptionType.STRING, "turniername", "Setzt den Namen eines Turniers")
                    .setRequired(true);
            OptionData optionData2 = new OptionData(OptionType.STRING, "turnierbeschreibung", "Beschreibung des Turniers").setRequired(true);
            OptionData optionData3 = new OptionData(OptionType.CHANNEL, "setregchannel", "Setzt den Channel, wo die Member angezeigt werden").setRequired(true);
            OptionData optionData4 = new OptionData(OptionType.CHANNEL, "setlogchannel", "Setzt den Log Channel").setRequired(true);
            // The limit is bounded to 1 through Integer.MAX_VALUE, so Discord rejects 0 or
            // negative input before it reaches the bot.
            OptionData optionData5 = new OptionData(OptionType.INTEGER, "maxplayers", "Setzt die Maximalen Spieler").setRequired(true).setMaxValue(Integer.MAX_VALUE).setMinValue(1);
            // complete() blocks the ready handler until Discord has stored the command.
            guild.upsertCommand("createtourney", "Erstellt ein Turnier")
                    .addOptions(optionData1, optionData2, optionData3, optionData4, optionData5).complete();

        }
    }
}
