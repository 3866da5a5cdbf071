package old;

import java.util.HashMap;

/**
 * The running tournament of each TournamentMain listener.
 */
public class Tournament {
    public static HashMap<TournamentMain, TourneyManager> tournaments = new HashMap<>();
}
