/*
 * Holds display strings for a price entry. Numeric price and discount are converted to text with
 * one decimal digit, and every field starts as an empty string.
 */
package unnamed;

public class PriceInfo {

    private String name = "";
    private String unit = "";
    private String currency = "";
    private String price = "";
    private String discount = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(double priceAmount) {
        this.price = formatDecimal(priceAmount);
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(double discountAmount) {
        // Negative discounts are shown as 0; for example, -2.5 gives "0". The price setter has no
        // such check.
        if (discountAmount >= 0) {
            this.discount = formatDecimal(discountAmount);
        } else {
            this.discount = "0";
        }
    }

    /**
     * Truncates rather than rounds: 12.39 becomes "12.39" and then "12.3", while 5.0 stays "5.0".
     * Strings without a dot, such as NaN, are returned whole.
     */
    private String formatDecimal(double num) {
        String str = String.valueOf(num);
        int index = str.indexOf('.');

        if (index != -1) {
            // Keep a single digit after the decimal point
            str = str.substring(0, index + 2);
        }

        return str;
    }

}
