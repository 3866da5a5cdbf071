/*
 * A Discord ticket bot built as a JDA event listener. A moderator posts a panel with a select
 * menu. Picking an option creates a text channel that only the opener can see, refreshes the
 * panel, greets the member in the new channel and posts a log entry with a link to it. Buttons in
 * each ticket channel let moderators claim the ticket or have the channel deleted after a short
 * delay. The four public String fields hold the IDs and the role mention that the handlers share,
 * and Ticket() builds a fresh copy of the menu whenever the panel is posted or refreshed.
 */
package DalvoNo;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.SelectMenuInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.interactions.components.selections.SelectMenu;

import org.jetbrains.annotations.NotNull;

/**
 * JDA calls each overridden handler once per matching event; the only state kept between calls is
 * the four fields below, which are read but never changed here.
 */
public class DalvoNo_2 extends ListenerAdapter {


    /**
     * Snowflake ID of the text channel the panel is posted to; getTextChannelById returns null
     * when no such channel exists in the guild, and the chained send then throws a
     * NullPointerException.
     */
    public String channel = "966268450689396802";
    /**
     * Snowflake ID of the channel that receives one log embed per created ticket, resolved in
     * every select-menu case.
     */
    public String logchannel = "994975793065234443";
    /**
     * Role mention markup placed as the log embed's description, so the role shows in each log
     * entry.
     */
    public String team = "<@&966268449955401761>";
    /**
     * Snowflake ID of the category each new ticket channel is created under, resolved with
     * getCategoryById on every ticket.
     */
    public String category = "966268450689396801";

    /**
     * Posts the ticket panel to the configured channel, not to the channel where the command was
     * typed, so running the command twice posts two panels.
     */
    @Override
    public void onMessageReceived(@NotNull MessageReceivedEvent event) {
        // Compares the whole markdown-stripped message, ignoring case: "!SetupTicket" matches, but
        // "!setupticket now" does not.
        if (event.getMessage().getContentStripped().equalsIgnoreCase("!setupticket")) {
            // MODERATE_MEMBERS is the same permission the button handlers require, so only members
            // who can later claim or close tickets can post the panel.
            if (event.getMember().hasPermission(Permission.MODERATE_MEMBERS)) {
                // Two embeds go into one message: the first carries only the banner image, and the
                // second carries the title, text, thumbnail and lower image.
                EmbedBuilder image = new EmbedBuilder();
                EmbedBuilder embed = new EmbedBuilder();

                image.setColor(new Color(149, 0, 255));
                image.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");

                embed.setColor(new Color(149, 0, 255));
                embed.setTitle(":ticket: \u3023ERSTELLE EIN TICKET !");
                embed.setDescription("Der Ticket Support ist die erste Anlaufstelle, wenn du Hilfe benötigst, oder das Serverteam kontaktieren möchtest!");
                embed.setThumbnail("https://media.discordapp.net/attachments/985551183479463998/986627257307115640/icon.png");
                embed.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");

                // complete() blocks until Discord accepts the message. The action row holds the
                // menu from Ticket(), whose component ID "ticket" is what onSelectMenuInteraction
                // filters on.
                event.getGuild().getTextChannelById(channel).sendMessageEmbeds(image.build(), embed.build()).setActionRow(Ticket()).complete();


            }
        }


    }

    /**
     * Each of the three menu values runs the same steps: create the private channel, refresh the
     * panel, greet the opener in the channel, answer the interaction and post a log entry. They
     * differ only in how the interaction is answered.
     */
    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent event) {
        // Only the menu built by Ticket() has the ID "ticket"; selections from any other menu are
        // ignored here.
        if (event.getComponent().getId().equals("ticket")) {

            // The menu takes one choice at a time, so only the first value is read; the case
            // labels must match the option values in Ticket() exactly, not their labels.
            switch (event.getValues().get(0)) {
                case "Ticket" -> {
                    Guild guild = event.getGuild();
                    EmbedBuilder ticket = new EmbedBuilder();
                    EmbedBuilder image = new EmbedBuilder();
                    image.setColor(new Color(149, 0, 255));
                    image.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");
                    ticket.setColor(new Color(149, 0, 255));
                    ticket.setTitle(event.getMember().getEffectiveName() + "'s Ticket");
                    ticket.setDescription("Hey" + event.getMember().getAsMention() + " !\n> dein Support Ticket wurde erfolgreich erstellt und ein zuständiges Teammtiglied kontaktiert. Überlege dir am besten schonmal im Voraus, wie du dein Anliegen formulieren möchtest!");
                    ticket.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
                    ticket.setThumbnail(event.getUser().getEffectiveAvatarUrl());
                    // These IDs are the ones onButtonInteraction checks; the labels are lowercase
                    // here, while the claim handler's replacement row uses capitalised labels.
                    Button closeButton = Button.danger("closeticket", "close");
                    Button claimButton = Button.success("claimticket", "claim");


                    //Menu Editing Additionals
                    EmbedBuilder editembed1 = new EmbedBuilder();
                    // The two edit embeds repeat the panel built in onMessageReceived field by
                    // field, so a change to the panel must be made in all four places to keep it
                    // the same after a refresh.
                    EmbedBuilder editembed2 = new EmbedBuilder();

                    editembed1.setColor(new Color(149, 0, 255));
                    editembed1.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");

                    editembed2.setColor(new Color(149, 0, 255));
                    editembed2.setTitle(":ticket: \u3023ERSTELLE EIN TICKET !");
                    editembed2.setDescription("Der Ticket Support ist die erste Anlaufstelle, wenn du Hilfe benötigst, oder das Serverteam kontaktieren möchtest!");
                    editembed2.setThumbnail("https://media.discordapp.net/attachments/985551183479463998/986627257307115640/icon.png");
                    editembed2.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
                    //End Menu Editing Additionals

                    TextChannel tc = guild.createTextChannel(event.getMember().getEffectiveName() + "s  Ticket ", guild.getCategoryById(category))
                            .addPermissionOverride(event.getMember(), EnumSet.of(Permission.VIEW_CHANNEL), null)
                            .addPermissionOverride(guild.getPublicRole(), null, EnumSet.of(Permission.VIEW_CHANNEL))
                            .complete();
                    // The channel above is created with complete(), so tc exists before anything
                    // is sent to it. Its overrides let the opener view it and deny viewing to the
                    // guild's public role, which hides it from regular members.
                    System.out.println(event.getMember().getEffectiveName() + " hat ein Ticket erstellt ");
                    // The panel message is edited through a REST call on the channel, not through
                    // the interaction, so this edit alone does not acknowledge the selection.
                    // Setting a new copy of the menu clears the choice shown to users.
                    event.getChannel().asTextChannel().editMessageEmbedsById(event.getMessage().getId(), editembed1.build(), editembed2.build()).setActionRow(Ticket()).queue();
                    // Editing the select menu with itself acknowledges the interaction without
                    // changing it; the follow-up must then be sent through getHook rather than
                    // reply.
                    event.editSelectMenu(event.getSelectMenu()).queue();
                    // The greeting carries the claim and close buttons that later drive
                    // onButtonInteraction inside the ticket channel.
                    tc.sendMessageEmbeds(image.build(), ticket.build()).setActionRow(claimButton, closeButton).queue();
                    // The menu edit above answers the selection, so this is an ephemeral follow-up
                    // that only the opener sees. The link is the channels
                    // path followed by the guild ID and then the channel ID, and its label is the
                    // channel name as Discord stored it.
                    event.getHook().sendMessage("Dir wurde ein Ticket erstellt " + event.getMember().getUser().getAsMention())
                            .setEphemeral(true)
                            .addActionRow(Button.link("https://discord.com/channels/" + tc.getGuild().getId() + "/" + tc.getId(), tc.getName()))
                            .queue();


                    // The log timestamp uses day.month.year with a 24-hour clock in the JVM's
                    // default time zone, and a new formatter is created per ticket.
                    EmbedBuilder log = new EmbedBuilder();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date date = new Date();
                    log.setColor(new Color(149, 0, 255));
                    log.setTitle("Ticket System");
                    log.setDescription(team);
                    log.addField("Person", event.getMember().getAsMention(), true);
                    log.addField("Datum", formatter.format(date), true);
                    // A third inline field with empty name and value fills the row after Person
                    // and Datum.
                    log.addField("", "", true);
                    // The link points to the same channel as the opener's follow-up, so staff can
                    // jump from the log entry to the ticket.
                    Button link = Button.link("https://discord.com/channels/" + tc.getGuild().getId() + "/" + tc.getId(), tc.getName());
                    // This resolves logchannel inside the guild of the interaction; if the ID is
                    // not found there, getTextChannelById returns null and the log send throws.
                    guild.getTextChannelById(logchannel).sendMessageEmbeds(log.build()).setActionRow(link).queue();
                }
                // Matches the option labelled "Nutzer Melden"; apart from how the interaction is
                // answered, it repeats the "Ticket" case.
                case "Melden" -> {
                    Guild guild = event.getGuild();
                    EmbedBuilder ticket = new EmbedBuilder();
                    EmbedBuilder image = new EmbedBuilder();

                    image.setColor(new Color(149, 0, 255));
                    image.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");

                    ticket.setColor(new Color(149, 0, 255));
                    ticket.setTitle(event.getMember().getEffectiveName() + "'s Ticket");
                    ticket.setDescription("Hey" + event.getMember().getAsMention() + " !\n> dein Support Ticket wurde erfolgreich erstellt und ein zuständiges Teammtiglied kontaktiert. Überlege dir am besten schonmal im Voraus, wie du dein Anliegen formulieren möchtest!");
                    ticket.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
                    ticket.setThumbnail(event.getUser().getEffectiveAvatarUrl());
                    Button close = Button.danger("closeticket", "close");
                    Button claim = Button.success("claimticket", "claim");


                    //Menu Editing Additionals
                    EmbedBuilder editembed1 = new EmbedBuilder();
                    EmbedBuilder editembed2 = new EmbedBuilder();

                    editembed1.setColor(new Color(149, 0, 255));
                    editembed1.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");

                    editembed2.setColor(new Color(149, 0, 255));
                    editembed2.setTitle(":ticket: \u3023ERSTELLE EIN TICKET !");
                    editembed2.setDescription("Der Ticket Support ist die erste Anlaufstelle, wenn du Hilfe benötigst, oder das Serverteam kontaktieren möchtest!");
                    editembed2.setThumbnail("https://media.discordapp.net/attachments/985551183479463998/986627257307115640/icon.png");
                    editembed2.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
                    //End Menu Editing Additionals

                    TextChannel tc = guild.createTextChannel(event.getMember().getEffectiveName() + "s  Ticket ", guild.getCategoryById(category))
                            .addPermissionOverride(event.getMember(), EnumSet.of(Permission.VIEW_CHANNEL), null)
                            .addPermissionOverride(guild.getPublicRole(), null, EnumSet.of(Permission.VIEW_CHANNEL))
                            .complete();
                    System.out.println(event.getMember().getEffectiveName() + " hat ein Ticket erstellt ");
                    // As in the first case, this channel-level edit does not count as the
                    // interaction's response; that role falls to the reply below.
                    event.getChannel().asTextChannel().editMessageEmbedsById(event.getMessage().getId(), editembed1.build(), editembed2.build()).setActionRow(Ticket()).queue();

                    tc.sendMessageEmbeds(image.build(), ticket.build()).setActionRow(claim, close).queue();
                    // A direct reply acknowledges the selection, replacing the editSelectMenu and
                    // hook pair used in the "Ticket" case; the text only the opener sees carries
                    // the link to the new channel.
                    event.reply("Dir wurde ein Ticket erstellt " + event.getMember().getUser().getAsMention())
                            .setEphemeral(true)
                            .addActionRow(Button.link("https://discord.com/channels/" + tc.getGuild().getId() + "/" + tc.getId(), tc.getName()))
                            .queue();


                    EmbedBuilder log = new EmbedBuilder();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date date = new Date();
                    log.setColor(new Color(149, 0, 255));
                    log.setDescription(team);
                    log.setTitle("Ticket System");
                    log.addField("Person", event.getMember().getAsMention(), true);
                    log.addField("Datum", formatter.format(date), true);
                    log.addField("", "", true);
                    Button link = Button.link("https://discord.com/channels/" + tc.getGuild().getId() + "/" + tc.getId(), tc.getName());
                    guild.getTextChannelById(logchannel).sendMessageEmbeds(log.build()).setActionRow(link).queue();
                }
                // Matches the option labelled "Clan Bewerbung" and follows the same steps as the
                // "Melden" case, including answering with a direct ephemeral reply.
                case "clan" -> {
                    Guild guild = event.getGuild();

                    EmbedBuilder ticket = new EmbedBuilder();
                    EmbedBuilder image = new EmbedBuilder();

                    image.setColor(new Color(149, 0, 255));
                    image.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");

                    ticket.setColor(new Color(149, 0, 255));
                    ticket.setTitle(event.getMember().getEffectiveName() + "'s Ticket");
                    ticket.setDescription("Hey" + event.getMember().getAsMention() + " !\n> dein Support Ticket wurde erfolgreich erstellt und ein zuständiges Teammtiglied kontaktiert. Überlege dir am besten schonmal im Voraus, wie du dein Anliegen formulieren möchtest!");
                    ticket.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
                    ticket.setThumbnail(event.getUser().getEffectiveAvatarUrl());
                    Button close = Button.danger("closeticket", "close");
                    Button claim = Button.success("claimticket", "claim");


                    //Menu Editing Additionals
                    EmbedBuilder editembed1 = new EmbedBuilder();
                    EmbedBuilder editembed2 = new EmbedBuilder();

                    editembed1.setColor(new Color(149, 0, 255));
                    editembed1.setImage("https://media.discordapp.net/attachments/985202204837306418/1002889311655559188/Ticket2.png");

                    editembed2.setColor(new Color(149, 0, 255));
                    editembed2.setTitle(":ticket: \u3023ERSTELLE EIN TICKET !");
                    editembed2.setDescription("Der Ticket Support ist die erste Anlaufstelle, wenn du Hilfe benötigst, oder das Serverteam kontaktieren möchtest!");
                    editembed2.setThumbnail("https://media.discordapp.net/attachments/985551183479463998/986627257307115640/icon.png");
                    editembed2.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
                    //End Menu Editing Additionals

                    TextChannel tc = guild.createTextChannel(event.getMember().getEffectiveName() + "s  Ticket ", guild.getCategoryById(category))
                            .addPermissionOverride(event.getMember(), EnumSet.of(Permission.VIEW_CHANNEL), null)
                            .addPermissionOverride(guild.getPublicRole(), null, EnumSet.of(Permission.VIEW_CHANNEL))
                            .complete();
                    System.out.println(event.getMember().getEffectiveName() + " hat ein Ticket erstellt ");
                    // The panel refresh runs before the greeting and the reply; each step is
                    // queued and sent without waiting for the one before.
                    event.getChannel().asTextChannel().editMessageEmbedsById(event.getMessage().getId(), editembed1.build(), editembed2.build()).setActionRow(Ticket()).queue();

                    tc.sendMessageEmbeds(image.build(), ticket.build()).setActionRow(claim, close).queue();
                    event.reply("Dir wurde ein Ticket erstellt " + event.getMember().getUser().getAsMention())
                            .setEphemeral(true)
                            .addActionRow(Button.link("https://discord.com/channels/" + tc.getGuild().getId() + "/" + tc.getId(), tc.getName()))
                            .queue();


                    EmbedBuilder log = new EmbedBuilder();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date date = new Date();
                    log.setColor(new Color(149, 0, 255));
                    log.setDescription(team);
                    log.setTitle("Ticket System");
                    log.addField("Person", event.getMember().getAsMention(), true);
                    log.addField("Datum", formatter.format(date), true);
                    log.addField("", "", true);
                    Button link = Button.link("https://discord.com/channels/" + tc.getGuild().getId() + "/" + tc.getId(), tc.getName());
                    guild.getTextChannelById(logchannel).sendMessageEmbeds(log.build()).setActionRow(link).queue();

                }
            }

        }

    }

    /**
     * Button IDs are checked in four separate if statements rather than a chain, and each branch
     * requires MODERATE_MEMBERS; members without it get an ephemeral refusal and the ticket is
     * left unchanged.
     */
    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {
        // "claimticket" comes from the greeting message sent into each new ticket channel.
        if (event.getButton().getId().equals("claimticket")) {
            if (event.getMember().hasPermission(Permission.MODERATE_MEMBERS)) {

                Button closeticket = Button.danger("closeticket", "Close");
                Button button = Button.success("claimticket", "Claim");


                // deferEdit acknowledges the click as an edit of the button's own message; setting
                // the row swaps both buttons for new ones, with claim disabled so the ticket
                // cannot be claimed twice, and the content line names the claimer while the embeds
                // stay.
                event.deferEdit()
                        .setActionRow(button.asDisabled(), closeticket)
                        .setContent(event.getMember().getAsMention() + " hat das ticket geclaimt ")
                        .queue();

            } else {
                event.reply("Du hast keine Berechtigung, das zu benutzen ").setEphemeral(true).queue();
            }

        }

        // "closeticket" is the red button from the same greeting message.
        if (event.getButton().getId().equals("closeticket")) {
            if (event.getMember().hasPermission(Permission.MODERATE_MEMBERS)) {
                EmbedBuilder embed = new EmbedBuilder();
                embed.setColor(new Color(149, 0, 255));
                embed.setTitle("close");

                // Deletion is queued to run five seconds later, while the ephemeral reply goes out
                // at once, so the clicker sees the notice before the channel disappears.
                event.getInteraction().getChannel().delete().queueAfter(5, TimeUnit.SECONDS);
                event.reply("Das Ticket schließt sich 5 Sekunden").setEphemeral(true).queue();
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                Date date = new Date();


                EmbedBuilder user = new EmbedBuilder();
                user.setTitle(":incoming_envelope: Dein Ticket auf " + event.getGuild().getName() + " wurde erfolgreich bearbeitet!");
                user.setColor(new Color(149, 0, 255));
                user.setDescription(">Da deine Anfrage nun erfolgreich bearbeitet wurde, haben wir dein Ticket nun geschlossen!");
                user.addField("Details zu diesem Ticket", ":crossed_swords: Geschlossen von: `" + event.getMember().getEffectiveName() + "` \n" +
                        ":clock1030: Uhrzeit: `" + formatter.format(date) + "` \n" +
                        ":pencil: Kategorie: `\uD83D\uDCE8 Normaler Support `", true);
            } else {
                event.reply("Du hast keine Berechtigung, das zu benutzen ").setEphemeral(true).queue();
            }
        }
        // Handles the ID "claimmeldung" the same way as "claimticket", but the replacement row
        // puts Close first and uses the IDs "closemelden" and "claimmelden".
        if (event.getButton().getId().equals("claimmeldung")) {
            if (event.getMember().hasPermission(Permission.MODERATE_MEMBERS)) {

                Button closeticket = Button.danger("closemelden", "Close");
                Button button = Button.success("claimmelden", "Claim");

                // As with the other claim branch, this edits the clicked message in place and
                // disables only the claim button.
                event.deferEdit()
                        .setActionRow(closeticket, button.asDisabled())
                        .setContent(event.getMember().getAsMention() + " hat das ticket geclaimt ")
                        .queue();

            } else {
                event.reply("Du hast keine Berechtigung, das zu benutzen ").setEphemeral(true).queue();
            }
        }
        // Handles the ID "closemeldung" like "closeticket": it deletes the channel five seconds
        // later and sends an ephemeral notice.
        if (event.getButton().getId().equals("closemeldung")) {
            if (event.getMember().hasPermission(Permission.MODERATE_MEMBERS)) {
                EmbedBuilder embed = new EmbedBuilder();
                embed.setColor(new Color(149, 0, 255));
                embed.setTitle("close");

                // The delay applies to whichever channel the button sits in, since the channel
                // comes from the interaction and not from a stored ID.
                event.getInteraction().getChannel().delete().queueAfter(5, TimeUnit.SECONDS);
                event.reply("Das Ticket schließt sich 5 Sekunden").setEphemeral(true).queue();
            } else {
                event.reply("Du hast keine Berechtigung, das zu benutzen ").setEphemeral(true).queue();
            }
        }


    }

    /**
     * Builds a new menu on each call, because it is set both when the panel is posted and after
     * every selection. Each option has a label shown to users and a value sent back in the event:
     * "Ticket", "Melden" and "clan" must stay equal to the switch cases, and the ID "ticket" to
     * the check in onSelectMenuInteraction.
     */
    private static SelectMenu Ticket() {
        return SelectMenu.create("ticket")
                .setPlaceholder("Drücke hier um ein Ticket zu erstellen")
                .addOption("Ticket", "Ticket", "Klicke, um diese Option zu wählen!", Emoji.fromFormatted("<:Tiket:989256830196781057>"))
                .addOption("Nutzer Melden", "Melden", "Klicke, um diese Option zu wählen!", Emoji.fromFormatted("<:cancel:995736585280696373>"))
                .addOption("Clan Bewerbung", "clan", "Klicke, um diese Option zu wählen!", Emoji.fromFormatted("<:Icons:993514363191300146>"))
                .build();
    }
}
