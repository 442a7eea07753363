package unnamed;

import java.util.List;

public interface ReviewStore {
    /**
     * Entries are saved and fetched per package name. screenshotType narrows the fetch.
     */
    public List<AppAttribute> getReviews(String packageName, String screenshotType);

    public boolean hasReviews();

    public boolean saveReviews(String packageName, List<AppAttribute> screenshotLinks);

}
