/*
 * A BrandableProperty with an extra label, whose copy constructor takes the name, last-updated
 * time, text and URL from another property; the label is not copied and stays null.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.brandable.BrandableProperty;

public class CopiedBrandableProperty extends BrandableProperty {


    String label;

    public CopiedBrandableProperty() {

    }

    public CopiedBrandableProperty(BrandableProperty copied) {
        setName(copied.getName());
        setLastUpdatedTime(copied.getLastUpdatedTime());
        setText(copied.getText());
        setUrl(copied.getUrl());
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
