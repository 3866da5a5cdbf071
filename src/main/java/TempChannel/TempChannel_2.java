/*
 * Plain holder for one temporary voice channel. The owner and the voice channel come from the
 * constructor, while settings stays null until a caller assigns it. The muted set can be read or
 * changed only through the three methods.
 */
package TempChannel;

import java.util.HashSet;
import java.util.Set;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.VoiceChannel;

/**
 * One temporary voice channel with its owner, its settings channel and the members muted in it.
 */
public class TempChannel_2 {
    public User owner;
    public VoiceChannel voiceChannel;
    public TextChannel settings;
    /**
     * Being a set, muting a member twice or unmuting one who is not in it changes nothing; lookups
     * rely on Member equality.
     */
    private final Set<Member> muted = new HashSet<>();

    public TempChannel_2(User owner, VoiceChannel voiceChannel) {
        this.owner = owner;
        this.voiceChannel = voiceChannel;
    }

    public boolean checkMuted(Member member) {
        return muted.contains(member);
    }

    public void addMuted(Member member) {
        muted.add(member);
    }

    public void removeMuted(Member member) {
        muted.remove(member);
    }
}
