/*
 * Builds coloured button backgrounds from a colour resource. On API 21+ it returns a ripple over a
 * rounded rectangle with 2 dp corners. Older versions get a state list that shows a brighter shade
 * of the colour while pressed, focused or activated. Resources and density come from the shared
 * container context.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;

import java.util.Arrays;

public class RippleDrawables {

    public static Drawable createButtonDrawable(int colorId) {
        Context context = ContainerContext.getInstance().getContext();

        int color = context.getResources().getColor(colorId);

        Drawable buttonDrawable = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int rippleColor = Color.parseColor("#30FFFFFF");
            // The same rounded shape serves as content and mask, so the translucent ripple stays
            // inside the rounded corners.
            buttonDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), createRoundedBackground(color), createRoundedBackground(color));
        } else {
            int pressedColor = scaleBrightness(color, 1.4f);
            buttonDrawable = createStateDrawable(color, pressedColor);
        }

        return buttonDrawable;
    }

    /**
     * Multiplies HSV value, clamped at 1.0; with scale 1.4, a value of 0.5 becomes 0.7 and 0.8 is
     * capped at 1.0. Hue and saturation are kept.
     */
    private static int scaleBrightness(int color, float brightnessScale) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= brightnessScale;
        hsv[2] = hsv[2] > 1.0f ? 1.0f : hsv[2];
        return Color.HSVToColor(hsv);
    }

    /**
     * State lists use the first matching entry, so the empty state set, which matches everything,
     * must be added last as the default.
     */
    private static StateListDrawable createStateDrawable(int color, int pressedColor) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateDrawable.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(pressedColor) );
        stateDrawable.addState(new int[] {android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        stateDrawable.addState(new int[] {}, new ColorDrawable(color));
        return stateDrawable;
    }

    private static Drawable createRoundedBackground(int color) {
        // Eight radii give an x and y radius for each of the four corners, all 2 dp.
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, RatingFormatter.dpToPx(ContainerContext.getInstance().getContext(), 2));

        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable backgroundDrawable = new ShapeDrawable(shape);
        backgroundDrawable.getPaint().setColor(color);

        return backgroundDrawable;
    }

}
