package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ChipView shows a title and an icon in a single row.
 */
public class ChipView extends LinearLayout {

	private TextView titleView;

	private ImageView iconView;

	/**
	 * title and drawableId are resource ids. The views are inflated first so that the setters
	 * below have targets.
	 */
	public ChipView(Context context, int title, int drawableId,
			Drawable background) {
		super(context);
		initView(context);
		setTitle(title);
		setIcon(drawableId);
		// setBackground exists from API 16. Older releases fall back to setBackgroundDrawable, and
		// the return keeps both calls from running.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(background);
			return;
		}
		setBackgroundDrawable(background);

	}

	/**
	 * Must run before any setter, because titleView and iconView stay null until the layout is
	 * inflated into this view.
	 */
	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// setting padding to chip view.
		int padding = (int) getContext().getResources().getDimension(
				Dimens.chip_padding);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(context).inflate(
				LayoutResources2.custom_chip_view, this);
		titleView = (TextView) findViewById(ViewIds3.title);
		iconView = (ImageView) findViewById(ViewIds3.icon);

	}

	/**
	 * Set Title of Chip view.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Set Title of Chip view
	 * 
	 * @param title
	 */
	public void setTitle(int title) {
		titleView.setText(title);
	}

	/**
	 * Set icon of Chip view
	 * 
	 * @param icon
	 */
	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	/**
	 * Set icon of Chip view
	 * 
	 * @param drawable_id
	 */
	public void setIcon(int drawable_id) {
		Drawable icon = getResources().getDrawable(drawable_id);
		iconView.setImageDrawable(icon);
	}

	public TextView getTitleTextView() {
		return titleView;
	}
}
