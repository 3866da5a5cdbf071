/*
 * Listens for the exact message !e and answers in the same channel with one fixed embed that lists
 * the requirements for joining the clan, with an image and a thumbnail.
 */
package old;

import java.awt.Color;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.jetbrains.annotations.NotNull;

public class Qualifications extends ListenerAdapter {
    @Override
    public void onMessageReceived(@NotNull MessageReceivedEvent e) {
        // getContentStripped drops markdown and equals is case-sensitive, so !e with extra text,
        // spaces or other letter case does not match.
        if(e.getMessage().getContentStripped().equals("!e")) {
            final EmbedBuilder eb = new EmbedBuilder();
            eb.setTitle("**Qualifications für den Icons Clan**");
            // The <#…> part is a channel mention that points members to the channel where they
            // open a ticket.
            eb.setDescription("Um dem Clan beizutreten müsst ihr dise Voraussetzungen erfüllen:\n\n1. mind. Monthly 8er K/D und anerkannter Skill\n\n2. mind. Alltime 3er K/D\n\n3. mind. Alltime 1500 Punkte\n\n4. Discord Account mit Mikrofon\n\n5. mind. Alter: 13\n\nUnd wenn ihr alles erfüllt, eröffnet gerne ein Ticket beim <#966268450689396802>");
            eb.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
            eb.setThumbnail("https://cdn.discordapp.com/attachments/991419856396222464/994971558021972031/Young_and_Reckless_5.jpg");
            eb.setColor(new Color(149, 0, 255));
            e.getChannel().sendMessageEmbeds(eb.build()).queue();
        }
    }
}
