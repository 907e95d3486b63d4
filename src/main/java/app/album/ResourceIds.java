/*
 * Exposes one attribute resource id in a public static int array.
 */
package app.album;

public final class ResourceIds {
    public static final int[] attrIds = new int[]{2130969449};
}
