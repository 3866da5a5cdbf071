/*
 * Answers a "!info" chat command with a profile card for the first member mentioned in it. The
 * command message is deleted, then a usage embed or a profile embed is posted in the same channel,
 * both in the same purple color. The profile holds name, id, nickname when set, avatar, boost
 * status, one field per role, and the account and join dates.
 */
package View;

import java.awt.Color;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class View_2 extends ListenerAdapter {
    public void onMessageReceived(MessageReceivedEvent event) {
        String msg = event.getMessage().getContentRaw();
        // This is a prefix test on the lowercased text, so "!INFO" and "!information" match as
        // well.
        if(msg.toLowerCase(Locale.ROOT).startsWith("!info")){
            // The mentions are read here, before the delete is queued.
            List<Member> mentionedMembers = event.getMessage().getMentions().getMembers();
            event.getMessage().delete().queue();
            List<String> args = Arrays.asList(msg.split(" "));
            // A mention and at least one space are required: "!info @Bob" splits into two parts
            // and passes, while a bare "!info" gets the usage embed.
            if (mentionedMembers.isEmpty() || args.size() < 2) {
                EmbedBuilder eb = new EmbedBuilder();
                eb.setColor(new Color(149, 0, 255));
                eb.setTitle("Usage:");
                eb.setDescription("!user @(Member) ");
                event.getChannel().sendMessageEmbeds(eb.build()).queue();

            }else{
                Member member =  event.getMessage().getMentions().getMembers().get(0);
                EmbedBuilder eb = new EmbedBuilder();
                eb.setColor(new Color(149, 0, 255));
                eb.setTitle("Userinfo von " + member.getUser().getName());
                eb.addField("User-Name",  member.getUser().getName(), true);
                eb.addField("Nutzer-ID", member.getId(), false);

                if (member.getNickname() != null) {
                    eb.addField("Nickname", member.getNickname(), false);
                }

                eb.setThumbnail(member.getEffectiveAvatarUrl());
                eb.setFooter(member.getEffectiveName(), member.getEffectiveAvatarUrl());
                eb.addField("Boost Status", String.valueOf(member.isBoosting()),false);
                // The role list is wrapped as the only entry of an outer list, so the outer loop
                // runs once and each role becomes its own field.
                List<List<Role>> userRoles = new ArrayList<>();
                userRoles.add(member.getRoles());
                for (List<Role> roles : userRoles) {
                    for (Role role : roles) {
                        eb.addField("Rollen : ", role.getName(),false);
                    }

                }
                // The formatter has no locale set, so the full date text follows the JVM default
                // locale, and the time of day is dropped.
                eb.addField("Account Erstellt", member.getTimeCreated().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)),false);
                eb.addField("Server Joined", member.getTimeJoined().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)),false);

                event.getChannel().sendMessageEmbeds(eb.build()).queue();
            }


        }
    }
}
