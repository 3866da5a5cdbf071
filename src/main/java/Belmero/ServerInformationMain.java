/*
 * Registers the guild slash command "serverinformationen" once the bot is ready, answers it with
 * an info embed carrying a select menu, and replies to each menu choice with an ephemeral embed.
 * The handlers are linked only by strings: the command name joins onReady to
 * onSlashCommandInteraction, and the menu id "sendServerinformations" with the values "pp", "kk",
 * "üü" and "öö" joins sendServerInformations to onSelectMenuInteraction, so renaming one side
 * means renaming the other.
 */
package Belmero;

import Main.Main_2;

import java.awt.Color;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.SelectMenuInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.selections.SelectMenu;

import org.jetbrains.annotations.NotNull;

public class ServerInformationMain extends ListenerAdapter {
    @Override
    public void onReady(@NotNull ReadyEvent e) {
        // Main_2.guild selects the one guild that receives the command; if the bot is not in it or
        // it is not cached yet, getGuildById returns null and registration is skipped.
        Guild guild = e.getJDA().getGuildById(Main_2.guild);
        if(guild != null){
            // upsertCommand creates the command or overwrites an existing one with the same name,
            // so running this on every start does not create duplicates; the command exists in
            // this guild only.
            e.getJDA()
                    .getGuildById(Main_2.guild)
                    .upsertCommand("serverinformationen", "zeige dir die serverinformationen an!")
                    .queue();
        }
    }
    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent e) {
        // Every slash command reaches every listener, so the name filter keeps this handler to the
        // command registered in onReady.
        if(e.getName().equals("serverinformationen")){
            e.getInteraction();

            EmbedBuilder ebserverinfos = new EmbedBuilder();
            ebserverinfos.setColor(new Color(149,0,255));
            ebserverinfos.setTitle("<:i_:993514363191300146> | __Icons__ Serverinformationen");
            // The description lists the four entries in the same order as the options built in
            // sendServerInformations.
            ebserverinfos.setDescription("Du kannst zwischen folgenden **Informationen** auswählen" + ":\n" + " \n "
                    + "<:i_:993514363191300146> | Leader" + "\n" +
                    " <:dc:993513792937939039> | Discord-Member" + "\n" +
                    " \u26cf\ufe0f | Moderatoren" + "\n " +
                    "<:gomme:993515439193866330> Clanpage");

            // Sent as a public reply, so the menu stays visible to everyone in the channel.
            e.replyEmbeds(ebserverinfos.build()).addActionRow(sendServerInformations()).queue();
        }
    }
    /**
     * A new menu is built for each reply; its id and option values are the keys that
     * onSelectMenuInteraction checks and switches on.
     */
    private static SelectMenu sendServerInformations(){
        return SelectMenu.create("sendServerinformations")
                .setPlaceholder("Wähle hier die Serverinformationen aus.") // shows the placeholder indicating what this menu is for
                .addOption("Leader", "pp", "Lasse dir die Leader anzeigen!",
                        Emoji.fromFormatted("<:i_:993514363191300146>"))// an emoji object
                .addOption("Discord-Member", "kk", "Lasse dir die Discord-Member anzeigen!",
                        Emoji.fromFormatted("<:Discord:992804112200630363>"))
                .addOption("Moderatoren", "üü", "Lasse dir die Moderatoren anzeigen!",
                        Emoji.fromFormatted("\u26cf"))
                .addOption("Clanpage", "öö", "Lasse dir die Clanpage anzeigen!",
                        Emoji.fromFormatted("<:GommeHDnet:992871557124866161>"))
                .setRequiredRange(1, 1) // only one can be selected
                .build();
    }
    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent event) {
        if (event.getComponent().getId().equals("sendServerinformations")) {
            // setRequiredRange(1, 1) guarantees exactly one value, so index 0 exists; a value
            // matching no case falls through and the interaction gets no reply.
            switch (event.getValues().get(0)) {
                case "pp":
                    EmbedBuilder embedleader = new EmbedBuilder();
                    embedleader.setColor(new Color(149,0,255));
                    embedleader.setTitle("<:i_:993514363191300146> | Icons Leader");
                    embedleader.setDescription("Die aktuellen **Leader** sind:\n\n" +
                            "<:leader1:993509779634929684> | **PlayerAlpha**\n" +
                            "<:leader2:993509748706132019> | **PlayerBravo**\n" +
                            "<:leader3:993509715441094726> | **PlayerCharlie**");
                    // Ephemeral replies are shown only to the selecting user and leave the shared
                    // menu message unchanged, so others can keep using it.
                    event.replyEmbeds(embedleader.build()).setEphemeral(true).queue();
                    break;
                case "kk":
                    EmbedBuilder embedmember = new EmbedBuilder();
                    embedmember.setTitle("<:dc:993513792937939039> | Discord-Member");
                    // The count is read when the option is chosen, so it reflects the guild size
                    // at that moment rather than when the menu was posted.
                    embedmember.setDescription("Aktuelle **Memberanzahl**: " + event.getGuild().getMemberCount());
                    embedmember.setColor(new Color(149, 0, 255));
                    event.replyEmbeds(embedmember.build()).setEphemeral(true).queue();
                    break;
                case "üü":
                    EmbedBuilder embedmods = new EmbedBuilder();
                    embedmods.setTitle("\u26cf | Icons-Mods");
                    embedmods.setDescription("Die aktuellen **Moderatoren** sind:\n\n" +
                            "<:mod1:993516869736738836> | **ModDelta**\n" +
                            "<:mod2:993516831472103485> | **ModEcho**\n" +
                            "<:mod3:993516909750407248> | **ModFoxtrot**\n" +
                            "<:mod4:993516985671491656> | **ModGolf**");
                    embedmods.setColor(new Color(149,0,255));
                    event.replyEmbeds(embedmods.build()).setEphemeral(true).queue();
                    break;
                case "öö":
                    EmbedBuilder embedclanpage = new EmbedBuilder();
                    embedclanpage.setTitle("<:gomme:993515439193866330> | GommeHD.net Clanpage");
                    embedclanpage.setDescription("Unsere **Clanpage** | **https://clans.example/clan/team**");
                    embedclanpage.setColor(new Color(149,0,255));
                    event.replyEmbeds(embedclanpage.build()).setEphemeral(true).queue();
                    break;

            }
        }
    }

}
