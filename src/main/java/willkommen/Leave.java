package willkommen;

import net.dv8tion.jda.api.events.guild.member.GuildMemberRemoveEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

/**
 * Posts a farewell line in a fixed text channel whenever a member leaves.
 */
public class Leave extends ListenerAdapter {
	@Override
	public void onGuildMemberRemove(GuildMemberRemoveEvent event) {
		// getUser() ist immer gesetzt, getMember() nur wenn das Mitglied im Cache war
		event.getGuild().getTextChannelById("992951822631321631")
				.sendMessage(event.getUser().getName() + " Hat Icons verlassen!").queue();
	}
}
