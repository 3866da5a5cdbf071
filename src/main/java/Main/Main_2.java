/*
 * Builds and logs in the Discord bot through JDA with the token from the environment, and attaches
 * every feature listener to one JDA instance, so all of them receive the same gateway events. The
 * builder settings decide what those listeners can see: member events, message text, voice states
 * and a full member list loaded at startup.
 */
package Main;

import Ban.ban;
import Belmero.AgeRoles;
import Belmero.GenderRoles;
import Belmero.MainMenu;
import Belmero.RegionRoles;
import Belmero.ServerInformationMain;
import DalvoNo.SupportSystemv2;
import Pings.Twitchping;
import Pings.UmfragePing;
import Pings.Ytping;
import TempChannel.TempChannelv3;
import View.View_2;
import clear.Autoclear;
import clear.clear_2;
import commmand.PlayCMD;
import de.elretor.turneyApplication.TournamentMain;
import old.Qualifications;
import raltatro.Botbefehle;
import verify.Verify;
import willkommen.Icons;
import willkommen.Leave;
import willkommen.Serveruser;
import willkommen.WillkommenV2;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.ChunkingFilter;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import net.dv8tion.jda.api.utils.cache.CacheFlag;

/**
 * Starts the bot for the guild below with the token from the environment variable DISCORD_TOKEN.
 */
public class Main_2 {
    public static String guild = "966268449955401760";

    /**
     * System.getenv yields null when DISCORD_TOKEN is unset, and that null is passed on to start
     * as the token unchanged.
     */
    public static void main(String[] args) throws LoginException {
        start(System.getenv("DISCORD_TOKEN"));
    }

    /**
     * Builds the JDA and registers every listener. SupportSystemv2 comes last, because its button
     * handler answers every click of a member without MODERATE_MEMBERS.
     */
    public static JDA start(String token) throws LoginException {
        // GUILD_MEMBERS together with MemberCachePolicy.ALL and ChunkingFilter.ALL makes JDA
        // request and keep every member of each guild. MESSAGE_CONTENT is what lets message
        // listeners read text such as !e, and the VOICE_STATE cache keeps members' voice channels
        // known. build() starts the login and returns before the connection is ready.
        return JDABuilder.createDefault(token)
                .enableIntents(GatewayIntent.GUILD_MEMBERS, GatewayIntent.MESSAGE_CONTENT)
                .enableCache(CacheFlag.VOICE_STATE)
                .setMemberCachePolicy(MemberCachePolicy.ALL)
                .setChunkingFilter(ChunkingFilter.ALL)
                .addEventListeners(new ban(), new AgeRoles(), new GenderRoles(), new MainMenu(), new RegionRoles(),
                        new ServerInformationMain(), new Embed(), new GuildListener(), new Twitchping(),
                        new UmfragePing(), new Ytping(), new TempChannelv3(), new View_2(), new Autoclear(),
                        new clear_2(), new PlayCMD(), new TournamentMain(), new Qualifications(), new Botbefehle(),
                        new Verify(), new Icons(), new Leave(), new Serveruser(), new WillkommenV2(),
                        new SupportSystemv2())
                .build();
    }
}
