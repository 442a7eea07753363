package unnamed;

/**
 * A pair of elements, read from and written as a two-element sequence.
 */
public class PairSequence extends l {
    private m first;
    private v second;

    public PairSequence(m first, v second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Element 0 becomes first and element 1 becomes second. A cast throws if an element has
     * another type.
     */
    private PairSequence(t seq) {
        first = ((m) seq.a(0));
        second = ((v) seq.a(1));
    }

    /**
     * Returns the same object if already a PairSequence, null for null, otherwise converts through
     * t.a.
     */
    public static PairSequence getInstance(Object o) {
        return (o instanceof PairSequence) ? (PairSequence) o : o != null ? new PairSequence(t.a(o))
                : null;
    }

    public m getFirst() {
        return first;
    }

    @Override
    public s d() {
        // Writes first then second, the same order the sequence constructor reads them.
        e v = new e();
        v.a(this.first);
        v.a(this.second);

        return new bd(v);
    }
}
