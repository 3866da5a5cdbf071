/*
 * Handles choices made in the select menu with id "region": the listener maps each option value to
 * a guild role, removes every mapped role the member already holds, grants the role for the
 * selected value and answers with an ephemeral embed that mentions it. The map is rebuilt from the
 * guild on every event, so a role deleted from the guild simply maps to null.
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

public class RegionRoles extends ListenerAdapter {

    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent event) {
        if (event.getComponent().getId().equals("region")) {

            Member member = event.getMember();
            List<Role> roleList = member.getRoles();
            // Keys must equal the menu's option values character for character, so spellings such
            // as "badenwürttemberg" with the umlaut and "thuringen" without it have to match the
            // menu definition; getRoleById yields null for an id the guild does not have.
            HashMap<String, Role> roles = new HashMap<>();
            roles.put("schweiz", event.getGuild().getRoleById("992504586764034168"));
            roles.put("osterreich", event.getGuild().getRoleById("992504681660174387"));
            roles.put("badenwürttemberg", event.getGuild().getRoleById("992504794851840100"));
            roles.put("bayern", event.getGuild().getRoleById("992504900514762812"));
            roles.put("berlin", event.getGuild().getRoleById("992504982731509850"));
            roles.put("brandenburg", event.getGuild().getRoleById("992505101258334398"));
            roles.put("bremen", event.getGuild().getRoleById("992505203473522828"));
            roles.put("hamburg", event.getGuild().getRoleById("992505276504735765"));
            roles.put("hessen", event.getGuild().getRoleById("992505361305178172"));
            roles.put("mecklenburgvorpommern", event.getGuild().getRoleById("992505450408972309"));
            roles.put("niedersachsen", event.getGuild().getRoleById("992505534831931542"));
            roles.put("nordrheinwestfalen", event.getGuild().getRoleById("992505637483315270"));
            roles.put("rheinlandpfalz", event.getGuild().getRoleById("992505731905499246"));
            roles.put("saarland", event.getGuild().getRoleById("992505819771965441"));
            roles.put("sachsen", event.getGuild().getRoleById("992505890966093945"));
            roles.put("sachsenanhalt", event.getGuild().getRoleById("992506034478391398"));
            roles.put("schleswigholstein", event.getGuild().getRoleById("992506122814619730"));
            roles.put("thuringen", event.getGuild().getRoleById("992506197154480138"));

            // A selected value that is not a key, or whose role is gone from the guild, ends
            // handling here, with no role change and no reply.
            if (!event.getValues().isEmpty() && roles.get(event.getValues().get(0)) == null)
                return;

            // Every region role the member held at event time is removed, so switching from
            // "bayern" to "berlin" drops the bayern role and grants the berlin one; re-selecting
            // the current region removes and re-adds the same role.
            for(Role role : roles.values()) {
                if (roleList.contains(role)) {
                    event.getGuild().removeRoleFromMember(member, role).queue();
                }
            }
            event.getGuild().addRoleToMember(member, roles.get(event.getValues().get(0))).queue();
            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("Rollen wurden geupdated!");
            embed.setColor(new Color(149,0,255));
            embed.setThumbnail("https://images.example/region-thumbnail.png");
            // The mention comes from the map rather than from the member's roles, because the
            // queued role requests run asynchronously and roleList is only a snapshot taken before
            // them.
            embed.addField("Deine aktuelle Region:", roles.get(event.getValues().get(0)).getAsMention(),false);
            event.replyEmbeds(embed.build()).setEphemeral(true).queue();
        }

    }
}
