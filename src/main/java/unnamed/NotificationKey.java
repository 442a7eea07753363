/*
 * Identifies a shown notification by an optional tag plus an id, with value equality so hash sets
 * can find an entry by a freshly built key.
 */
package unnamed;

class NotificationKey{

    public String tag;
    public int id;

    public NotificationKey(String tag, int id) {
        super();
        this.tag = tag;
        this.id = id;
    }

    public boolean equals(Object o){
        if(o == null || !(o instanceof NotificationKey)){
            return false;
        }

        NotificationKey other = (NotificationKey) o;

        if(this.id != other.id) {
            return false;
        }

        if(this.tag == null && other.tag == null) {
            return true;
        }else if(this.tag == null || other.tag == null)
            return false;

         return this.tag.equals(other.tag);
    }
    public int hashCode(){
        // A null tag concatenates as "null", so (null, 5) and ("null", 5) hash alike yet stay
        // unequal.
        return (this.tag + ":" +this.id).hashCode();
    }

}
