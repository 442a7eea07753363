/*
 * Mutable record for one postal contact: a numeric code, twelve text fields for names, location
 * and contact numbers, an enabled flag and an integer mode. Both constructors start every text
 * field as "" instead of null. Setters store values as given, and getDistrict is the only getter,
 * with the other fields package-private.
 */
package unnamed;

public class PostalAddress {

    int code;
    String alias;
    String name;
    String phone;
    String address;
    String city;
    String country;
    String zip;
    String state;
    String district;
    String region;
    String fax;
    String mobile;
    /**
     * Neither constructor sets enabled or mode, so they start at false and 0.
     */
    boolean enabled;
    int mode;

    public PostalAddress(){
        this.code = 0;
        this.alias = "";
        this.name = "";
        this.phone = "";
        this.address = "";
        this.city = "";
        this.country = "";
        this.zip = "";
        this.fax = "";
        this.mobile = "";
        this.region = "";
        this.district = "";
        this.state = "";
    }

    /**
     * Chains to the no-argument constructor first, so new PostalAddress(7) has code 7 and every
     * text field set to "".
     */
    public PostalAddress(int code){
        this();
        this.code = code;
    }


    public void setName(String name){
        this.name = name;
    }
    public void setAddress(String address){
        this.address = address;
    }
    public void setCity(String city){
        this.city = city;
    }
    public void setCountry(String country){
        this.country = country;
    }
    public void setZip(String zip){
        this.zip = zip;
    }
    public void setState(String state){
        this.state = state;
    }
    public void setRegion(String region){
        this.region = region;
    }
    public void setDistrict(String district){
        this.district = district;
    }
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
    public void setMode(int mode){
        this.mode = mode;
    }

    public String getDistrict() {
        return this.district;
    }
}
