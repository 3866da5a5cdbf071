/*
 * Posts a rules embed with a verify button when an administrator writes "!verify" in a guild
 * channel, and gives a fixed role to whoever clicks that button. The button ID "verify" links the
 * two handlers: onMessageReceived puts it on the message and onButtonInteraction checks for it. A
 * member who has not yet got the role receives a success banner and the role. A member who already
 * has it only gets an error banner. Both replies are ephemeral, so only the clicking member sees
 * them.
 */
package verify;

import java.awt.Color;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.buttons.Button;

public class Verify extends ListenerAdapter {

	/**
	 * Direct messages return at once, because the administrator check and the role lookups below
	 * need a guild and a member.
	 */
	@Override
	public void onMessageReceived(MessageReceivedEvent ereignis) { // Methode aufrufen, wenn eine Nachricht geschrieben
																	// wurde
		if (!ereignis.isFromGuild()) return;
		ereignis.getGuild().getRoleById("966268449955401760");
		// Wenn der Inhalt der Nachricht "!verify" ist und der Autor Administrator ist,
		// dann führe die Befehle im if-Block aus
		if (ereignis.getMessage().getContentStripped().equals("!verify")
				&& ereignis.getMember().getPermissions().contains(Permission.ADMINISTRATOR)) {
			// Nachricht in den Channel schicken wo "!verify" geschrieben wurde
			EmbedBuilder embed = new EmbedBuilder();
			embed.setTitle("Regelwerk");
			// RGB 149, 0, 255 is the same purple used for both reply banners, so all embeds from
			// this listener share one colour.
			embed.setColor(new Color(149, 0, 255));
			embed.setDescription(
					"x Jeder der auf diesem Discord ist muss diesem Regelwerk nachkommen.\n\n"
							+ "x Respektloses oder provokantes Verhalten gegenüber anderen Usern ist nicht gestattet.\n\n"
							+ "x Jegliche Art von Beleidigungen sind auf diesem Server verboten.\n\n"
							+ "x Den Aufforderungen von Teammitglieder ist Folge zu leisten, insofern diese Aufforderung nicht das eigene Recht beeinträchtigt, oder eine Art der Selbstverletzung beinhaltet.\n\n"
							+ "x Rassismus, Diskriminierung und Sexismus ist strengstens untersagt.\n\n"
							+ "x Spamming in Chats ist untersagt.\n\n"
							+ "x Das grundlose Pingen ist untersagt.\n\n"
							+ "x Drohungen jeglicher Art sind untersagt.\n\n"
							+ "x Das grundlose Stören in anderen Gesprächen ist untersagt.\n\n"
							+ "x Das Teilen von privaten Daten ist untersagt.\n\n"
							+ "x Das Profilbild darf keine sexistische, rassistische, diskriminierende oder beleidigende Inhalte aufweisen.\n\n"
							+ "x Die Owner und Administrator behalten sich das Recht vor, jederzeit das Regelwerk zu verändern.");
			// Any button with this ID is handled by onButtonInteraction, including buttons on
			// messages posted earlier, so renaming the ID here means changing the check there as
			// well.
			Button button = Button.primary("verify", "Verifiziere dich hier!").withEmoji(Emoji.fromFormatted("☑"));

			// setActionRow places the button under the embed, and queue sends the message
			// asynchronously without waiting for the result.
			ereignis.getChannel().sendMessageEmbeds(embed.build()).setActionRow(button).queue();

		}

	}

	/**
	 * Receives clicks on every button the bot sees; only the ID "verify" is acted on, and any
	 * other ID gets no reply from this listener.
	 */
	@Override
	public void onButtonInteraction(ButtonInteractionEvent e) {
		Guild g = e.getGuild();
		Role verifiedRole = g.getRoleById("966268449955401762");

		if (e.getButton().getId().equals("verify")) {
			// The role check decides the branch: a member without the role gets the success banner
			// plus the role, and a member with it gets only the error banner.
			if (!e.getMember().getRoles().contains(verifiedRole)) {
				EmbedBuilder eb1 = new EmbedBuilder();
				eb1.setImage(
						"https://cdn.discordapp.com/attachments/880722606750334996/1001793428625031200/Erfolgreich_Banner.png");
				eb1.setColor(new Color(149, 0, 255));

				// The reply is queued before the role request, and neither call waits for the
				// other, so the member may see the banner before the role is applied.
				e.replyEmbeds(eb1.build()).setEphemeral(true).queue();
				g.addRoleToMember(e.getMember(), verifiedRole).queue();

			} else {

				EmbedBuilder eb = new EmbedBuilder();
				eb.setImage(
						"https://cdn.discordapp.com/attachments/1000817899918864484/1001866828731129916/Fehler_Banner.png");
				eb.setColor(new Color(149, 0, 255));
				e.replyEmbeds(eb.build()).setEphemeral(true).queue();
			}

		}
	}
}
