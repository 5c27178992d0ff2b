/*
 * Orders lists of TrackInfo: first by each list's best track under PrimaryTrackComparator, then by
 * list size, and then by each list's best track under SecondaryTrackComparator.
 */
package ads4;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListMaxComparator implements Comparator {
    public static final ListMaxComparator INSTANCE = new ListMaxComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        List list = (List) obj;
        List list2 = (List) obj2;
        PrimaryTrackComparator primaryComparator = PrimaryTrackComparator.INSTANCE;
        // Collections.max throws NoSuchElementException on an empty list, so both lists must hold
        // at least one track. Later steps only decide when earlier ones tie; for example, two
        // lists with equal primary maxima of sizes 2 and 3 are ordered by size alone.
        return ComparisonChains.fromResult(primaryComparator.compare((TrackInfo) Collections.max(list, primaryComparator), (TrackInfo) Collections.max(list2, primaryComparator)))
                .compareInt(list.size(), list2.size())
                .compareWith((TrackInfo) Collections.max(list, SecondaryTrackComparator.INSTANCE), (TrackInfo) Collections.max(list2, SecondaryTrackComparator.INSTANCE), SecondaryTrackComparator.INSTANCE)
                .result();
    }
}
