/*
 * Schedules deletion, thirty seconds after arrival, of each message received in the one channel
 * whose id matches, whatever its author.
 */
package clear;

import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class Autoclear extends ListenerAdapter {
    public void onMessageReceived(MessageReceivedEvent e) {
        if(e.getChannel().getId().equals("966268450689396799")){
            e.getMessage().delete().queueAfter(30, TimeUnit.SECONDS);
        }
    }
}
