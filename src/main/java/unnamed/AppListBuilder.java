/*
 * Turns a list descriptor into the ordered sections a list screen shows. buildItems switches on
 * the descriptor's list type, runs the matching catalog repository query, and wraps the rows in
 * card, header, category or review sections. Case 13 passes its three result lists to
 * addUpdateSections, which pairs a counted header with a card section for each non-empty list. A
 * final pass puts every section into grid mode when the descriptor enables selection. Each call
 * queries afresh and builds a new list; nothing is cached between calls.
 */
package unnamed;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;

import java.util.ArrayList;
import java.util.List;

public class AppListBuilder {

	private static final String TAG = AppListBuilder.class.getSimpleName();

	/**
	 * Supplies the list type and the per-type inputs read by buildItems: data sources, sort order,
	 * item id, category id, search query and the selection flag.
	 */
	private AppDataTypeDescriptor descriptor;

	/**
	 * Constructor for AppListBuilder.
	 *
	 * @param descriptor the descriptor that contains data relevant to
	 *                   building the content list
	 */
	public AppListBuilder(AppDataTypeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Generate the content list for this descriptor.
	 *
	 * @return a List of ListSection items
	 */
	public List<ListSection> buildItems() {
		// Starts empty and stays empty for any list type without a case below, such as 10 or 11,
		// and for a bundle the repository does not return.
		List<ListSection> itemsList = new ArrayList<>();

		List<CatalogItem> list;

		AppCatalogRepository repository = AppCatalogRepository.getInstance();
		switch (descriptor.getListType()) {
		case 0:{
			int[] sourcesOfData = descriptor.getDataSources();

			AppSortOrder sortOrder = descriptor.getSortOrder();
			// Only case 0 takes its sort order and data sources from the descriptor; a missing
			// order falls back to name ascending, while the other card cases fix both values.
			if (sortOrder == null) {
				sortOrder = AppSortOrder.NAME_ASC;
			}

      Logger3.info(TAG,
			 "Fetching data for App Apps with sort order " + sortOrder);

		    list = repository.getAppsByOrder(sortOrder, 0,
          sourcesOfData);

			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
      }
		case 1:{
      Logger3.info(TAG,
			 "Fetching data for Play Apps");

		    list = repository.getAppsByOrder(AppSortOrder.NAME_ASC, 0,
          1);
			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
      }
		case 2:{
      Logger3.info(TAG,
			 "Fetching data for Corporate Apps");

		    list = repository.getAppsByOrder(AppSortOrder.NAME_ASC, 0,
          0);

			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
      }
		case 3:{
      Logger3.info(TAG,
			 "Fetching data for Web Apps");

		    list = repository.getAppsByOrder(AppSortOrder.NAME_ASC, 0,
          2);

			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
      }
		case 4:{
      Logger3.info(TAG,
			 "Fetching data for Workplace Apps");

		    list = repository.getAppsByOrder(
            AppSortOrder.LAST_DISTRIBUTED_TIME, 0, 3);

			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
      }
    case 5:
      Logger3.info(TAG,
          "Fetching data for Apps in a bundle");

      // A null bundle adds nothing. Otherwise the same cursor section object becomes the single
      // item of the header section and is also added itself, so the header precedes the bundle's
      // apps.
      AppCursorSection appCursorSection = repository.getBundleDetail(descriptor.getItemId());
      if (appCursorSection != null) {
        BundleHeaderSection bundleHeaderSection = new BundleHeaderSection();

        List<AppCursorSection> headerList = new ArrayList<>();
        headerList.add(appCursorSection);
        bundleHeaderSection.setItems(headerList);

        itemsList.add(bundleHeaderSection);
        itemsList.add(appCursorSection);
      }
		break;
    case 6:
      Logger3.info(TAG,
          "Fetching data for Apps in a category");

      CategorySection bundleCursorSection = repository.getBundleInfo(descriptor.getCategoryId());
      itemsList.add(bundleCursorSection);
		break; 
		case 7: {
			Logger3.info(TAG,
					"Fetching data for New/Updated Apps");

		    list = repository.getAppsByOrder(
            AppSortOrder.LAST_DISTRIBUTED_TIME, 20, (int[]) null);

			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
        }
		case 8: {
			Logger3.info(TAG,
					"Fetching data for Popular Apps");

		    list = repository.getAppsByOrder(
            AppSortOrder.NUMBER_OF_DOWNLOADS, 20, (int[]) null);

			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
        }
		case 9: {
			Logger3.info(TAG,
					"Fetching data for Featured Apps");

			// Cases 9 and 12 use their own repository queries, with no sort order or data source
			// passed.
			list = repository.getAllApps();
			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
        }
		case 12: {
			Logger3.info(TAG,
					"Fetching data for All Bundles");

			list = repository.getCorporateApps();
			AppCardSection cardSection = new AppCardSection();
			cardSection.setApps(list);
			itemsList.add(cardSection);
			break;
        }
		case 13:
			Logger3.info(TAG,
					"Fetching data for My Apps");
			
			// Three separate name-ascending queries, one for each of the source values 8, 10 and
			// 11; addUpdateSections later drops whichever come back empty.
			list = repository.getAppsByOrder(
					AppSortOrder.NAME_ASC, 0,
					8);
			
			List<CatalogItem> updateApps = repository.getAppsByOrder(
					AppSortOrder.NAME_ASC, 0,
					10);
			
			List<CatalogItem> upToDateApps = repository.getAppsByOrder(
					AppSortOrder.NAME_ASC, 0,
					11);
			
			addUpdateSections(itemsList,list,updateApps,upToDateApps);
			break;
		case 14:
			Logger3.info(TAG,
					"Fetching All the categories");
			
			CategoryHeaderSection categoryCursor = new CategoryHeaderSection();
			categoryCursor.setItems(repository.getCategories());
			itemsList.add(categoryCursor);
			
			break;
		case 15:
			Logger3.info(TAG,
					"Fetching Search Result");
			
			list = repository.getAppsForSearch(descriptor.getSearchQuery());
			AppCardSection searchCardsection = new AppCardSection();
			
			searchCardsection.setApps(list);
			itemsList.add(searchCardsection);
			break;
		
			
		case 16:
			Logger3.info(TAG,
					"Fetching All Reviews");
			
			// The summary combines the rating and rating count from the app record with the review
			// count from the detail record, both read from one description fetched for the
			// descriptor's item id.
			AppDetailsSection detailsSection = repository.getAppDescription(descriptor.getItemId());
			AppDetailRecord detailRecord = detailsSection.getDetails();
			AppRecord appRecord2 = detailsSection.getApp();
			//summary
			List<RatingSummary> ratingSummaries  = new ArrayList<>();
			RatingSummary ratingSummary = new RatingSummary(appRecord2.getRating(),appRecord2.getRatingCount(),detailRecord.getReviewCount());
			ratingSummaries.add(ratingSummary);
			
			ReviewHeaderSection headerSection = new ReviewHeaderSection();
			headerSection.setItems(ratingSummaries);
			
			//list
			List<AppReview> reviewList = repository.getAppImages(descriptor.getItemId());
			ReviewSection reviewSection = new ReviewSection();
			reviewSection.setItems(reviewList);
			// The header goes in first, so the rating summary precedes the review list in the
			// result.
			itemsList.add(headerSection);
			itemsList.add(reviewSection);
			
			break;
		default:
			break;
		}

		// setGridMode(true) reaches every section only when selection is enabled; otherwise it is
		// never called and each section keeps whatever mode it already had.
		if (descriptor.isSelectionEnabled()) {
        for (ListSection item: itemsList) {
            item.setGridMode(descriptor.isSelectionEnabled());
        }
	    }

		return itemsList;
	}


	/**
	 * Add Update Sections.
	 * @param itemsList List of ListSections
	 * @param installedSection Apps that have updates.
	 * @param recentlyUpdatedSection Recently updated apps.
	 * @param uptoDateSection Up to date apps.
	 */
    private void addUpdateSections(List<ListSection> itemsList,
			List<CatalogItem> installedSection,
			List<CatalogItem> recentlyUpdatedSection,
			List<CatalogItem> uptoDateSection) {
			AppCardSection cardSection;
			SectionHeaderSection sectionHeader;
		
			// Each non-empty list adds a header carrying its size, then its card section, in the
			// order updates, recently updated, up to date. With sizes 2, 0 and 5 the result gains
			// four sections: header(2), cards, header(5), cards. None of the three lists may be
			// null, since size() is called on each.
			if (installedSection.size()>0) {
				cardSection = new AppCardSection();
				cardSection.setApps((installedSection));
	
				sectionHeader = new SectionHeaderSection();
				sectionHeader.addItem(new SectionHeader(StringIds.title_updates,
						installedSection.size()));
				cardSection.setApps((installedSection));
				itemsList.add(sectionHeader);
				itemsList.add(cardSection);
			}
	
			if (recentlyUpdatedSection.size()>0) {
				cardSection = new AppCardSection();
				cardSection.setApps((recentlyUpdatedSection));
	
				sectionHeader = new SectionHeaderSection();
				sectionHeader.addItem(new SectionHeader(
						StringIds.title_recently_updated,
						recentlyUpdatedSection.size()));
				cardSection.setApps((recentlyUpdatedSection));
				itemsList.add(sectionHeader);
				itemsList.add(cardSection);
			}
	
			if (uptoDateSection.size()>0) {
				cardSection = new AppCardSection();
				cardSection.setApps((uptoDateSection));
	
				sectionHeader = new SectionHeaderSection();
				sectionHeader.addItem(new SectionHeader(StringIds.title_up_to_date,
						uptoDateSection.size()));
				cardSection.setApps((uptoDateSection));
				itemsList.add(sectionHeader);
				itemsList.add(cardSection);
			}
	}



}
