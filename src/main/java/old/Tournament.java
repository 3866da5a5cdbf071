package old;

import java.util.HashMap;

/**
 * The running tournament of each abc listener.
 */
public class Tournament {
    public static HashMap<abc, TourneyManager> tournaments = new HashMap<>();
}
