/*
 * Holds everything a detail screen needs for one app: its record and detail record, three lists, a
 * share link, and the description and what's-new text. The two texts are parsed from HTML once, in
 * the constructor, into Spanned values. DetailsCallback hands a finished instance to its listener.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.util.List;

public class AppDetailsSection extends ListSection{
	
	private static final String TAG = AppDetailsSection.class.getSimpleName();
	AppRecord app;
	AppDetailRecord details;
	List<AppAttribute> reviews;
	List<AppAttribute> similarApps;
	List<AppReview> categories;
	String shareUrl;
	Spanned description;
	Spanned whatsNew;

	
	
	
	public AppDetailsSection(AppRecord app,AppDetailRecord details,List<AppAttribute> reviews,List<AppAttribute> similarApps,List<AppReview> categories,String shareUrl){
		this.app = app;
		this.details = details;
		// With no detail record, description and whatsNew stay null. Each parse has its own try
		// block, so a failure logs with the app id, leaves only that field null, and the other
		// text is still parsed.
		if(details != null){
			try{
				description = Html.fromHtml(details.getDescription());
			}catch(Exception ex){
				Logger3.errorWithContext(TAG, ex,"In parsing desciption : ",app.getAppId());
			}
			try{
				whatsNew = Html.fromHtml(details.getWhatsNew());
			}catch(Exception ex){
				Logger3.errorWithContext(TAG, ex,"In parsing whatsNew : ",app.getAppId());
			}
		}
		this.reviews = reviews;
		this.similarApps = similarApps;
		this.categories = categories;
		this.shareUrl = shareUrl;
	}
	
	
	public AppRecord getApp() {
		return app;
	}
	public AppDetailRecord getDetails() {
		return details;
	}
	public List<AppAttribute> getReviews() {
		return reviews;
	}
	public List<AppAttribute> getSimilarApps() {
		return similarApps;
	}
	public List<AppReview> getCategories() {
		return categories;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public Spanned getDescription() {
		return description;
	}
	public Spanned getWhatsNew() {
		return whatsNew;
	}
	@Override
	protected int getListLayoutResId() {
		return 0;
	}
	@Override
	protected int getGridLayoutResId() {
		return 0;
	}
	@Override
	public BaseViewHolder createViewHolder(View view) {
		return null;
	}
	@Override
	public int getViewType() {
		return 0;
	}

}
