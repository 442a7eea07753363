/*
 * One overlay image from the lock screen policy, holding positions, URL, scale type, crc and key.
 * Images order by topPosition, and compareTo throws ClassCastException for anything that is not an
 * OverlayImage.
 */
package unnamed;

import android.widget.ImageView;

public class OverlayImage implements Comparable {
    final LockScreenPolicy parent;

    public Integer topPosition;
    public Integer bottomPosition;
    public String url;
    public ImageView.ScaleType scaleType;
    public String crc;
    public String key;
    public String extra;

    public OverlayImage(LockScreenPolicy parent) {
        this.parent = parent;
    }

    @Override
    public int compareTo(Object object) {
        return compareByPosition((OverlayImage) object);
    }

    public int compareByPosition(OverlayImage object) {
        return topPosition.compareTo(object.topPosition);
    }
}
