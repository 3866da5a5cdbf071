/*
 * Handles a choice from the select menu with id "gender". It removes whichever of the three gender
 * roles the member holds, adds the role mapped to the chosen value, and replies with an embed only
 * that member sees. The keys "male", "female" and "divers" must match the option values that
 * MainMenu.sendGenderRoles sets.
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

public class GenderRoles extends ListenerAdapter {
    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent event) {
        // Only the "gender" menu is handled here; other select menus reach this listener too and
        // are ignored.
        if (event.getComponent().getId().equals("gender")) {
            Member m = event.getMember();
            List<Role> roleList = m.getRoles();
            // Option value to role; a role deleted from the guild resolves to null and stops
            // handling at the check below.
            HashMap<String, Role> roles = new HashMap<>();
            roles.put("male", event.getGuild().getRoleById("993223460287426621"));
            roles.put("female", event.getGuild().getRoleById("993223564922732584"));
            roles.put("divers", event.getGuild().getRoleById("993223675065139401"));


            // An unknown value, or one whose role is gone from the guild, stops here with no role
            // change and no reply.
            if (!event.getValues().isEmpty()) {
                if (roles.get(event.getValues().get(0)) == null) {
                    return;
                }
            }

            // Each held gender role is removed before the chosen one is added, so a member
            // switching from "male" to "female" ends with only the female role.
            for (Role r : roles.values()) {
                if (roleList.contains(r)) {
                    event.getGuild().removeRoleFromMember(m, r).queue();
                }
            }
            event.getGuild().addRoleToMember(m, roles.get(event.getValues().get(0))).queue();
            EmbedBuilder eb = new EmbedBuilder();
            eb.setTitle("Rollen wurden geupdated!");
            eb.setColor(new Color(149, 0, 255));
            eb.setThumbnail("https://cdn.discordapp.com/attachments/967045776603762760/993180101153927218/Young_and_Reckless_5.jpg");
            eb.addField("Dein aktuelles Geschlecht:", roles.get(event.getValues().get(0)).getAsMention(), false);
            event.replyEmbeds(eb.build()).setEphemeral(true).queue();
        }
    }
}
