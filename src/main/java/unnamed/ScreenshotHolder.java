/*
 * Pairs one screenshot ImageView with the width ScreenshotPagerAdapter stores in ratio after the
 * image loads; the value stays 0 until then.
 */
package unnamed;

import android.widget.ImageView;

class ScreenshotHolder {
    private float ratio;
    private ImageView imageView;

    ScreenshotHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }


    public float getRatio() {
        return ratio;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
