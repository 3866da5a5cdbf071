package DalvoNo;

import java.awt.Color;

/**
 * Colour of the ticket embeds.
 */
public class SupportValues {
    public static Color color = new Color(149, 0, 255);
}
