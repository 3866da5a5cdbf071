/*
 * Runs a Discord bot listener that gives each member who joins a hub voice channel their own voice
 * channel and a hidden settings text channel, and deletes both once the voice channel empties. The
 * tempChannels map, keyed by owner, is the shared state: createChannel adds entries, checkChannel
 * removes them, and the voice, button, modal and message handlers look entries up by owner, by
 * voice channel or by settings channel. Settings changes take a fixed path: a panel button opens a
 * modal whose id carries the owner's id, and onModalInteraction then applies the change through
 * permission overrides or the channel manager. Hubs are known only after onReady has called
 * initialize; before that voicehubs is empty and hub joins create nothing.
 */
package TempChannel;

import Main.Main_2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.AudioChannel;
import net.dv8tion.jda.api.entities.Category;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.GuildChannel;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.PermissionOverride;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.VoiceChannel;
import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.ReadyEvent;
import net.dv8tion.jda.api.events.guild.voice.GuildVoiceJoinEvent;
import net.dv8tion.jda.api.events.guild.voice.GuildVoiceLeaveEvent;
import net.dv8tion.jda.api.events.guild.voice.GuildVoiceMoveEvent;
import net.dv8tion.jda.api.events.interaction.ModalInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.Modal;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.interactions.components.text.TextInput;
import net.dv8tion.jda.api.interactions.components.text.TextInputStyle;

public class TempChannelv3 extends ListenerAdapter {
    /**
     * Maps a hub voice channel id to the category where joining it creates channels; filled only
     * by initialize.
     */
    private final HashMap<String, Category> voicehubs = new HashMap<>();
    /**
     * One entry per owning user, so a second createChannel for the same user replaces the earlier
     * entry in this map.
     */
    private final HashMap<User, TempChannel_2> tempChannels = new HashMap<>();

    /**
     * Ids of channels inside hub categories that are never deleted, neither at startup nor when
     * they empty.
     */
    private final List<String> staticChannels = new ArrayList<>();

    @Override
    public void onReady(ReadyEvent e) {
        // Setup runs once, when the bot is ready, for the guild whose id Main_2.guild holds.
        initialize(e.getJDA().getGuildById(Main_2.guild));
    }

    /**
     * Linear scan comparing each entry's settings channel; null when the text channel belongs to
     * no tracked entry, such as a button pressed in another channel.
     */
    private TempChannel_2 byTextChannel(TextChannel channel) {
        for (Map.Entry<User, TempChannel_2> entry : tempChannels.entrySet()) {
            if (entry.getValue().settings.equals(channel)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The owner may always manage. Anyone else needs a member-specific override on the settings
     * channel that allows VIEW_CHANNEL, which setmod grants and setunmod denies; role overrides
     * are not consulted.
     */
    private boolean canManage(TempChannel_2 channel, Member member) {
        if (channel == null || member == null) return false;
        if (channel.owner.equals(member.getUser())) return true;
        PermissionOverride override = channel.settings.getPermissionOverride(member);
        return override != null && override.getAllowed().contains(Permission.VIEW_CHANNEL);
    }

    private void initialize(Guild guild) {
        // Registers one hub: joining the voice channel with the key id creates channels under the
        // mapped category.
        voicehubs.put("996746933026701333", guild.getCategoryById("966268450819432489"));
        staticChannels.add("1001944488312328285");
        staticChannels.add("1037362188375048204");

        // Startup cleanup deletes every channel in the hub categories that is not static, because
        // tempChannels starts empty and leftovers would never be tracked. A hub voice channel
        // inside such a category must be listed in staticChannels or it is deleted here too.
        for (Category category : voicehubs.values()) {
            for (GuildChannel channel : category.getChannels()) {
                if (!staticChannels.contains(channel.getId())) {
                    channel.delete().queue();
                }
            }
        }
    }

    @Override
    public void onGuildVoiceJoin(GuildVoiceJoinEvent e) {
        AudioChannel channel = e.getChannelJoined();
        VoiceChannel vc = (VoiceChannel) e.getChannelJoined();

        // Entering a tracked channel re-applies its mute record: the result of checkMuted picks
        // whether addMuted or removeMuted runs for the joining member.
        if (getTempByVoiceChannel(vc) != null) {
            TempChannel_2 temp = getTempByVoiceChannel(vc);

            if (temp.checkMuted(e.getMember())) {
                temp.addMuted(e.getMember());
            } else temp.removeMuted(e.getMember());
        }

        // Joining a hub builds a new channel pair under that hub's category and moves the member
        // into it.
        if (voicehubs.containsKey(channel.getId())) {
            createChannel(e.getMember(), e.getGuild(), voicehubs.get(channel.getId()));
            return;
        }
    }

    @Override
    public void onGuildVoiceLeave(GuildVoiceLeaveEvent e) {
        VoiceChannel vc = (VoiceChannel) e.getChannelLeft();

        // Only a non-static channel inside a hub category that has just become empty is handed on;
        // checkChannel tests emptiness again itself.
        if (voicehubs.values().contains(vc.getParentCategory()) && !staticChannels.contains(vc.getId()) && vc.getMembers().isEmpty()) {
            checkChannel(e.getChannelLeft());
        }
    }

    @Override
    public void onGuildVoiceMove(GuildVoiceMoveEvent e) {
        AudioChannel channel = e.getChannelJoined();
        VoiceChannel vc = (VoiceChannel) e.getChannelLeft();

        // Same mute handling as onGuildVoiceJoin, applied to the channel the member moved into.
        if (getTempByVoiceChannel((VoiceChannel) channel) != null) {
            TempChannel_2 temp = getTempByVoiceChannel((VoiceChannel) channel);

            if (temp.checkMuted(e.getMember())) {
                temp.addMuted(e.getMember());
            } else temp.removeMuted(e.getMember());
        }

        // Unlike the leave handler there is no emptiness test here; checkChannel performs it, so a
        // channel that still has members survives.
        if (voicehubs.containsValue(vc.getParentCategory()) && !staticChannels.contains(vc.getId())) {
            checkChannel(e.getChannelLeft());
        }

        // Moving into a hub creates a channel just as joining one does.
        if (voicehubs.containsKey(channel.getId())) {
            createChannel(e.getMember(), e.getGuild(), voicehubs.get(channel.getId()));
        }
    }

    @Override
    public void onModalInteraction(ModalInteractionEvent e) {
        // Splitting "tc_setname_42" yields action "setname" in args[1] and owner id "42" in
        // args[2].
        if (e.getModalId().startsWith("tc_")) {

            // modal ids have the form tc_<action>_<ownerId>
            String[] args = e.getModalId().split("_");
            User u = e.getJDA().getUserById(args[2]);
            // canManage returns false on a null entry, so submissions for untracked owners or from
            // non-managers end here without any reply.
            if (!canManage(tempChannels.get(u), e.getMember())) return;

            switch (args[1]) {
                // The same speaker prefix as in createChannel is added back; the modal caps the
                // typed name at 97 characters.
                case "setname" -> tempChannels.get(u).voiceChannel.getManager().setName(String.format("🔊・%s", e.getValue("name").getAsString())).queue();
                // The modal allows one or two characters, so a numeric entry lies between 0 and
                // 99.
                case "setlimit" -> tempChannels.get(u).voiceChannel.getManager().setUserLimit(Integer.parseInt(e.getValue("limit").getAsString())).queue();
                // Moderator status is just the member's VIEW_CHANNEL allow on the settings
                // channel, which both shows them the panel and passes canManage.
                case "setmod" -> tempChannels.get(u).settings.upsertPermissionOverride(e.getGuild().getMemberById(e.getValue("mod").getAsString())).grant(Permission.VIEW_CHANNEL).queue();
                case "setunmod" -> tempChannels.get(u).settings.upsertPermissionOverride(e.getGuild().getMemberById(e.getValue("unmod").getAsString())).deny(Permission.VIEW_CHANNEL).queue();
                // Muting both records the member in TempChannel_2, so rejoins re-apply it, and
                // denies speaking on the voice channel.
                case "setmute" -> {
                    tempChannels.get(u).addMuted(e.getGuild().getMemberById(e.getValue("mute").getAsString()));
                    tempChannels.get(u).voiceChannel.upsertPermissionOverride(e.getGuild().getMemberById(e.getValue("mute").getAsString())).deny(Permission.VOICE_SPEAK).queue();
                }
                case "setunmute" -> {
                    tempChannels.get(u).removeMuted(e.getGuild().getMemberById(e.getValue("unmute").getAsString()));
                    tempChannels.get(u).voiceChannel.upsertPermissionOverride(e.getGuild().getMemberById(e.getValue("unmute").getAsString())).grant(Permission.VOICE_SPEAK).queue();
                }
                case "setban" -> {
                    Member m = e.getGuild().getMemberById(e.getValue("ban").getAsString());

                    // Connect is denied before the kick, so the member cannot rejoin. The kick only
                    // happens when the member sits in this channel.
                    tempChannels.get(u).voiceChannel.upsertPermissionOverride(m).deny(Permission.VOICE_CONNECT).queue();
                    if (tempChannels.get(u).voiceChannel.equals(m.getVoiceState().getChannel())) e.getGuild().kickVoiceMember(m).queue();
                }
                // Unban sets an explicit connect allow rather than removing the member's override.
                case "setunban" -> tempChannels.get(u).voiceChannel.upsertPermissionOverride(e.getGuild().getMemberById(e.getValue("unban").getAsString())).grant(Permission.VOICE_CONNECT).queue();
            }

            // The modal interaction is acknowledged for every action that passed the permission
            // check, including unknown ones, so Discord does not mark it as failed.
            e.deferEdit().queue();
        }
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent e) {
        // Only an owner's own messages in their settings channel are deleted, keeping the panel
        // alone there; messages from moderators or in other channels stay.
        if (tempChannels.containsKey(e.getAuthor())) {
            TempChannel_2 tempChannel = tempChannels.get(e.getAuthor());

            if (e.getChannel().equals(tempChannel.settings)) {
                e.getMessage().delete().queue();
            } else return;
        }
    }

    /**
     * Parses a decimal string and returns null instead of throwing on bad input.
     */
    public Integer getNumber(String number) {
        try {
            return Integer.valueOf(number);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Override
    public void onButtonInteraction(final ButtonInteractionEvent e) {
        if (e.getComponentId().startsWith("tempchannels_")) {

            // The action is the second part of the id: "tempchannels_mod_42" gives "mod", and
            // "tempchannels_name" gives "name".
            String action = e.getComponentId().split("_")[1];
            // Only users who own a tracked channel get past this, so a moderator without a channel
            // of their own is turned away before canManage runs.
            if (!tempChannels.containsKey(e.getMember().getUser())) return;

            // The target entry is found from the channel where the button was pressed, not from
            // the owner id inside the button id.
            TempChannel_2 tc = byTextChannel(e.getChannel().asTextChannel());
            if (!canManage(tc, e.getMember())) return;

            switch (action) {
                case "name" -> {
                    // At most 97 characters, because the prefix added in onModalInteraction takes
                    // three UTF-16 units (the emoji counts as two) and the total then stays within
                    // 100.
                    TextInput nameField = TextInput.create("name", "Kanalname", TextInputStyle.SHORT).setRequiredRange(1, 97).setPlaceholder("Name-setzen").build();
                    // The owner's id in the modal id lets onModalInteraction find the same entry
                    // again.
                    Modal nameModal = Modal.create("tc_setname_" + tc.owner.getId(), "Name setzen").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
                case "limit" -> {
                    TextInput nameField = TextInput.create("limit", "userlimit", TextInputStyle.SHORT).setRequiredRange(1, 2).setPlaceholder("0-99").build();
                    Modal nameModal = Modal.create("tc_setlimit_" + tc.owner.getId(), "Limit setzen").addActionRow(nameField).build();
                    e.replyModal(nameModal).queue();
                }
                // Opens an ephemeral management panel; its button ids carry the owner id as a
                // third part, but only the second part is read.
                case "kanal" -> {
                    EmbedBuilder eb = new EmbedBuilder();
                    eb.setTitle("Sprachkanal");
                    eb.setDescription("Konfiguriere deinen Sprachkanal nach deinen Bedürfnissen und verwende benutzerdefinierte Einstellungen");
                    eb.setImage("https://cdn.discordapp.com/attachments/985551183479463998/986627378417655858/auto_faqw.png");
                    eb.setColor(new Color(149, 0, 255));
                    e.replyEmbeds(eb.build())
                            .addActionRow(
                                    Button.secondary("tempchannels_modein_" + tc.owner.getId(), "Moderator"),
                                    Button.secondary("tempchannels_mod_" + tc.owner.getId(), "Füge einen Moderator hinzu!").withEmoji(Emoji.fromFormatted("<:mod:997151138270941184>")),
                                    Button.secondary("tempchannels_unmod_" + tc.owner.getId(), "Moderator entfernen!").withEmoji(Emoji.fromFormatted("<:mod:997151138270941184>")))
                            .addActionRow(
                                    Button.secondary("tempchannels_mute_" + tc.owner.getId(), "Mute einen nutzer IN ARBEIT").withEmoji(Emoji.fromFormatted("<:mute:1008418295344545853>")),
                                    Button.secondary("tempchannels_unmute_" + tc.owner.getId(), "Entmute einen nutzer IN ARBEIT").withEmoji(Emoji.fromFormatted("<:mute:1008418295344545853>")))
                            .addActionRow(
                                    Button.secondary("tempchannels_ban_" + tc.owner.getId(), "Bane einen nutzer!").withEmoji(Emoji.fromFormatted("<:BannHammer:993511795773947945>")),
                                    Button.secondary("tempchannels_unban_" + tc.owner.getId(), "Entbanne einen nutzer").withEmoji(Emoji.fromFormatted("<:BannHammer:993511795773947945>")))
                            .setEphemeral(true)
                            .queue();
                }
                // Replies visibly in the channel with a single button that triggers this same
                // action again.
                case "modein" -> {
                    EmbedBuilder eb = new EmbedBuilder();
                    eb.setTitle("test");
                    eb.setDescription("Konfiguriere deinen Sprachkanal nach deinen Bedürfnissen und verwende benutzerdefinierte Einstellungen");
                    eb.setImage("https://cdn.discordapp.com/attachments/985551183479463998/986627378417655858/auto_faqw.png");
                    eb.setColor(new Color(149, 0, 255));
                    e.replyEmbeds(eb.build())
                            .addActionRow(Button.secondary("tempchannels_modein_" + tc.owner.getId(), "Moderator"))
                            .queue();
                }
                case "mod" -> {
                    // Member ids are typed as text of up to 24 characters and resolved with
                    // getMemberById when the modal is submitted.
                    TextInput nameField = TextInput.create("mod", "Moderator hinzufügen!", TextInputStyle.SHORT).setRequiredRange(1, 24).setPlaceholder("Gebe die id des users ein").build();
                    Modal nameModal = Modal.create("tc_setmod_" + tc.owner.getId(), "Moderator hinzufügen!").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
                case "unmod" -> {
                    TextInput nameField = TextInput.create("unmod", "Moderator entfernen!", TextInputStyle.SHORT).setRequiredRange(1, 24).setPlaceholder("Gebe die id des users ein").build();
                    Modal nameModal = Modal.create("tc_setunmod_" + tc.owner.getId(), "Moderator entfernen!").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
                case "mute" -> {
                    TextInput nameField = TextInput.create("mute", "Mute einen nutzer!", TextInputStyle.SHORT).setRequiredRange(1, 24).setPlaceholder("Gebe die id des users ein").build();
                    Modal nameModal = Modal.create("tc_setmute_" + tc.owner.getId(), "Mute einen nutzer!").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
                case "unmute" -> {
                    TextInput nameField = TextInput.create("unmute", "Entmute einen nutzer!", TextInputStyle.SHORT).setRequiredRange(1, 24).setPlaceholder("Gebe die id des users ein").build();
                    Modal nameModal = Modal.create("tc_setunmute_" + tc.owner.getId(), "Entmute einen nutzer!").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
                case "ban" -> {
                    TextInput nameField = TextInput.create("ban", "Bane einen nutzer!", TextInputStyle.SHORT).setRequiredRange(1, 24).setPlaceholder("Gebe die id des users ein").build();
                    Modal nameModal = Modal.create("tc_setban_" + tc.owner.getId(), "Bane einen nutzer!").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
                case "unban" -> {
                    TextInput nameField = TextInput.create("unban", "Entbanne einen nutzer!", TextInputStyle.SHORT).setRequiredRange(1, 24).setPlaceholder("Gebe die id des users ein").build();
                    Modal nameModal = Modal.create("tc_setunban_" + tc.owner.getId(), "Entbanne einen nutzer!").addActionRow(nameField).build();

                    e.replyModal(nameModal).queue();
                }
            }
        }
    }

    /**
     * complete() blocks until the voice channel exists, because the move and the TempChannel_2
     * both need the created channel.
     */
    public void createChannel(Member member, Guild guild, Category category) {
        VoiceChannel voiceChannel = category.createVoiceChannel("🔊・" + member.getUser().getName()).complete();
        member.getGuild().moveVoiceMember(member, voiceChannel).queue();

        TempChannel_2 channel = new TempChannel_2(member.getUser(), voiceChannel);
        // The settings channel is hidden from the public role and shown only to the owner through
        // a member override; later moderators get their own overrides.
        channel.settings = category.createTextChannel("⚙・Einstellungen")
                .addPermissionOverride(guild.getPublicRole(), null, EnumSet.of(Permission.VIEW_CHANNEL))
                .addPermissionOverride(member, EnumSet.of(Permission.VIEW_CHANNEL),null)
                .complete();

        // Stored after both channels exist, so lookups never see an entry without a settings
        // channel.
        tempChannels.put(member.getUser(), channel);

        EmbedBuilder eb = new EmbedBuilder();
        eb.setColor(new Color(149, 0, 255));
        eb.setTitle("Sprachkanal");
        eb.setDescription("In diesem Menü kannst du Einstellungen an deinem eigenen temporären Sprachkanal vornehmen");
        eb.setImage("https://cdn.discordapp.com/attachments/985551183479463998/986627378417655858/auto_faqw.png");

        // The panel's button ids have only two parts; onButtonInteraction reads the second one as
        // the action.
        channel.settings.sendMessageEmbeds(eb.build()).setActionRow(
                Button.secondary("tempchannels_name", "Name ändern").withEmoji(Emoji.fromFormatted("<:mem:996499914773233744>")),
                Button.secondary("tempchannels_limit", "Limit setzen").withEmoji(Emoji.fromFormatted("<:mem:996499914773233744>")),
                Button.primary("tempchannels_kanal", "Kanal verwalten")
        ).queue();
    }

    /**
     * Deletes the voice channel and, if it is tracked, its settings channel and its entry. The lookup still
     * works after the delete is queued because it compares the in-memory object.
     */
    public void checkChannel(AudioChannel audioChannel) {
        // Nothing happens while anyone is still connected, which is what makes the unguarded call
        // from the move handler harmless for occupied channels.
        if (audioChannel.getMembers().isEmpty()) {
            audioChannel.delete().queue();
            TempChannel_2 channel = getTempByVoiceChannel((VoiceChannel) audioChannel);

            if (channel != null) channel.settings.delete().queue();
            // Removing through the values view drops the map entry whose value is this object.
            tempChannels.values().remove(channel);
        }
    }

    /**
     * Linear scan by voice channel; null for channels that are not tracked, such as hubs or static
     * channels.
     */
    public TempChannel_2 getTempByVoiceChannel(VoiceChannel channel) {
        for (Map.Entry<User, TempChannel_2> entry : tempChannels.entrySet()) {
            if (entry.getValue().voiceChannel.equals(channel)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
