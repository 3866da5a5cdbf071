/*
 * Provides an administrator-only "/clear" slash command that deletes the latest messages of the
 * channel it is used in.
 */
package clear;

import Main.Main_2;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionType;

import org.jetbrains.annotations.NotNull;

public class clear_2 extends ListenerAdapter {
    /**
     * Once the bot is ready, registers the command with a required integer count on the single
     * guild whose id is Main_2.guild.
     */
    public void onReady(@NotNull ReadyEvent e) {
        Guild guild = e.getJDA().getGuildById(Main_2.guild);

        guild.upsertCommand("clear", "cleans messages from a channel")
                .addOption(OptionType.INTEGER, "messages", "number_of_messages", true)
                .queue();

    }
    @Override
    public void onSlashCommandInteraction(@NotNull SlashCommandInteractionEvent event) {

        if (event.getInteraction().getName().equals("clear")) {
            Integer amount = event.getOption("messages").getAsInt();
            // Bots, non-guild channels and members without Administrator get a private refusal.
            if(event.getMember().getUser().isBot() || !event.getChannelType().isGuild() || !event.getMember().hasPermission(Permission.ADMINISTRATOR)){
                event.reply("You don't have perms for that").setEphemeral(true).queue();

            }else{
                try {
                    // complete() blocks until the history arrives. A count outside 1 to 100 makes
                    // retrievePast throw IllegalArgumentException, which is caught below, so 150
                    // gets the 100-limit reply.
                    event.getChannel().purgeMessages(event.getChannel().getHistory().retrievePast(amount).complete());


                    event.reply(amount+" messages have been deleted!!").setEphemeral(true).queue();
                }catch (IllegalArgumentException e){
                    event.reply("You may only delete 100 messages!").setEphemeral(true).queue();
                }


            }


        }
    }

}
