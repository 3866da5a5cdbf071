/*
 * Lets members turn one notification role on or off with two buttons. An administrator's message
 * "!setuptwitch" (any letter case, nothing else) makes the bot post an embed with an activate
 * button and a deactivate button. Later clicks on those buttons add or remove the role with a
 * fixed ID for the member who clicked, and the bot replies only to that member. The button ids set
 * in onMessageReceived are the ones onButtonInteraction tests.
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

public class Twitchping extends ListenerAdapter
{
    @Override
    public void onMessageReceived(MessageReceivedEvent event)
    {
        // Lowercasing with Locale.ROOT before equals makes the match case-insensitive regardless
        // of the JVM's default locale. Any extra text makes it fail.
        if (event.getMessage().getContentStripped().toLowerCase(Locale.ROOT).equals("!setuptwitch") && event.getMember().getPermissions().contains(Permission.ADMINISTRATOR))
        {
                    EmbedBuilder embed = new EmbedBuilder();
                    embed.setTitle("Twitch Ping");
                    embed.setColor(new Color(149, 0, 255));
                    embed.setDescription("Klicke auf **aktivieren** um Twitch Pings zu bekommen.");
                    embed.setThumbnail("https://pbs.twimg.com/profile_images/1290351246428135424/vxjDQJDq_400x400.png");

                    // The ids "pog" (remove) and "ppl" (add) link this message to
                    // onButtonInteraction. button1 is passed first, so the activate button appears
                    // on the left.
                    Button button = Button.danger("pog", "Deaktivieren");
                    Button button1 = Button.success("ppl", "Aktivieren");
                    event.getChannel().sendMessageEmbeds(embed.build()).setActionRow(button1,button).queue();
                }
            }
    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {
        // Every button click reaches every listener, so only these two ids act here. The reply is
        // sent without checking whether the member already held the role.
        if (event.getButton().getId().equals("pog")) {
            Role role = event.getGuild().getRoleById("993436125484027924");
            event.getGuild().removeRoleFromMember(event.getMember(), role).queue();
            event.reply("**__Du hast die Benachrichtigung deaktiviert !__**").setEphemeral(true).queue();
        }
        if (event.getButton().getId().equals("ppl")) {
            Role role = event.getGuild().getRoleById("993436125484027924");
            event.getGuild().addRoleToMember(event.getMember(), role).queue();
            event.reply("**__Du hast die Benachrichtigungen aktiviert!__**").setEphemeral(true).queue();
        }
    }
}
