/*
 * Holds five string values read from the JSON keys "1" to "5". Both the project's and Gson's
 * SerializedName annotations map those keys, and the class renders the values as text.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;


public class RatingMap {

    @SerializedName(value = "1")
    @com.google.gson.annotations.SerializedName(value = "1")
    @ListSerializationWithoutParent
    String one;

    @SerializedName(value = "2")
    @com.google.gson.annotations.SerializedName(value = "2")
    @ListSerializationWithoutParent
    String two;

    @SerializedName(value = "3")
    @com.google.gson.annotations.SerializedName(value = "3")
    @ListSerializationWithoutParent
    String three;

    @SerializedName(value = "4")
    @com.google.gson.annotations.SerializedName(value = "4")
    @ListSerializationWithoutParent
    String four;

    @SerializedName(value = "5")
    @com.google.gson.annotations.SerializedName(value = "5")
    @ListSerializationWithoutParent
    String five;

    /**
     * Appends every value followed by a comma, so the result always ends with one. With one="10",
     * two="3", three=null, four="0" and five="7" it gives "10,3,null,0,7,".
     */
    public String createCommaSeparatedValue() {
        StringBuilder builder = new StringBuilder();
        builder.append(one).append(",");
        builder.append(two).append(",");
        builder.append(three).append(",");
        builder.append(four).append(",");
        builder.append(five).append(",");
        return builder.toString();

    }

    @Override
    public String toString() {
        // Unlike createCommaSeparatedValue, this adds no trailing comma and puts a space after the
        // second and later commas, so the same values give "10,3, null, 0, 7".
        return one + "," + two + ", " + three + ", " + four + ", " + five;
    }
}
