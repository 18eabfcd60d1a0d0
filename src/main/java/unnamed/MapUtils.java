package unnamed;

import kotlin.collections.MapsKt;

/**
 * Kotlin's mapCapacity under the name the app's code calls: the initial capacity of a hash map
 * that holds n entries without growing.
 */
public final class MapUtils {
    public static int mapCapacity(int n) {
        return MapsKt.mapCapacity(n);
    }
}
