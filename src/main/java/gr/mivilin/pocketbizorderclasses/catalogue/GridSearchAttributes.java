package gr.mivilin.pocketbizorderclasses.catalogue;

import gr.mivilin.pocketbizorderclasses.widgets.floatingwindow.FloatingWindowObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The search criterion a grid column offers, from the filter attributes of its column tag:
 * the order of the criterion in the search bar (1 is the main one), the token of the query it
 * replaces, whether the token becomes "fieldName = value" (includeFieldName) or the bare value,
 * the field type (1 text, 2 int, 3 float, 4 category, 5 sql list), whether letters are searched
 * through the alphabet replacement rules, and for types 4 and 5 the sql that lists the values.
 * The value the user chose is the store value (what is searched for) with its display value.
 */
public class GridSearchAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int searchOrder;
    private final String token;
    private final boolean includeFieldName;
    private final String fieldName;
    private final int fieldType;
    private final int alphabetreplace;
    private String sql;
    /** 1 keeps the criterion's value when the catalogue is opened again. */
    private int keepValue;
    private String defaultValueSQL;
    /** Null while nothing is chosen. */
    private String storeValue;
    private String displayValue;
    private String searchCriteriaCachedValue;
    /** The values listed by sql, once loaded (GeneralGridXMLParsing.getSqlSelectionValues). */
    private SQLCategoryHelper sqlCategoryHelper;
    /** The category tree built from the values; rebuilt after deserialisation. */
    private transient FloatingWindowObject categoryHelper;

    public GridSearchAttributes(int searchOrder, String token, boolean includeFieldName, String fieldName,
                                int fieldType, int alphabetreplace) {
        this.searchOrder = searchOrder;
        this.token = token;
        this.includeFieldName = includeFieldName;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.alphabetreplace = alphabetreplace;
    }

    public int getSearchOrder() {
        return searchOrder;
    }

    /** The token of the query this criterion replaces, e.g. "$STINAME$". */
    public String getToken() {
        return token;
    }

    public boolean getIncludeFieldName() {
        return includeFieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public int getAlphabetreplace() {
        return alphabetreplace;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public int getKeepValue() {
        return keepValue;
    }

    public void setKeepValue(int keepValue) {
        this.keepValue = keepValue;
    }

    /** The sql whose first row (storevalue, displayvalue) gives the initial choice, or null. */
    public String getDefaultValueSQL() {
        return defaultValueSQL;
    }

    public void setDefaultValueSQL(String defaultValueSQL) {
        this.defaultValueSQL = defaultValueSQL;
    }

    public String getStoreValue() {
        return storeValue;
    }

    public void setStoreValue(String storeValue) {
        this.storeValue = storeValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /** The value the search uses: the store value. */
    public String getUserInputFieldValue() {
        return storeValue;
    }

    public void setSearchCriteriaCachedValue(String searchCriteriaCachedValue) {
        this.searchCriteriaCachedValue = searchCriteriaCachedValue;
    }

    public SQLCategoryHelper getSQLCategoryHelper() {
        return sqlCategoryHelper;
    }

    public void setSQLCategoryHelper(SQLCategoryHelper sqlCategoryHelper) {
        this.sqlCategoryHelper = sqlCategoryHelper;
        this.categoryHelper = null;
    }

    /**
     * The index of the store value among the listed values, or 0 when it is not listed.
     */
    public int getItemPosition() {
        if (sqlCategoryHelper == null || storeValue == null) {
            return 0;
        }
        String[][] values = sqlCategoryHelper.getSelectionValues();
        for (int i = 0; i < values.length; i++) {
            if (storeValue.equals(values[i][1])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The listed categories as a tree for the category window. Each node carries a
     * CategoryFilterHelperClass; a category hangs under the category whose outline is the longest
     * proper prefix of its own ("01.03" under "01"), the others under the root. The outline is
     * each node's key, so the window can open at the chosen category. The root carries no
     * category. Null while the values are not loaded.
     */
    public FloatingWindowObject getCategoryHelper() {
        if (categoryHelper == null && sqlCategoryHelper != null) {
            categoryHelper = buildCategoryTree(sqlCategoryHelper.getSelectionValues());
        }
        return categoryHelper;
    }

    private static FloatingWindowObject buildCategoryTree(String[][] values) {
        FloatingWindowObject root = new FloatingWindowObject(null, null);
        ArrayList<String[]> rows = new ArrayList<String[]>();
        for (String[] row : values) {
            if (row[1] != null) {
                rows.add(row);
            }
        }
        // Shorter outlines first, so a parent exists before its children.
        Collections.sort(rows, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[1].length() - b[1].length();
            }
        });
        ArrayList<FloatingWindowObject> nodes = new ArrayList<FloatingWindowObject>();
        ArrayList<String> outlines = new ArrayList<String>();
        for (String[] row : rows) {
            FloatingWindowObject parent = root;
            int parentLength = -1;
            for (int i = 0; i < outlines.size(); i++) {
                String outline = outlines.get(i);
                if (outline.length() < row[1].length() && row[1].startsWith(outline) && outline.length() > parentLength) {
                    parent = nodes.get(i);
                    parentLength = outline.length();
                }
            }
            FloatingWindowObject node = new FloatingWindowObject(row[0], new CategoryFilterHelperClass(row[0], row[1]), row[1]);
            parent.addChild(node);
            nodes.add(node);
            outlines.add(row[1]);
        }
        return root;
    }

    /**
     * Turns a search text into a glob pattern (SQLite GLOB) that matches it ignoring accents and
     * case as the alphabet rules define. Each rule is a group of letters that count as one, e.g.
     * "Ααά"; a character found in a rule becomes the bracket class of the whole rule ("[Ααά]").
     * Other letters become the class of their upper and lower case, and the glob characters *, ?
     * and [ are bracketed so they match themselves. Example with rules {"Ααά","Ββ"}: "άβ1" gives
     * "[Ααά][Ββ]1".
     */
    public static String findAndReplaceValues(String[] rules, String value) {
        if (value == null) {
            return null;
        }
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String rule = null;
            if (rules != null) {
                for (String candidate : rules) {
                    if (candidate != null && candidate.indexOf(c) >= 0) {
                        rule = candidate;
                        break;
                    }
                }
            }
            if (rule != null) {
                pattern.append('[').append(rule).append(']');
            } else if (Character.toUpperCase(c) != Character.toLowerCase(c)) {
                pattern.append('[').append(Character.toUpperCase(c)).append(Character.toLowerCase(c)).append(']');
            } else if (c == '*' || c == '?' || c == '[') {
                pattern.append('[').append(c).append(']');
            } else {
                pattern.append(c);
            }
        }
        return pattern.toString();
    }
}
