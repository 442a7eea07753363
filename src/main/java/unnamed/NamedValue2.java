package unnamed;

class NamedValue2
{

    /**
     * The F5Response instance this value belongs to.
     */
    final F5Response source;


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
     * given F5Response instance.
     *
     * @param source the owning F5Response instance
     */
    NamedValue2( final F5Response source )
    {
        this.source = source;
    }

}
