package de.elretor.turneyApplication;

import java.awt.Color;

import net.dv8tion.jda.api.interactions.components.buttons.Button;

/**
 * Colour and buttons of the tournament registration message; TournamentMain handles the button ids.
 */
public class TourneyValues {
    public static Color color = new Color(149, 0, 255);
    public static Button anmelden = Button.success("anmelden", "Anmelden");
    public static Button abmelden = Button.danger("abmelden", "Abmelden");
    public static Button infos = Button.secondary("infos", "Informationen");
}
