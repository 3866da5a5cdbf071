/*
 * Posts the role-selection messages. When a guild message starts with one of four commands and its
 * author has the Administrator permission, it sends embeds to that channel with one select menu
 * attached as the message's action row. Each menu comes from a private static helper that sets the
 * menu id and option values. The role listeners match on these: AgeRoles reads "age" and
 * GenderRoles reads "gender". The role mentions in the embed descriptions use the same role IDs
 * those listeners resolve, so a role change must be made in both places.
 */
package Belmero;

import java.awt.Color;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.selections.SelectMenu;

public class MainMenu extends ListenerAdapter
{
    @Override
    public void onMessageReceived(MessageReceivedEvent event)
    {
        // Direct messages are dropped first. The permission checks below call getMember(), which
        // has no guild member to return in a private channel.
        if (event.getChannelType().equals(ChannelType.PRIVATE))
            return;
        // startsWith on the stripped content means "!agemenu" followed by any text still matches.
        // The four ifs are independent rather than else-if, but no command is a prefix of another,
        // so at most one branch fires per message.
        if (event.getMessage().getContentStripped().startsWith("!agemenu") && event.getMember().hasPermission(Permission.ADMINISTRATOR))
        {
            EmbedBuilder bannerage = new EmbedBuilder();
            EmbedBuilder ebage = new EmbedBuilder();
            bannerage.setColor(4928648);
            bannerage.setImage("https://cdn.discordapp.com/attachments/930155917180289024/988905528967172207/shapebann424234324er.png");
            ebage.setTitle("Hier kannst du dein Alter auswählen.");
            // The <@&id> mentions list the same five role IDs that AgeRoles resolves, in the same
            // order as the menu options, each with the emoji its option uses.
            ebage.setDescription("**Hier gibt es folgende Rollen:**\n> \uD83D\uDD34 \u2502 <@&984895847940632576> \n> \uD83D\uDFE0 \u2502 <@&984895977167142952> \n> \uD83D\uDFE1 \u2502 <@&984896191311527996> \n> \uD83D\uDFE2 \u2502 <@&984896279949754390> \n> \uD83D\uDD35 \u2502 <@&984896542886490133> \n_ _ \n*Wenn du die Rolle, wieder entfernen möchtest, musst du 2 Mal dieselbe Rolle auswählen.*");
            ebage.setColor(4928648);
            ebage.setImage("https://cdn.discordapp.com/attachments/880725442481520660/905443533824077845/auto_faqw.png");
            ebage.setThumbnail("https://cdn.discordapp.com/attachments/930155917180289024/992509491901890650/shapepbaberbesser.png");

            // Both embeds go into one message, banner first, with the age menu as the only row
            // beneath them.
            event.getChannel().sendMessageEmbeds(bannerage.build(),ebage.build()).setActionRow(sendAgeRoles()).queue();
        }
        if (event.getMessage().getContentStripped().startsWith("!gendermenu") && event.getMember().hasPermission(Permission.ADMINISTRATOR))
        {
            EmbedBuilder ebgender = new EmbedBuilder();
            ebgender.setTitle("Hier kannst du dein Geschlecht auswählen.");
            // Each mention pairs with the gender role ID that GenderRoles maps for that option, in
            // option order.
            ebgender.setDescription("**Hier gibt es folgende Rollen:**\n" +
                    "> \u2642\ufe0f \u2502 <@&993223460287426621> \n" +
                    "> \u2640\ufe0f \u2502 <@&993223564922732584> \n" +
                    "> \u26a7 \u2502 <@&993223675065139401> \n_ _ \n" +
                    "*Wenn du die Rolle, wieder entfernen möchtest, musst du 2 Mal dieselbe Rolle auswählen.*");
            ebgender.setColor(new Color(149, 0, 255));
            ebgender.setThumbnail("https://cdn.discordapp.com/attachments/967045776603762760/993180101153927218/Young_and_Reckless_5.jpg");
            event.getChannel().sendMessageEmbeds(ebgender.build()).setActionRow(sendGenderRoles()).queue();
        }
        // The same admin-only check as the other branches, written with the permission test nested
        // instead of joined by &&.
        if (event.getMessage().getContentStripped().startsWith("!regionmenu"))
        {
            if (event.getMember().hasPermission(Permission.ADMINISTRATOR))
            {
                EmbedBuilder ebregion = new EmbedBuilder();
                ebregion.setTitle("Hier kannst du deine Region auswählen.");
                // Eighteen region role mentions, one for each option built by sendRegionRoles.
                ebregion.setDescription("**Hier gibt es folgende Rollen:**\n > <@&992504586764034168> \n > <@&992504681660174387> \n > <@&992504794851840100> \n > <@&992504900514762812> \n > <@&992504982731509850> \n > <@&992505101258334398> \n > <@&992505203473522828> \n > <@&992505276504735765> \n > <@&992505361305178172> \n > <@&992505450408972309> \n > <@&992505534831931542> \n > <@&992505637483315270> \n > <@&992505731905499246> \n > <@&992505819771965441> \n > <@&992505890966093945> \n > <@&992506034478391398> \n > <@&992506122814619730> \n > <@&992506197154480138> \n_ _ \n*Wenn du die Rolle, wieder entfernen möchtest, musst du 2 Mal dieselbe Rolle auswählen.*");
                ebregion.setColor(1900720);
                ebregion.setImage("https://cdn.discordapp.com/attachments/880725442481520660/905443533824077845/auto_faqw.png");
                ebregion.setThumbnail("https://cdn.discordapp.com/attachments/930155917180289024/992509491901890650/shapepbaberbesser.png");
                event.getChannel().sendMessageEmbeds(ebregion.build()).setActionRow(sendRegionRoles()).queue();
            }
        }
        if (event.getMessage().getContentStripped().startsWith("!serverinformations") && event.getMember().hasPermission(Permission.ADMINISTRATOR))
        {
            EmbedBuilder ebserverinfo = new EmbedBuilder();
            // The title embeds a custom emoji in <:name:id> form, which Discord renders only if
            // the bot can use that emoji.
            ebserverinfo.setTitle("<:Shape:989511733934710785>  |  __Shape__ Serverinformationen");
            ebserverinfo.setDescription("Test lol xd");
            // Sends the server-information menu with id "Infos" beneath this embed.
            event.getChannel().sendMessageEmbeds(ebserverinfo.build()).setActionRow(sendServerInformations()).queue();

        }
    }
    /**
     * Builds the age menu. setRequiredRange(1,1) makes Discord accept exactly one pick, so the
     * listener's getValues() holds a single value. Each addOption takes a label, value,
     * description and emoji, and only the value is sent back to the bot; for example, picking
     * "unter 18" delivers "under18".
     */
    private static SelectMenu sendAgeRoles() {
        SelectMenu.Builder builder = SelectMenu.create("age")
                .setPlaceholder("Du kannst maximal 1 Rolle auswählen.")
                .setRequiredRange(1,1)
                .addOption("unter 18","under18","Klicke um diese Option zu wählen!", Emoji.fromFormatted("\uD83D\uDD34"))
                .addOption("18 - 20","18-20","Klicke um diese Option zu wählen!",Emoji.fromFormatted("\uD83D\uDFE0"))
                .addOption("21 - 25","21-25","Klicke um diese Option zu wählen!",Emoji.fromFormatted("\uD83D\uDFE1"))
                .addOption("26 - 30","26-30","Klicke um diese Option zu wählen!",Emoji.fromFormatted("\uD83D\uDFE2"))
                .addOption("über 30","over30","Klicke um diese Option zu wählen!", Emoji.fromFormatted("\uD83D\uDD35"));


        return builder.build();
    }
    /**
     * Builds the gender menu. Its labels are German, but the values "male", "female" and "divers"
     * are the keys GenderRoles looks up, so a value can only be renamed together with that map.
     */
    private static SelectMenu sendGenderRoles() {
        SelectMenu.Builder builder = SelectMenu.create("gender")
                .setPlaceholder("Du kannst maximal 1 Rolle auswählen.")
                .setRequiredRange(1,1)
                .addOption("Männlich","male","Klicke um diese Option zu wählen!",Emoji.fromFormatted("\u2642"))
                .addOption("Weiblich","female","Klicke um diese Option zu wählen!", Emoji.fromFormatted("\u2640"))
                .addOption("Divers","divers","Klicke um diese Option zu wählen!", Emoji.fromFormatted("\u26a7"));

        return builder.build();
    }
    /**
     * Builds the region menu with id "region". Its eighteen options stay under Discord's limit of
     * 25 options per select menu. Each emoji is a custom guild emoji parsed from <:name:id> form
     * by Emoji.fromFormatted.
     */
    private static SelectMenu sendRegionRoles() {
        SelectMenu.Builder builder1 = SelectMenu.create("region")
                .setPlaceholder("Du kannst maximal 1 Rolle auswählen.")
                .setRequiredRange(1,1)
                .addOption("Schweiz","schweiz","Klicke um diese Option zu wählen!", Emoji.fromFormatted("<:switzerland:992484713061158943>"))
                .addOption("Österreich","osterreich","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:Giconaustria:992484711727374396>"))
                .addOption("Baden Württemberg","badenwürttemberg","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_BadenWr:992482063666130974>"))
                .addOption("Bayern","bayern","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:Deutschland_Lage_von_Bayern:992482080711770283>"))
                .addOption("Berlin","berlin","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_Berlins:992482060738494504>"))
                .addOption("Brandenburg","brandenburg","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Branden:992482065104785569>"))
                .addOption("Bremen","bremen","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Bremen:992482066421792778>"))
                .addOption("Hamburg","hamburg","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Hamburg:992482067843645531>"))
                .addOption("Hessen","hessen","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Hessen:992482069261340752>"))
                .addOption("Mecklenburg-Vorpommern","mecklenburgvorpommern","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Mecklen:992482070528020540>"))
                .addOption("Niedersachsen","niedersachsen","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Nieders:992482071635296397>"))
                .addOption("Nordrhein Westfalen","nordrheinwestfalen","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Nordrhe:992482073048793188>"))
                .addOption("Rheinland-Pfalz","rheinlandpfalz","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Rheinla:992482074323865770>"))
                .addOption("Saarland","saarland","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_des_Saarlan:992482062080692284>"))
                .addOption("Sachsen","sachsen","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Sachsen:992482075556986910>"))
                .addOption("Sachsen-Anhalt","sachsenanhalt","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Sachsen:992482076853031022>"))
                .addOption("Schleswig-Holstein","schleswigholstein","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Schlesw:992482078174224534>"))
                .addOption("Thüringen","thuringen","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:50pxDeutschland_Lage_von_Thringe:992482079466065990>"));


        return builder1.build();
    }
    /**
     * Builds the server-information menu with id "Infos" and five options. It also allows exactly
     * one pick, and each value is returned to the bot as the selection.
     */
    private static SelectMenu sendServerInformations() {
        SelectMenu.Builder builder2 = SelectMenu.create("Infos")
                .setPlaceholder("Wähle hier die Serverinformationen aus.")
                .setRequiredRange(1,1)
                .addOption("Leader","leader","Klicke um diese Option zu wählen!",Emoji.fromFormatted("<:shapepbaberbesser:991776845529894982>"))
                .addOption("Founder","founder","Klicke um diese Option zu wählen!", Emoji.fromFormatted("<:ShapeOwner:990687899508949002>"))
                .addOption("Discord-Member","member","Lasse dir die Discord-Member anzeigen!",Emoji.fromFormatted("<:discord:969304202910240818>"))
                .addOption("Moderatoren","mods","Lasse dir die Moderatoren anzeigen!",Emoji.fromFormatted("<:badgemoderator:875080768756527114>"))
                .addOption("Clanpage","clanpage","Lasse dir die Clanpage anzeigen!",Emoji.fromFormatted("<:GommeHDnet:977121345806667786>"));


        return builder2.build();
    }

    }
