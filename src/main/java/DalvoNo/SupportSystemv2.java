/*
 * Runs a ticket system on Discord through JDA event callbacks. A moderator command posts a panel
 * with a select menu. Picking an option creates a private channel, posts a ticket embed with close
 * and claim buttons there, and posts a log embed with a link into another channel. The static
 * in-memory `tickets` map ties each new channel to its embed until a moderator claims or closes
 * it. Tickets created before a restart are not in the map, so they cannot be claimed.
 */
package DalvoNo;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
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

public class SupportSystemv2 extends ListenerAdapter {


    private static HashMap<String, String> thema = new HashMap<String ,String>(){{
        put("clanbewerbung","Clan Bewerbung");
        put("nutzermelden", "Nutzer Melden");
        put("allgemeinersupport", "Allgemeiner Support");
    }};


    // open, not yet claimed ticket channels and their ticket embed
    private static HashMap<TextChannel ,EmbedBuilder> tickets = new HashMap<>();

    /**
     * Banner embed that is sent before both the panel embed and each ticket embed, so every such
     * message shows the image above the text.
     */
    private static EmbedBuilder image = new EmbedBuilder(){{
        setColor(new Color(149,000,255));
        setImage("https://share.creavite.co/pO0OcSXpFA2qNGHR.gif");
    }};

    private static EmbedBuilder createTicket = new EmbedBuilder(){{
        setColor(new Color(149,000,255));
        setTitle(":ticket: \u3023ERSTELLE EIN TICKET !");
        setDescription("Der Ticket Support ist die erste Anlaufstelle, wenn du Hilfe benötigst, oder das Serverteam kontaktieren möchtest!");
        setThumbnail("https://media.discordapp.net/attachments/985551183479463998/986627257307115640/icon.png");
        setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");

    }};

    private static EmbedBuilder introMessage = new EmbedBuilder(){{

    }};

    /**
     * The IDs of these buttons must match the cases in onButtonInteraction. Close is red and claim
     * is green.
     */
    private static Button[] buttons = new Button[]{
    Button.danger("closeticket","close"),
    Button.success("claimticket","claim")
    };



    /**
     * Builds a new menu on each call. Its option values "ticket", "melden" and "clanbewerbung" are
     * the keys that onSelectMenuInteraction switches on, so renaming one here needs the matching
     * case changed too.
     */
    private static SelectMenu Ticket(){
        return SelectMenu.create("ticket")
                .setPlaceholder("Drücke hier um ein Ticket zu erstellen")
                .addOption(
                        "Ticket",
                        "ticket",
                        "Klicke, um diese Option zu wählen!",
                        Emoji.fromFormatted("<:Tiket:989256830196781057>"))
                .addOption(
                        "Nutzer Melden",
                        "melden",
                        "Klicke, um diese Option zu wählen!",
                        Emoji.fromFormatted("<:cancel:995736585280696373>"))
                .addOption(
                        "Clan Bewerbung",
                        "clanbewerbung",
                        "Klicke, um diese Option zu wählen!",
                        Emoji.fromFormatted("<:Icons:993514363191300146>"))
                .build();
    }




    @Override
    public void onMessageReceived(@NotNull MessageReceivedEvent event) {
        // Messages without a member, such as direct messages, return null here and are ignored.
        // This also keeps the permission checks below from throwing.
        if (event.getMember() == null) return;
        // The command matches regardless of case, but only the whole stripped message. The panel
        // always goes to the channel with the hard-coded ID, whichever channel the command was
        // typed in.
        if(event.getMessage().getContentStripped().equalsIgnoreCase("!setupticket") && event.getMember().hasPermission(Permission.MODERATE_MEMBERS)){
                event.getGuild().getTextChannelById("966268450689396802").sendMessageEmbeds(
                        image.build(),createTicket.build()
                ).setActionRow(Ticket()).complete();
            }

        // Ends the whole JVM with status 1, not just this listener.
        if(event.getMessage().getContentStripped().equalsIgnoreCase("!stop") && event.getMember().hasPermission(Permission.ADMINISTRATOR)){
            System.exit(1);
        }
        }



    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent e) {
        // Only the menu whose component ID is "ticket" is handled. Other menus fall through
        // without a reply.
        if(e.getComponent().getId().equals("ticket")) {
            EmbedBuilder ticketeb = new EmbedBuilder();
            ticketeb.setColor(SupportValues.color);
            EmbedBuilder logeb = new EmbedBuilder();
            logeb.setColor(SupportValues.color);

            SimpleDateFormat formatter= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date date = new Date();
            // The effective name plus the suffix gives, for a member named Max, the channel name
            // "Maxs  Ticket " with two spaces.
            String ChannelName = e.getMember().getEffectiveName()+"s  Ticket " ;
            ticketeb.setTitle("Hey "+e.getMember().getUser().getName());
            ticketeb.setImage("https://cdn.discordapp.com/attachments/906251556637249547/925055440436477982/auto_faqw.png");
            // The menu allows one choice, so only the first value is read. Each case adds the
            // fields in the order Thema, Ersteller, Supporter. The claim handler relies on this,
            // because it removes the field at index 2 as the Supporter.
            switch (e.getValues().get(0)) {
                case "ticket":
                    ticketeb.setDescription("> Dein Support Ticket wurde erfolgreich erstellt und ein zuständiges Teammtiglied kontaktiert.\n Überlege dir am besten schonmal im Voraus, wie du dein Anliegen formulieren möchtest!");
                    ticketeb.addField("Thema", "Support ticket", false);
                    ticketeb.addField("Ersteller", e.getMember().getAsMention(), false);
                    // "Niemand" marks the ticket as unclaimed until the claim handler replaces
                    // this field.
                    ticketeb.addField("Supporter", "Niemand", false);
                    ticketeb.setColor(new Color(149, 0, 255));
                    ticketeb.setThumbnail(e.getUser().getEffectiveAvatarUrl());

                    logeb.setTitle("Ticket System");
                    logeb.setDescription("<@&966268449955401761>");
                    logeb.addField("Person", e.getMember().getAsMention(), true);
                    logeb.addField("Datum", formatter.format(date), true);
                    // A third inline field is added after Person and Datum.
                    logeb.addField("", "", true);
                    break;

                case "melden":
                    ticketeb.setDescription("> dein Support Ticket wurde erfolgreich erstellt und ein zuständiges Teammtiglied kontaktiert. Überlege dir am besten schonmal im Voraus, wie du dein Anliegen formulieren möchtest!");
                    ticketeb.addField("Thema", "User Melden", false);
                    ticketeb.addField("Ersteller", e.getMember().getAsMention(), false);
                    ticketeb.addField("Supporter", "Niemand", false);
                    ticketeb.setColor(new Color(149, 0, 255));
                    ticketeb.setThumbnail(e.getUser().getEffectiveAvatarUrl());

                    logeb.setTitle("User Melden");
                    logeb.setDescription("<@&966268449955401761>");
                    logeb.addField("Person", e.getMember().getAsMention(), true);
                    logeb.addField("Datum", formatter.format(date), true);
                    logeb.addField("", "", true);

                    break;

                case "clanbewerbung":
                    ticketeb.setDescription("> Zunächst benötigen wir ein Bild von deinen monatlichen Stats sowie deinen all Stats. Vielen Dank!");
                    ticketeb.addField("Thema", "Clan Bewerbung", false);
                    ticketeb.addField("Ersteller", e.getMember().getAsMention(), false);
                    ticketeb.addField("Supporter", "Niemand", false);
                    ticketeb.setColor(new Color(149, 0, 255));
                    ticketeb.setThumbnail(e.getUser().getEffectiveAvatarUrl());

                    logeb.setTitle("Clan Bewerbung");
                    logeb.setDescription("<@&966268449955401761>");
                    logeb.addField("Person", e.getMember().getAsMention(), true);
                    logeb.addField("Datum", formatter.format(date), true);
                    logeb.addField("", "", true);

                    break;
            }

            // private channel: visible to the creator and the support role only
            Guild guild = e.getGuild();
            // complete() blocks until the channel exists, because its ID is needed right away for
            // the link buttons and as the map key. The overrides let the creator see the channel,
            // hide it from @everyone, and let the role with the hard-coded ID see it.
            TextChannel textChannel = guild.createTextChannel(ChannelName, guild.getCategoryById("966268450689396801"))
                    .addPermissionOverride(e.getMember(), EnumSet.of(Permission.VIEW_CHANNEL), null)
                    .addPermissionOverride(guild.getPublicRole(), null, EnumSet.of(Permission.VIEW_CHANNEL))
                    .addPermissionOverride(guild.getRoleById("966268450215456848"), EnumSet.of(Permission.VIEW_CHANNEL), null)
                    .complete();

            // Only the user who clicked sees this reply. Its button links to the new channel by
            // guild and channel ID.
            e.reply("Dir wurde ein Ticket erstellt "+e.getMember().getUser().getAsMention()).setEphemeral(true)
                    .addActionRow(Button.link("https://discord.com/channels/" + textChannel.getGuild().getId() + "/" + textChannel.getId(), textChannel.getName())).queue();
            // Rewrites the panel message with the same embeds and a freshly built menu.
            e.getInteraction().getMessage().editMessageEmbeds(
                    image.build(),createTicket.build()
            ).setActionRow(Ticket()).queue();
            // Stored before the welcome message is sent so that a claim can find this channel. The
            // stored builder is later edited in place by the claim handler.
            tickets.put(textChannel , ticketeb);
            textChannel.sendMessageEmbeds(image.build(),ticketeb.build()).setActionRow(buttons).queue();

            Button linkButton = Button.link("https://discord.com/channels/" + textChannel.getGuild().getId() + "/" + textChannel.getId(), textChannel.getName());
            // The role is pinged in the message text, since a mention inside an embed notifies nobody.
            guild.getTextChannelById("994975793065234443").sendMessageEmbeds(logeb.build()).content("<@&966268449955401761>").setActionRow(linkButton).queue();
        }






    }

    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {
        // Both buttons need MODERATE_MEMBERS. A ticket creator without that permission cannot
        // close their own ticket and gets the refusal below.
        if(event.getMember().hasPermission(Permission.MODERATE_MEMBERS)){
            switch (event.getButton().getId()){
                case "claimticket":

                    Button closeTicket = Button.danger("closeticket","Close");
                    Button claimTicket = Button.success("claimticket","Claim").asDisabled();

                    // A channel not in the map gets this reply. This covers a ticket that has
                    // already been claimed, one that was closed, and one created before a restart.
                    if(tickets.size() == 0 || !tickets.containsKey(event.getInteraction().getChannel())){
                        event.getInteraction().reply("Keine verbindung zum server").setEphemeral(true).queue();
                        return;
                    }

                    EmbedBuilder ebTicket = tickets.get(event.getInteraction().getChannel());
                    // Removing the entry makes claiming one-time. A second claim on the same
                    // channel takes the branch above.
                    tickets.remove(event.getInteraction().getChannel());
                    System.out.println(tickets);
                    // replace the "Supporter" field with the claiming user
                    ebTicket.getFields().remove(2);
                    ebTicket.addField("Supporter",event.getInteraction().getUser().getAsMention(),false).build();
                    // deferEdit edits the message that holds the button. The claim button is
                    // replaced by a disabled copy while close stays active.
                    event.deferEdit().setEmbeds(image.build() , ebTicket.build()).setActionRow(closeTicket,claimTicket).queue();
                break;
                case "closeticket":

                    event.getInteraction().getButton().asDisabled();
                    // Deletion is scheduled five seconds later without blocking. The map entry is
                    // dropped right away, so the channel can no longer be claimed during the wait.
                    event.getInteraction().getChannel().delete().queueAfter(5, TimeUnit.SECONDS);
                    tickets.remove(event.getInteraction().getChannel());
                    event.reply("Das Ticket schließt sich 5 Sekunden").setEphemeral(true).queue();
                    break;
            }

        } else {
            // Users without the permission get an ephemeral refusal, and the ticket is left
            // unchanged.
            event.reply("Du hast keine Berechtigung, das zu benutzen").setEphemeral(true).queue();
        }


    }
}
