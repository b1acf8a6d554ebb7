package gr.mivilin.pocketbizorderclasses.parsing;

/**
 * An extra tag of a details layout: a field (an SQL expression) selected with the products under
 * the given name, whose value fills the $name$ token of the templates.
 */
public class XMLExtrasTagObject {

    private final String name;
    private final CharSequence field;

    public XMLExtrasTagObject(String name, CharSequence field) {
        this.name = name;
        this.field = field;
    }

    public String getName() {
        return name;
    }

    /** The SQL expression, or null when the tag gives none. */
    public CharSequence getField() {
        return field;
    }
}
