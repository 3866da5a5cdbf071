/*
 * Sends a welcome message with a generated banner: to a fixed text channel when a member joins,
 * and to the current channel when someone writes "!test". getWelcomeBanner downloads a background,
 * draws a centred "Willkommen" heading and the member's name, overlays the round avatar with a
 * white ring, and writes the result to a temporary PNG. Both handlers send the text with a rules
 * link button, attach the file if there is one, and delete it whether the send succeeds or fails.
 * If an I/O or font error occurs, the banner is null and only the text and button go out.
 */
package willkommen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.requests.restaction.MessageAction;

public class WillkommenV2 extends ListenerAdapter {

	@Override
	public void onMessageReceived(MessageReceivedEvent event) {
		Button link = Button.link("https://discord.com/channels/966268449955401760/966268450215456856",
				"Regelwerk");

		// getMember is null outside guilds, so this check keeps private messages out; unlike the
		// verify command, no permission is required here.
		if (event.getMember() != null && event.getMessage().getContentStripped().equals("!test")) {
			File banner = getWelcomeBanner(event.getMember());
			MessageAction welcome = event.getChannel()
					.sendMessage("Willkomen " + event.getMember().getAsMention() + " im "
							+ event.getGuild().getName() + "!\n" + "Wir sind nun "
							+ event.getGuild().getMemberCount() + " Member")
					.setActionRow(link);
			// Without a banner the text and the button go out alone; the temp file goes once sent.
			if (banner == null) welcome.queue();
			else welcome.addFile(banner).queue(sent -> banner.delete(), failed -> banner.delete());
		}

	}

	@Override
	public void onGuildMemberJoin(GuildMemberJoinEvent event) {
		Button link = Button.link("https://discord.com/channels/966268449955401760/966268450215456856",
				"Regelwerk");

		// The banner is built before the message so it can be attached; a null result leads to the
		// text-only branch below.
		File banner = getWelcomeBanner(event.getMember());
		MessageAction welcome = event.getGuild().getTextChannelById
				("992951822631321631")
				.sendMessage("Willkomen " + event.getMember().getAsMention() + " im "
						+ event.getGuild().getName() + "!\n" + "Wir sind nun "
						+ event.getGuild().getMemberCount() + " Member")
				.setActionRow(link);
		if (banner == null) welcome.queue();
		else welcome.addFile(banner).queue(sent -> banner.delete(), failed -> banner.delete());

	}

	/**
	 * Returns a new temporary PNG, or null after an IOException or FontFormatException; each path
	 * that ends in null has already printed the error.
	 */
	public File getWelcomeBanner(final Member member) {
		try {
			URL imageUrl = new URL("https://cdn.discordapp.com/attachments/1010678792127254528/1010691529834242108/g.png");

			BufferedImage image;
			// try-with-resources closes the download stream even if ImageIO.read throws.
			try (InputStream in = imageUrl.openStream()) {
				image = ImageIO.read(in);
			}

			// All text and the avatar are drawn straight onto the downloaded background, and this
			// same image is written to the file at the end.
			Graphics2D graphics2D = image.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			//Benutzername
			graphics2D.setColor(Color.WHITE);

			//Username einfügen
			Font customFont = Font.createFont(Font.TRUETYPE_FONT, new File("/home/container/SF Sports Night.ttf"))
					.deriveFont(120F);// Schirftart und Schriftgröße
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// Registering makes the font family available by name, which the 150-point heading
			// font further down depends on; if the name does not match, Java substitutes a default
			// font.
			ge.registerFont(customFont);

			new Font("SF Sports Night", Font.BOLD, 120);

			AffineTransform affinetransform = new AffineTransform();
			// The identity transform, with antialiasing and fractional metrics on, is used only to
			// measure string widths for centring.
			FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
			int textWidth = (int) (customFont.getStringBounds(member.getEffectiveName(), frc).getWidth());
			// Centres the name on x = 960: a name 600 pixels wide starts at 960 - 300 = 660.
			int posx = 960 - (textWidth / 2);

			graphics2D.setFont(customFont);
			// Baseline y = 890 puts the name below the heading, whose baseline is at 750.
			graphics2D.drawString(member.getEffectiveName(), posx, 890);

			//Willkommen text
			graphics2D.setColor(Color.WHITE);
			Font font2 = new Font("SF Sports Night", Font.BOLD, 150);
			graphics2D.setFont(font2);

			int textWidth2 = (int) (font2.getStringBounds("Willkommen", frc).getWidth());
			int posx2 = 960 - (textWidth2 / 2);

			graphics2D.drawString("Willkommen", posx2, 750);

			// The size query is appended directly to the avatar URL to request the image at 4096
			// pixels.
			URL imageUrl2 = new URL(member.getUser().getEffectiveAvatarUrl() + "?size=4096");

			BufferedImage temp;
			try (InputStream in2 = imageUrl2.openStream()) {
				temp = ImageIO.read(in2);
			}
			// here we are creating new BufferedImage
			BufferedImage image2 = new BufferedImage(
					temp.getWidth(),
					temp.getHeight(),
					BufferedImage.TYPE_INT_ARGB_PRE);

			// The avatar is redrawn into a separate premultiplied ARGB buffer, so pixels outside
			// the clip stay transparent.
			Graphics2D drawBuf1 = image2.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

			// Rectangle with round corners (Profilbild)
			drawBuf1.fillRect(20, 20, 10, 10);
			// Successive clip calls intersect, so the avatar is drawn only inside both the rounded
			// square and the ellipse; for a square avatar the ellipse is the tighter bound.
			drawBuf1.clip(new RoundRectangle2D.Double(0, 0, temp.getHeight(), temp.getHeight(), 150, 150));
			// Make circle with temp.getWidth() and temp.getHeight()
			drawBuf1.clip(new Ellipse2D.Double(0, 0, temp.getWidth(), temp.getHeight()));
			drawBuf1.drawImage(temp, 0, 0, null);

			drawBuf1.dispose();

			// Scaled to 430×430 at (745, 70), the avatar's centre lies at x = 745 + 215 = 960, the
			// same centre line as both texts.
			graphics2D.drawImage(image2.getScaledInstance(430, 430, Image.SCALE_SMOOTH), 745, 70, null);

			//AvatarBorder
			graphics2D.setPaint(Color.WHITE);
			graphics2D.setStroke(new BasicStroke(5F)); // Avatarausßenrand
			// The 5-pixel stroke uses the same bounds as the avatar, so the ring is centred on the
			// avatar's edge.
			graphics2D.draw(new Ellipse2D.Double(745, 70, 430, 430));

			// The caller deletes this file once the welcome is sent.
			File file = File.createTempFile("welcome", ".png");

			//Banner fertig
			ImageIO.write(image, "png", file);

			System.out.println(file);
			return file;
		}

		catch (IOException ioe) {
			// Only the message is printed; execution falls through to return null.
			System.out.println(ioe.getMessage());

		} catch (FontFormatException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, so callers fall back to sending the welcome
		// without an image.
		return null;

	}
}
