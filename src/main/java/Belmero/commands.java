/*
 * Posts a help panel for the bots when a message reads "befehö", and answers choices in its "menu"
 * select with a short-lived list of commands. On the trigger it edits the triggering message and
 * also sends a new message, each carrying the panel embed and the menu. On a choice it redraws the
 * menu message with the panel, then replies ephemerally and deletes that reply 10 seconds later.
 * The panel's title, description and thumbnail are written out in three places and must be kept
 * identical.
 */
package Belmero;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.interaction.component.SelectMenuInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.selections.SelectMenu;

public class commands extends ListenerAdapter {


    @Override
    public void onMessageReceived(MessageReceivedEvent event) {

        // getContentStripped drops markdown and Locale.ROOT lowercasing avoids locale-dependent
        // case rules, so "Befehö" or "**BEFEHÖ**" also match.
        if (event.getMessage().getContentStripped().toLowerCase(Locale.ROOT).equals("befehö")){
            EmbedBuilder embed1 = new EmbedBuilder();
            embed1.setColor(0x1D00B0);

            embed1.setTitle("\uD83D\uDD27 | **Bot Commands auf Shape**");
            embed1.setDescription("In diesem Kanal findest du alle wichtigen Dinge,\n" +
                    "die du wissen musst, um unsere Bots bedienen zu\n" +
                    "können!\n" +
                    "\u200e\n" +
                    "Klicke dazu einfach auf das Menü unter dieser\n" +
                    "Nachricht!\n");
            embed1.setThumbnail("https://images.example/commands-thumbnail.gif");

            // The first request edits the triggering message by its id and the second posts the
            // same embed with the menu as a new message; asTextChannel throws if the channel is
            // not a text channel.
            event.getChannel().asTextChannel().editMessageEmbedsById(event.getMessage().getId(), embed1.build()).setActionRow(menu()).queue();
            event.getChannel().sendMessageEmbeds(embed1.build()).setActionRow(menu()).queue();

        }


    }
    /**
     * The id "menu" and the values "musik" and "sonstige" are what onSelectMenuInteraction checks,
     * so a change here must be made there too.
     */
    private static SelectMenu menu(){
        return SelectMenu.create("menu")
                .setPlaceholder("Wähle hier die Serverinformationen aus.") // shows the placeholder indicating what this menu is for
                .addOption("Musik", "musik", "klicke hier, um diese commands anzeigen zu lassen !",
                        Emoji.fromFormatted("\uD83C\uDFB5"))// an emoji object (unicode)
                .addOption("Sonstige", "sonstige", "klicke hier, um diese commands anzeigen zu lassen !",
                        Emoji.fromFormatted("\uD83D\uDDD2"))
                .setRequiredRange(1, 1) // only one can be selected
                .build();
    }
    @Override
    public void onSelectMenuInteraction(SelectMenuInteractionEvent event) {
        if (event.getComponent().getId().equals("menu")) {
            // All four builders are created for every event, but each branch fills only two: the
            // ephemeral answer and the panel used to redraw the menu message.
            EmbedBuilder embed30 = new EmbedBuilder();
            EmbedBuilder embed20 = new EmbedBuilder();
            EmbedBuilder embed1 = new EmbedBuilder();
            EmbedBuilder embed2 = new EmbedBuilder();
            // The menu requires exactly one value, so index 0 exists; an unknown value matches no
            // case and gets no reply.
            switch (event.getValues().get(0)) {
                case "musik":

                    embed2.setTitle("**Musik Befehle**");
                    embed2.setColor(0x1D00B0);
                    embed2.setDescription("Hier findest du alle wichtigen Befehle, um unsere Musikbots\n bedienen zu können!\n" +
                            "**Befehle** \n/play" + "\u2003\u279c\u2003" + " Spielt einen Song ab \n/pause" + "\u2003\u279c\u2003" + " Pausiert den aktuellen Song \n/resume" + "\u2003\u279c\u2003" + " Setzt die Wiedergabe des aktuellen Songs" );
                    embed1.setColor(0x1D00B0);
                    embed1.setTitle("\uD83D\uDD27 | **Bot Commands auf Shape**");
                    embed1.setDescription("In diesem Kanal findest du alle wichtigen Dinge,\n" +
                            "die du wissen musst, um unsere Bots bedienen zu\n" +
                            "können!\n" +
                            "\u200e\n" +
                            "Klicke dazu einfach auf das Menü unter dieser\n" +
                            "Nachricht!\n");
                    embed1.setThumbnail("https://images.example/commands-thumbnail.gif");

                    // The menu message is re-edited with the same panel and a freshly built menu,
                    // replacing the action row with one that carries no selection.
                    event.getChannel().asTextChannel().editMessageEmbedsById(event.getMessage().getId(), embed1.build()).setActionRow(menu()).queue();
                    // complete() blocks until the ephemeral reply is sent; the returned hook then
                    // deletes the reply after 10 seconds.
                    event.replyEmbeds(embed2.build()).setEphemeral(true).complete().deleteOriginal().queueAfter(10, TimeUnit.SECONDS);
                    break;
                case "sonstige":
                    embed20.setTitle("Sonstiges");
                    embed20.setDescription("__*Coming Soon*__");
                    embed20.setColor(0x1D00B0);
                    embed30.setColor(0x1D00B0);


                    embed30.setTitle("\uD83D\uDD27 | **Bot Commands auf Shape**");
                    embed30.setDescription("In diesem Kanal findest du alle wichtigen Dinge,\n" +
                            "die du wissen musst, um unsere Bots bedienen zu\n" +
                            "können!\n" +
                            "\u200e\n" +
                            "Klicke dazu einfach auf das Menü unter dieser\n" +
                            "Nachricht!\n");

                    embed30.setThumbnail("https://images.example/commands-thumbnail.gif");
                    event.getChannel().asTextChannel().editMessageEmbedsById(event.getMessage().getId(), embed30.build()).setActionRow(menu()).queue();
                    // Same steps as the music branch: redraw the panel, then send an ephemeral
                    // note that is deleted 10 seconds after it is sent.
                    event.replyEmbeds(embed20.build()).setEphemeral(true).complete().deleteOriginal().queueAfter(10, TimeUnit.SECONDS);
                    break;
            }

        }
    }
}
