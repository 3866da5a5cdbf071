/*
 * Static helpers built on Math.random that give an integer in a range, a double in a range, or a
 * uniformly chosen element of a collection.
 */
package net.lanlelio.utilities.mathematical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Random {

    public static Integer pick(final Integer Start, final Integer End) {
        // Spreads [0,1) over End-Start+1 slots and truncates; for example, pick(1, 6) yields 1 to
        // 6.
        return (int) (Math.random() * ((End - Start) + 1) + Start);
    }

    public static Double pick(final Double Start, final Double End) {
        // Covers Start up to, but excluding, End.
        return Math.random() * (End - Start) + Start;
    }

    public static <T> T pickOf(final Collection<T> collection) {
        // Empty collections yield null; otherwise the elements are copied to a list so one can be
        // picked by index.
        if (collection.isEmpty()) return null;

        final List<T> tempList = new ArrayList<>();
        collection.forEach(element -> tempList.add(element));
        return tempList.get(Random.pick(0, tempList.size()-1));
    }
}
