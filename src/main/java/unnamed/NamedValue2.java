package unnamed;

class NamedValue2
{

    /**
     * The F5Response2 instance this value belongs to.
     */
    final F5Response2 source;


    /**
     * The name component
     */
    String name;


    /**
     * The value component
     */
    String value;


    /**
     * Initialize a new instance of NamedValue2 on behalf of the
     * given F5Response2 instance.
     *
     * @param source the owning F5Response2 instance
     */
    NamedValue2( final F5Response2 source )
    {
        this.source = source;
    }

}
