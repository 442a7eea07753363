/*
 * Shows one custom attribute as a key line above a value line. It inflates its layout into itself
 * on construction and fills both text views from an AppAttribute.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAttributeView extends LinearLayout {
	
	private TextView keyView;
	
	private TextView valueView;

	public CustomAttributeView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Must run in the constructor before any setter, because keyView and valueView are only found
	 * after the layout has been inflated into this view.
	 */
	private void initView(Context context){
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(LayoutResources2.custom_custom_attribute_view, this);
		keyView = (TextView) findViewById(ViewIds3.attr_key);
		valueView = (TextView) findViewById(ViewIds3.attr_value);
	}
	
	public void setCustomAttribute(AppAttribute attribute){
		keyView.setText(attribute.getKey());
		valueView.setText(attribute.getValue());
	}
	
	public void clearValue(){
		RatingFormatter.enableLinks(valueView);
	}

}
