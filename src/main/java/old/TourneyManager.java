/*
 * Tracks registrations for one tournament on Discord through JDA. The joined map ties each member
 * to the ID of the registration embed posted for them in registerChannel, and ingameNames ties
 * them to their in-game name. addMember logs the join, posts the embed, waits for it to be sent
 * and stores its ID. deleteMessage logs the leave, deletes that embed and drops both entries.
 * Capacity checks compare the size of joined against maxMembers, and getTourneyMemberTxt exports
 * the current registrants to a temporary text file.
 */
package old;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.interactions.components.buttons.Button;

public class TourneyManager {

    /**
     * Maps each member to the message ID of their registration embed; a lookup by message ID has
     * to scan the entries.
     */
    HashMap<Member, String> joined = new HashMap<>();
    /**
     * Maps each member to their in-game name; it is filled and cleared together with joined.
     */
    HashMap<Member, String> ingameNames = new HashMap<>();

    String tourneyName = null;
    String tourneyDesc = null;
    Member tourneyHost = null;
    Integer maxMembers = null;
    TextChannel registerChannel = null;
    TextChannel logChannel = null;



    public TourneyManager(final String tourneyName, final String tourneyDesc, final Member tourneyHost, final TextChannel registerChannel, final TextChannel logChannel, final Integer maxMembers) {
        this.tourneyName = tourneyName;
        this.tourneyHost = tourneyHost;
        this.tourneyDesc = tourneyDesc;
        this.maxMembers = maxMembers;
        this.registerChannel = registerChannel;
        this.logChannel = logChannel;
    }

    public String getJoinedAndMax() {
        return "" + joined.size() + "**/**" + maxMembers.toString();
    }

    public Boolean isFull() {
        // The tournament counts as full once joined reaches maxMembers; 8 of 8 gives 0, which
        // returns true.
        if (joined.size()-maxMembers >= 0) return true;
        return false;
    }

    public Member getMemberByMessage(final String message) {
        // Linear search for the entry whose stored message ID equals the argument; it returns null
        // when none matches.
        for (final Map.Entry<Member, String> entry : joined.entrySet()) {
            if (entry.getValue().equals(message)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String ingameName(final Member member) {
        // Returns null for members never added or already removed.
        return ingameNames.get(member);
    }

    public void sendRegistrationMessage(final TextChannel channel) {
        final EmbedBuilder eb = new EmbedBuilder();
        eb.setTitle("Anmeldung");
        eb.setDescription("Klicke auf den Button unter dieser Nachricht um dich für das Turnier anzumelden und schreibe deinen Ingame-Namen in das Feld.\n um dich wieder abzumelden klicke auf den Button abmelden ");
        eb.addField("**Plätze**: ", String.valueOf(maxMembers), false);
        // The custom IDs "anmelden", "abmelden" and "infos" are what a button handler must match
        // to react to clicks.
        final Button anmelden = Button.success("anmelden", "Anmelden");
        final Button abmelden = Button.danger("abmelden", "Abmelden");
        final Button infos = Button.secondary("infos", "Informationen");
        final Button txt = Button.secondary("txt", "gib dir die txt aus");
        // queue sends asynchronously and does not wait for the message to arrive.
        channel.sendMessageEmbeds(eb.build()).setActionRow(anmelden, abmelden, infos).queue();
    }

    public void deleteMessage(final Member member) {
        logChannel.sendMessage("Der Member: " + member.getAsMention() + " hat das Turnier verlassen!").queue();
        // The message ID is read before the entries are removed below, because removing first
        // would lose the ID needed for the deletion.
        registerChannel.deleteMessageById(getMessageByMember(member)).queue();
        joined.remove(member);
        ingameNames.remove(member);
    }

    public void addMember(final Member member, final String ingameName) {
        logChannel.sendMessage("Der Member: " + member.getAsMention() + " hast das Turnier betreten!").queue();
        final EmbedBuilder builder = new EmbedBuilder();
        builder.setTitle("Turnier " + tourneyName);
        // The name is stored before the free seats are computed so that this member is counted;
        // with 8 seats and 2 already in, 8-3 shows 5, and 0 or fewer shows "KEINE".
        ingameNames.put(member, ingameName);
        // The conditional mixes a String and an Integer, so it yields an Object whose toString
        // gives either the text or the number.
        builder.setDescription("Der Member: " + member.getUser().getAsTag() + " hat sich erfolgreich zu dem Turnier angemeldet! \n " + "Name : " + ingameName + "\n **Freie Plätze**: " + ((maxMembers-ingameNames.size() <= 0 ? "KEINE" : maxMembers-ingameNames.size())).toString());
        // complete blocks until the embed is sent, so its ID exists before it is stored.
        final Message msg = registerChannel.sendMessageEmbeds(builder.build()).complete();
        // Adding a member already present replaces their stored message ID and in-game name.
        joined.put(member, msg.getId());
    }

    public Integer getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(final Integer maxMembers) {
        this.maxMembers = maxMembers;
    }

    public Boolean isJoined(final Member member) {
        if (joined.containsKey(member)) return true;
        return false;
    }

    public String getMessageByMember(final Member member) {
        return joined.get(member);
    }

    public Member getTourneyHost() {
        return tourneyHost;
    }

    public String getTourneyDesc() {
        return tourneyDesc;
    }

    public String getTourneyName() {
        return tourneyName;
    }

    public TextChannel getLogChannel() {
        return logChannel;
    }

    public void setLogChannel(final TextChannel logChannel) {
        this.logChannel = logChannel;
    }

    public TextChannel getRegisterChannel() {
        return registerChannel;
    }

    /**
     * Writes one line per joined member with in-game name, tag and ID to a new temporary file and
     * returns it; on IOException it prints the stack trace and returns null.
     */
    public File getTourneyMemberTxt() {
        try {
            final File file = File.createTempFile("TourneyMembers", ".txt");
            final FileWriter writer = new FileWriter(file);
            // Lines follow HashMap iteration order, not the order in which members joined.
            for (final Member member : joined.keySet()) {
                writer.write("Ingame-Name: " + ingameName(member) + " | Dc-Name: " + member.getUser().getAsTag() + " | Dc-Id: " + member.getId() + "\n");
            }
            // Closing flushes the written lines before the file is handed back.
            writer.close();
            return file;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setRegisterChannel(final TextChannel registerChannel) {
        this.registerChannel = registerChannel;
    }
}
