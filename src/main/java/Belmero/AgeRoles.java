/*
 * Handles a choice from the select menu with id "age". It looks up five age roles by fixed ID,
 * removes whichever of them the member holds, grants the role matching the chosen option value,
 * and answers with an embed only the member sees. The option values it maps ("under18", "18-20",
 * "21-25", "26-30", "over30") are the values MainMenu puts on that menu, so the two files must
 * change together.
 */
package Belmero;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.interaction.component.SelectMenuInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class AgeRoles extends ListenerAdapter
{
    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent event)
    {
        // Every select-menu interaction reaches every listener, so the component id picks out the
        // age menu and leaves other menus to other handlers.
        if (event.getComponent().getId().equals("age"))
        {
            Member m = event.getMember();
            List<Role> roleList = m.getRoles();
            // Keyed by option value; a role ID that no longer resolves in the guild is stored as
            // null.
            HashMap<String,Role> roles = new HashMap<>();
            roles.put("under18",event.getGuild().getRoleById("984895847940632576"));
            roles.put("18-20",event.getGuild().getRoleById("984895977167142952"));
            roles.put("21-25",event.getGuild().getRoleById("984896191311527996"));
            roles.put("26-30",event.getGuild().getRoleById("984896279949754390"));
            roles.put("over30",event.getGuild().getRoleById("984896542886490133"));

            // A value outside the map, or one whose role is gone from the guild, ends handling
            // before any role is removed and before any reply is sent.
            if (!event.getValues().isEmpty()) {
                if (roles.get(event.getValues().get(0)) == null) {
                    return;
                }
            }
            // Removing every age role the member holds keeps at most one per member. This includes
            // the role being chosen, whose add request is queued after these removals.
            for (Role r : roles.values())
            {
                if (roleList.contains(r)) {
                    event.getGuild().removeRoleFromMember(m, r).queue();
                }
            }
            event.getGuild().addRoleToMember(m, roles.get(event.getValues().get(0))).queue();
            EmbedBuilder eb = new EmbedBuilder();
            eb.setTitle("Rollen wurden geupdated!");
            eb.setColor(new Color(149, 0, 255));
            eb.setThumbnail("https://cdn.discordapp.com/attachments/990240111042113536/992489380759482478/refresh.png");
            // The field shows the role as a mention, which Discord renders as the role's name.
            eb.addField("Neues Alter:", roles.get(event.getValues().get(0)).getAsMention(), false);
            event.replyEmbeds(eb.build()).setEphemeral(true).queue();
        }
    }
}
