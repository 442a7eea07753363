/*
 * Maps each sort choice to an ORDER BY fragment made of a column, a direction and a trailing
 * space; only NAME_ASC sorts ascending, and it uses case-insensitive collation.
 */
package unnamed;

public enum AppSortOrder {
    NAME_ASC("appName COLLATE NOCASE  ASC "),
    NUMBER_OF_DOWNLOADS("downloadCount DESC "),
    LAST_DISTRIBUTED_TIME("publishTime DESC "),
    CORP_RATING("corpRating DESC "),
    FEATURED_APP_ORDER("featureOrder DESC "),
    FEATURED_BUNDLE_ORDER("bundleFeaturedOrder DESC ");


    private String orderClause;

    AppSortOrder(String orderClause) {
        this.orderClause = orderClause;
    }

    public String getOrderClause() {
        return orderClause;
    }
}
