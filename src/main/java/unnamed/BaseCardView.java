package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of a catalog card: a white panel with rounded corners and a slight elevation, which the
 * card's layout is inflated into. Stands in for the support library's card view, which no
 * registry here serves.
 */
public class BaseCardView extends FrameLayout {

    public BaseCardView(Context context) {
        super(context);
        initCard();
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCard();
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCard();
    }

    private void initCard() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(2 * density);
        setBackground(background);
        setElevation(2 * density);
    }
}
