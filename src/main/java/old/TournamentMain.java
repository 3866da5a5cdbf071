/*
 * Runs one tournament registration. The createtourney slash command builds a TourneyManager and
 * posts its registration message. The anmelden button opens a name modal whose submission adds the
 * member, abmelden removes them, infos and txt show details and the member list, and !ct drops all
 * tournaments. The handlers share state only through the static Tournament.tournaments map keyed
 * by this listener, so each listener holds at most one tournament, and button and modal handling
 * expects createtourney to have run first.
 */
package old;

import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Channel;
import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.events.interaction.ModalInteractionEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.Modal;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.interactions.components.text.TextInput;
import net.dv8tion.jda.api.interactions.components.text.TextInputStyle;

import org.jetbrains.annotations.NotNull;

public class TournamentMain extends ListenerAdapter{
    @Override
    public void onSlashCommandInteraction(@NotNull SlashCommandInteractionEvent event) {
        if(event.getInteraction().getName().equals("createtourney")) {

            // getOption returns null for an option the user left out, so these lines expect all
            // five options to be given.
            final String name = event.getOption("turniername").getAsString();
            final String desc = event.getOption("turnierbeschreibung").getAsString();
            final Channel regChannel = event.getOption("setregchannel").getAsChannel();
            final Channel logChannel = event.getOption("setlogchannel").getAsChannel();
            final Integer max = event.getOption("maxplayers").getAsInt();

            // Both channels must be text channels; this check is what lets the TextChannel casts
            // below hold.
            if (logChannel.getType() != ChannelType.TEXT || regChannel.getType() != ChannelType.TEXT) {
                event.reply("Der LogChannel und RegisterChannel muss ein TextChannel sein!").setEphemeral(true).queue();
                return;
            }

            final TourneyManager tourneyManager = new TourneyManager(name, desc, event.getMember(), (TextChannel) regChannel, (TextChannel) logChannel, max);
            // The registration message goes to the channel the command was used in, not to
            // regChannel.
            tourneyManager.sendRegistrationMessage(event.getChannel().asTextChannel());
            // put replaces any earlier tournament of this listener.
            Tournament.tournaments.put(this, tourneyManager);
            event.reply(event.getUser().getAsMention() + " Das Turnier wurde erfolgreich erstellt.").setEphemeral(true).queue();



        }
    }

    @Override
    public void onButtonInteraction(@NotNull final ButtonInteractionEvent e) {
        if(e.getButton().getId().equals("anmelden")) {
            final TourneyManager tourneyManager = Tournament.tournaments.get(this);

            // Joined is tested before full, so a member already in a full tournament is told they
            // joined, not that it is full.
            if(tourneyManager.isFull() || tourneyManager.isJoined(e.getMember())) {

                if(tourneyManager.isJoined(e.getMember())) {
                    e.reply("Du bist dem Turnier bereits gejoint!").setEphemeral(true).queue();
                } else {
                    e.reply("Das Turnier ist voll!").setEphemeral(true).queue();
                }

            } else {

                // The id message10ß is how the modal handler reads this field back; the name may
                // be 0 to 16 characters long.
                final TextInput ingamename = TextInput.create("message10ß", "Anmelden", TextInputStyle.SHORT)
                        .setPlaceholder("Ingame-Name")
                        .setRequiredRange(0,16)

                        .build();

                final Modal nameModal = Modal.create("test123", "Anmelden")
                        .addActionRow(ingamename)
                        .build();

                // Opening the modal registers no one. The member is added only when the modal is
                // submitted, and fullness is checked again then, because others can join in the
                // meantime.
                e.replyModal(nameModal).queue();

            }

        }

        // This lookup runs for every button click, whatever its id, and the branches below use the
        // result directly.
        final TourneyManager tourneyManager = Tournament.tournaments.get(this);

        if(e.getButton().getId().equals("abmelden")) {

            if(tourneyManager.isJoined(e.getMember())) {
                tourneyManager.deleteMessage(e.getMember());
                e.reply("Du hast dich erfolgreich abgemeldet").setEphemeral(true).queue();
            } else {
                e.reply("Du hast dich noch nicht angemeldet").setEphemeral(true).queue();
            }

        }

        if(e.getButton().getId().equals("infos")) {

            final EmbedBuilder eb = new EmbedBuilder();
            eb.setTitle("Turnier-anmeldung");
            eb.addField("Spieler anzahl: ", tourneyManager.getJoinedAndMax(), false);
            eb.addField(tourneyManager.tourneyName, tourneyManager.getTourneyDesc(), false);
            eb.setFooter("coded by | DevUser#0000");
            final Button link = Button.link("https://dev-site.example/", "Website");
            final Button txt = Button.secondary("txt", "Member Liste");

            // Website and Member Liste go in separate action rows; the txt id of the second is
            // handled further down by this same listener.
            e.replyEmbeds(eb.build()).addActionRow(link).addActionRow(txt).setEphemeral(true).queue();

        }

        if(e.getButton().getId().equals("txt")) {
            // The text is only blank characters; the real answer is the attached member list file.
            e.reply(" ㅤ ").addFile(tourneyManager.getTourneyMemberTxt()).setEphemeral(true).queue();
        }

    }

    @Override
    public void onModalInteraction(final ModalInteractionEvent e) {
        if(e.getModalId().equals("test123")) {
            final String ingamename = e.getValue("message10ß").getAsString();
            final TourneyManager tourneyManager = Tournament.tournaments.get(this);

            if(tourneyManager.isFull()) {
                e.reply("Das Turnier ist leider schon voll :(").setEphemeral(true).queue();
            } else {
                // deferEdit acknowledges the modal without posting a new message.
                tourneyManager.addMember(e.getMember(), ingamename);
                e.deferEdit().queue();
            }
        }

    }

    @Override
    public void onMessageReceived(@NotNull MessageReceivedEvent event) {
        // The match ignores case, and only members with ADMINISTRATOR are served.
        if(event.getMessage().getContentStripped().equalsIgnoreCase("!ct") && event.getMember().hasPermission(Permission.ADMINISTRATOR)) {
            event.getMessage().delete().queue();
            // clear empties the shared map, which removes the tournaments of every listener, not
            // only this one.
            Tournament.tournaments.clear();
            // complete() waits until the confirmation is sent, so that its message can be deleted
            // five seconds later.
            event.getGuildChannel().asTextChannel().sendMessage("Du hast alle Tournaments entfernt!").complete().delete().queueAfter(5, TimeUnit.SECONDS);
        }
    }
}
