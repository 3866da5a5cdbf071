/*
 * Registers a Discord slash command "ban" in one configured guild, then handles it and an unban
 * button. When a member with the kick permission runs it, the bot posts a log embed with an
 * "entban" button to a fixed text channel, confirms privately to the caller, sends the target a
 * private embed and bans them. The target and reason live in static fields that each command
 * overwrites. Pressing the button later reads the user id back out of that log embed's third field
 * and lifts the ban.
 */
package Ban;

import Main.Main_2;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.components.buttons.Button;

import org.jetbrains.annotations.NotNull;

public class ban extends ListenerAdapter {
    public static String grund;
    /**
     * Holds the reason of the latest command that supplied one; the no-reason path leaves it
     * unchanged.
     */
    public static String reason;
    /**
     * Written at the start of every ban command and read later in the same handler call, so the
     * next command replaces it.
     */
    public static Member member;
    /**
     * Parsed with Integer.parseInt at ban time as the number of days of the target's messages to
     * delete, so it must hold a decimal integer; "7" gives 7.
     */
    public static String days = "7";

    @Override
    public void onReady(@NotNull ReadyEvent e) {
        // Upserting creates or replaces the guild command; the user option is required and the
        // reason optional, which is why the reason lookup in the command handler can come back
        // empty.
        Guild guild = e.getJDA().getGuildById(Main_2.guild);
        guild.upsertCommand("ban", "Bans a member")
                .addOption(OptionType.USER, "user", "specify a user", true)
                .addOption(OptionType.STRING, "reason", "Give a reason", false).queue();


    }


    @Override
    public void onSlashCommandInteraction(@NotNull SlashCommandInteractionEvent event) {
        if (event.getName().equals("ban")) {
            // Only members holding KICK_MEMBERS get further; callers without it, and bot users,
            // get no reply at all.
            if (event.getMember().hasPermission(Permission.KICK_MEMBERS)) {
                if (!event.getUser().isBot()) {
                    Guild guild = event.getGuild();
                    member = event.getOption("user").getAsMember();
                    Member m = event.getMember();
                    try {

                        // throws NullPointerException when no reason was given
                        reason = event.getOption("reason").getAsString();


                        // Field order matters: By, Banned User, ID puts the id at index 2, where
                        // onButtonInteraction reads it back.
                        EmbedBuilder builder = new EmbedBuilder();
                        builder.setTitle(member.getUser().getAsTag() + " was banned from the server");
                        builder.addField("By", m.getAsMention(), false);
                        builder.addField("Banned User", member.getEffectiveName(), true);
                        builder.addField("ID", member.getId(), true);
                        builder.addField("Reason", reason, true);
                        builder.setImage("https://images.example/ban.png");
                        builder.setFooter("Demo Helper by Sample Crew");
                        // The button id "entban" is what onButtonInteraction matches.
                        event.getGuild().getTextChannelById("1023276107463675995").sendMessageEmbeds(builder.build()).setActionRow(Button.danger("entban", "Entbann")).queue();


                        event.reply(member.getAsMention() + " was banned").setEphemeral(true).queue();

                        EmbedBuilder eb = new EmbedBuilder();
                        eb.setTitle(member.getUser().getAsTag() + " was banned from the server");
                        eb.setDescription("Unban server : https://discord.gg/example");
                        eb.addField("By", m.getAsMention(), true);
                        eb.addField("Reason", reason, true);
                        eb.setImage("https://images.example/ban.png");
                        eb.setFooter("Demo Helper by Sample Crew");
                        // complete() blocks until the private channel is open, so the direct
                        // message is queued before the ban request below.
                        member.getUser().openPrivateChannel().complete().sendMessageEmbeds(eb.build()).queue();
                        guild.ban(member, Integer.parseInt(days), reason).queue();
                    } catch (NullPointerException e) {

                        // Reached when no reason option was given: the same three messages and the
                        // ban run again with the fixed text "no Reason", keeping the field order
                        // the unban button relies on.
                        EmbedBuilder builder = new EmbedBuilder();
                        builder.setTitle(member.getUser().getAsTag() + " was banned from the server");
                        builder.addField("By", m.getAsMention(), false);
                        builder.addField("Banned User", member.getEffectiveName(), true);
                        builder.addField("ID", member.getId(), true);
                        builder.addField("Reason", "no Reason", true);
                        builder.setImage("https://images.example/ban.png");
                        builder.setFooter("Demo Helper by Sample Crew");
                        event.getGuild().getTextChannelById("1023276107463675995").sendMessageEmbeds(builder.build()).setActionRow(Button.danger("entban", "Entbann")).queue();


                        event.reply(member.getAsMention() + " was banned").setEphemeral(true).queue();

                        EmbedBuilder eb = new EmbedBuilder();
                        eb.setTitle(member.getUser().getAsTag() + " was banned from the server");
                        eb.setDescription("Unban server : https://discord.gg/example");
                        eb.addField("By", m.getAsMention(), true);
                        eb.addField("Reason", "no Reason", true);
                        eb.setImage("https://images.example/ban.png");
                        eb.setFooter("Demo Helper by Sample Crew");
                        member.getUser().openPrivateChannel().complete().sendMessageEmbeds(eb.build()).queue();

                        guild.ban(member, Integer.parseInt(days), "no Reason").queue();
                    }

                }


            }
        }
    }



    @Override
    public void onButtonInteraction(@NotNull ButtonInteractionEvent event) {
        // A press by someone without KICK_MEMBERS does nothing and gets no response.
        if (event.getButton().getId().equals("entban") && event.getMember().hasPermission(Permission.KICK_MEMBERS)) {
            // the banned user's id stands in the "ID" field of the ban message
            UserSnowflake user = UserSnowflake.fromId(event.getMessage().getEmbeds().get(0).getFields().get(2).getValue());
            event.getGuild().unban(user).queue();
            event.getChannel().sendMessage("The user " + user.getAsMention() + " was released").queue();
        }
    }
}
