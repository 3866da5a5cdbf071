/*
 * Lets guild members build a custom embed through a Discord modal. The "embed" slash command,
 * registered at startup in the configured guild, answers with a five-field form; submitting it
 * fires onModalInteraction, which reads each field back by its text-input id, swaps placeholder
 * tokens for member and guild data, and replies with the finished embed. The input ids and the
 * modal id "embed" must stay identical between the two handlers.
 */
package Main;

import java.awt.Color;
import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.interaction.ModalInteractionEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.Modal;
import net.dv8tion.jda.api.interactions.components.text.TextInput;
import net.dv8tion.jda.api.interactions.components.text.TextInputStyle;

import org.jetbrains.annotations.NotNull;

public class Embed extends ListenerAdapter {
    public void onReady(@NotNull ReadyEvent e) {
        Guild guild = e.getJDA().getGuildById(Main_2.guild);

        // Registration is skipped when the bot cannot see the configured guild.
        if (guild != null) {
            e.getJDA().getGuildById(Main_2.guild).upsertCommand("embed", "Erstelle ein Embed!").queue();
        }
    }

    public void onSlashCommandInteraction(SlashCommandInteractionEvent e) {
        if (e.getName().equals("embed")) {
            // Only the title input is required; the others may be submitted empty, which the modal
            // handler checks with isEmpty.
            TextInput author = TextInput.create("name3", "Author", TextInputStyle.SHORT).setRequired(false).setPlaceholder("Author %member_name% ").build();
            TextInput title = TextInput.create("name133", "Title", TextInputStyle.SHORT).setPlaceholder("Title").build();
            TextInput description = TextInput.create("name2", "Description", TextInputStyle.PARAGRAPH).setRequired(false).setPlaceholder("Description %guild_members%").build();
            TextInput thumbnail = TextInput.create("name4", "Thumbnail", TextInputStyle.SHORT).setRequired(false).setPlaceholder("UHR des bildes oben rechts  %member_icon%").build();
            TextInput image = TextInput.create("name5", "Image", TextInputStyle.SHORT).setRequired(false).setPlaceholder("UHR des bildes unten  %guild_icon%").build();
            // Rows appear in the order author, title, description, image, thumbnail; the submit
            // handler looks fields up by id, not by position.
            Modal embedModal = Modal.create("embed", "Embed").addActionRow(author).addActionRow(title).addActionRow(description).addActionRow(image).addActionRow(thumbnail).build();

            e.replyModal(embedModal).queue();
        }
    }

    public void onModalInteraction(ModalInteractionEvent e) {
        if (e.getModalId().equals("embed")) //modal id
        {
            String title = e.getValue("name133").getAsString(); //id of text input
            String description = e.getValue("name2").getAsString();
            String author = e.getValue("name3").getAsString();
            String thumbnail = e.getValue("name4").getAsString();
            String image = e.getValue("name5").getAsString();

            EmbedBuilder eb = new EmbedBuilder();

            // Each text replaces only its own tokens: the title knows %member_name% alone, so
            // %guild_members% in a title stays as typed.
            String replacedTitle = title.replace("%member_name%", e.getMember().getEffectiveName());
            eb.setTitle(replacedTitle);

            // Example: "We are %guild_members%" in a guild with 120 members becomes "We are 120".
            String replacedDesc = description.replace("%member_name%",e.getMember().getEffectiveName()).replace("%guild_members%", String.valueOf(e.getGuild().getMemberCount()));
            eb.setDescription(replacedDesc);

            // The author line is set only when one was entered.
            if(!author.isEmpty()){
                String replaced = author.replace("%member_name%",e.getMember().getEffectiveName());
                eb.setAuthor(replaced);
            }

            if (!image.isEmpty()){
                // A guild without an icon gives an empty text; what is no link is left out.
                String replaced = image.replace("%guild_icon%", Objects.toString(e.getGuild().getIconUrl(), "")).replace("%member_icon%",e.getMember().getEffectiveAvatarUrl());
                if (EmbedBuilder.URL_PATTERN.matcher(replaced).matches()) eb.setImage(replaced);
            }

            if (!thumbnail.isEmpty()){
                // Same replacement and URL check as the image, so "%member_icon%" becomes the
                // submitter's avatar link and passes the pattern.
                String replaced = thumbnail.replace("%guild_icon%", Objects.toString(e.getGuild().getIconUrl(), "")).replace("%member_icon%",e.getMember().getEffectiveAvatarUrl());
                if (EmbedBuilder.URL_PATTERN.matcher(replaced).matches()) eb.setThumbnail(replaced);
            }


            // Every submitted embed gets this fixed RGB colour.
            eb.setColor(new Color(149, 0, 255));

            // The reply is public in the channel, not ephemeral.
            e.replyEmbeds(eb.build()).queue();
        }
    }

}
