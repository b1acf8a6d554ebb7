package gr.mivilin.pocketbizorderclasses.catalogue;

import java.io.Serializable;

/**
 * A category offered by a category search criterion: the name shown and its outline, the
 * hierarchical code the search filters on (e.g. "01.03" is under "01").
 */
public class CategoryFilterHelperClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String displayValue;
    private final String outline;

    public CategoryFilterHelperClass(String displayValue, String outline) {
        this.displayValue = displayValue;
        this.outline = outline;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getOutline() {
        return outline;
    }
}
