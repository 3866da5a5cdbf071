/*
 * Offers a second notification role through buttons, in the same way as the Twitch and poll
 * listeners. An administrator's message "!setup ppl", compared case-insensitively as the whole
 * text, posts an embed with an activate button and a deactivate button. Clicks on them add or
 * remove one fixed role for the clicking member and reply only to that member. The ids "pogg" and
 * "ppll" connect the buttons to the handler.
 */
package Pings;

import java.awt.Color;
import java.util.Locale;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.buttons.Button;

public class Ytping extends ListenerAdapter
{

    private ButtonInteractionEvent event;
    @Override
    public void onMessageReceived(MessageReceivedEvent event)
    {
        // The command contains a space, and equals compares the whole stripped text. "!Setup PPL"
        // matches after lowercasing, but "!setup ppl now" does not.
        if (event.getMessage().getContentStripped().toLowerCase(Locale.ROOT).equals("!setup ppl") && event.getMember().getPermissions().contains(Permission.ADMINISTRATOR))
        {
                    EmbedBuilder embed = new EmbedBuilder();
                    embed.setTitle("Youtube Ping");
                    embed.setColor(new Color(149, 0, 255));
                    embed.setDescription("Klicke auf **aktivieren** um Youtube Pings zu bekommen.");
                    embed.setThumbnail("https://play-lh.googleusercontent.com/lMoItBgdPPVDJsNOVtP26EKHePkwBg-PkuY9NOrc-fumRtTFP4XhpUNk_22syN4Datc");
                    // These ids differ from Twitchping's "pog" and "ppl" by one letter. Since ids
                    // are compared with equals, each listener reacts only to its own buttons.
                    Button button = Button.danger("pogg", "Deaktivieren");
                    Button button1 = Button.success("ppll", "Aktivieren");
                    event.getChannel().sendMessageEmbeds(embed.build()).setActionRow(button1,button).queue();
                }
            }
    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {
        // Other listeners see the same click, so only "pogg" (remove) and "ppll" (add) are acted
        // on here. Both resolve the same role ID.
        if (event.getButton().getId().equals("pogg")) {
            Role role = event.getGuild().getRoleById("993436289430995014");
            event.getGuild().removeRoleFromMember(event.getMember(), role).queue();
            event.reply("**__Du hast die Benachrichtigung deaktiviert !__**").setEphemeral(true).queue();
        }
        if (event.getButton().getId().equals("ppll")) {
            Role role = event.getGuild().getRoleById("993436289430995014");
            event.getGuild().addRoleToMember(event.getMember(), role).queue();
            event.reply("**__Du hast die Benachrichtigungen aktiviert!__**").setEphemeral(true).queue();
        }
    }

}
