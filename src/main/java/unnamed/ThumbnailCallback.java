/*
 * Receives the list index of a thumbnail the user tapped.
 */
package unnamed;

public interface ThumbnailCallback {
    void onThumbnailSelected(int position);
}
