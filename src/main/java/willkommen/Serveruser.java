/*
 * Keeps a voice channel's name matched to the guild's member count. On every join and every leave
 * it looks up the channel by a fixed ID, reads getMemberCount and renames the channel to a fixed
 * prefix followed by that number. For example, a count of 250 gives the prefix plus "250".
 */
package willkommen;

import net.dv8tion.jda.api.entities.VoiceChannel;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.guild.member.GuildMemberRemoveEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class Serveruser extends ListenerAdapter {
	@Override
	public void onGuildMemberJoin(GuildMemberJoinEvent event) {
		VoiceChannel voiceChannel = event.getGuild().getVoiceChannelById("1000802634791407677");
		int memberCount = event.getGuild().getMemberCount();
		voiceChannel.getManager().setName("\uD83D\uDC64Member:" + memberCount).queue();

	}

	@Override
	public void onGuildMemberRemove(GuildMemberRemoveEvent event) {
		VoiceChannel voiceChannel = event.getGuild().getVoiceChannelById("1000802634791407677");
		int memberCount = event.getGuild().getMemberCount();
		voiceChannel.getManager().setName("\uD83D\uDC64Member:" + memberCount).queue();
	}
}
