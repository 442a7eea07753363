/*
 * Mutable holder for three strings, each null until its setter is called, exposed through plain
 * getters and setters.
 */
package unnamed;

public class StringTriple {
    private String first, second, third;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
