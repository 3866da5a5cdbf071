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

public class UmfragePing extends ListenerAdapter
{

    private ButtonInteractionEvent event;
    @Override
    public void onMessageReceived(MessageReceivedEvent event)
    {
        // The whole stripped message, lowercased with Locale.ROOT, must equal "!lol". The author
        // must also hold Administrator.
        if (event.getMessage().getContentStripped().toLowerCase(Locale.ROOT).equals("!lol") && event.getMember().getPermissions().contains(Permission.ADMINISTRATOR))
        {

                EmbedBuilder eb1 = new EmbedBuilder();
                eb1.setTitle("Umfragen Ping");
                eb1.setColor(new Color(149, 0, 255));
                eb1.setDescription("Klicke auf **aktivieren** um Umfragen Pings zu bekommen.");

                Button button = Button.danger("p\u00fc", "Deaktivieren");
                Button button1 = Button.success("ping10", "Aktivieren");
                // The success button comes first in the row, so it appears on the left.
                event.getChannel().sendMessageEmbeds(eb1.build()).setActionRow(button1, button).queue();

            }
        }
    /**
     * ID of the role that the buttons remove and add.
     */
    public static String pingRole = "996084007831867485";

    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {
        if (event.getButton().getId().equals("p\u00fc")) {
            // pingRole is read on every click, so a new value assigned to this public static field
            // takes effect on the next click.
            Role role = event.getGuild().getRoleById(pingRole);
            event.getGuild().removeRoleFromMember(event.getMember(), role).queue();
            event.reply("**__Du hast die Benachrichtigung deaktiviert !__**").setEphemeral(true).queue();
        }
        // Both ids are tested independently, and exactly one of them can equal a given button id.
        if (event.getButton().getId().equals("ping10")) {
            Role role = event.getGuild().getRoleById(pingRole);
            event.getGuild().addRoleToMember(event.getMember(), role).queue();
            event.reply("**__Du hast die Benachrichtigungen aktiviert!__**").setEphemeral(true).queue();
        }
    }
}
