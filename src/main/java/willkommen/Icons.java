/*
 * Reacts to a role being added to or removed from a guild member by looking up one voice channel
 * of that guild by a fixed ID, the same ID in both handlers.
 */
package willkommen;

import net.dv8tion.jda.api.events.guild.member.GuildMemberRoleAddEvent;
import net.dv8tion.jda.api.events.guild.member.GuildMemberRoleRemoveEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class Icons extends ListenerAdapter {
	@Override
	public void onGuildMemberRoleAdd(GuildMemberRoleAddEvent event) {
		event.getGuild().getVoiceChannelById("1000810349487980615");
	}
	
	@Override
	public void onGuildMemberRoleRemove(GuildMemberRoleRemoveEvent event) {
		event.getGuild().getVoiceChannelById("1000810349487980615");
	}
}
