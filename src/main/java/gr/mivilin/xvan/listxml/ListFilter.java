package gr.mivilin.xvan.listxml;

/**
 * The Class ListFilter holds the XML tag filter properties
 */
public class ListFilter {

	/** The caption. */
	private String caption;
	
	/** The replace token. */
	private String replaceToken;
	
	/** The field name. */
	private String fieldName;
	
	/** The include field name. */
	private int includeFieldName;
	
	/** The field type. */
	private int fieldType;
	
	/** The SQL. */
	private String SQL;
	
	/** The display value. */
	private String displayValue;
	
	/** The store value. */
	private String storeValue;
	
	/** The selection values. */
	private String[][] selectionValues;
	
	/** Replace with an alphabet character. */
	private int alphabetReplace;
	
	/** The keep value on field not found. */
	private int keepValue;
	
	/** Predefined Values */
	public static int NVARCHAR_FIELD_TYPE = 1;
	/**
	 * Codes for fieldType, from 1 to 4.
	 */
	public static int INT_FIELD_TYPE = 2;
	public static int FLOAT_FIELD_TYPE = 3;
	public static int SQL_FIELD_TYPE = 4;
	
	/**
	 * Replaces each letter of a word found in one of the tokens with that token in brackets.
	 * @param array the tokens
	 * @param word the word to be replaced
	 * @return the string
	 */
	public static String findAndReplaceValues(String array[], String word) {
		// No tokens given, the word stays as it is
		if (array==null) return word;
		
		String replacement = "";
		// Each character is replaced by the first token that contains it, so token order matters.
		// Example: tokens {"ab","cd"} and word "axd" give "[ab]x[cd]". An empty word gives "".
		for (int i = 0; i<word.length() ; i++) {
			boolean matchFound = false;
			for (int j = 0; j<array.length; j++) {
				// An empty token never matches, since no single-character string is contained in
				// it.
				if (array[j].contains(""+word.charAt(i))) {
					replacement += "["+array[j]+"]";
					matchFound = true;
					break;
				}
			}
			if (matchFound == false)
				replacement += word.charAt(i);
		}
		return replacement;
	}

	/**
	 * Gets the caption.
	 *
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Sets the caption.
	 *
	 * @param caption the new caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Gets the replace token.
	 *
	 * @return the replace token
	 */
	public String getReplaceToken() {
		return replaceToken;
	}

	/**
	 * Sets the replace token.
	 *
	 * @param replaceToken the new replace token
	 */
	public void setReplaceToken(String replaceToken) {
		this.replaceToken = replaceToken;
	}

	/**
	 * Gets the field name.
	 *
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Sets the field name.
	 *
	 * @param fieldName the new field name
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Gets the include field name.
	 *
	 * @return the include field name
	 */
	public boolean getIncludeFieldName() {
		// Only the stored value 1 counts as true; any other number is false.
		return includeFieldName==1;
	}

	/**
	 * Sets the include field name.
	 *
	 * @param includeFieldName the new include field name
	 */
	public void setIncludeFieldName(int includeFieldName) {
		this.includeFieldName = includeFieldName;
	}

	/**
	 * Gets the field type.
	 *
	 * @return the field type
	 */
	public int getFieldType() {
		return fieldType;
	}

	/**
	 * Sets the field type.
	 *
	 * @param fieldType the new field type
	 */
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Gets the sQL.
	 *
	 * @return the sQL
	 */
	public String getSQL() {
		return SQL;
	}

	/**
	 * Sets the sQL.
	 *
	 * @param sQL the new sQL
	 */
	public void setSQL(String sQL) {
		SQL = sQL;
	}

	/**
	 * Gets the display value.
	 *
	 * @return the display value
	 */
	public String getDisplayValue() {
		return displayValue;
	}

	/**
	 * Sets the display value.
	 *
	 * @param displayValue the new display value
	 */
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	/**
	 * Gets the store value.
	 *
	 * @return the store value
	 */
	public String getStoreValue() {
		return storeValue;
	}

	/**
	 * Sets the store value.
	 *
	 * @param storeValue the new store value
	 */
	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

	/**
	 * Gets the selection values.
	 *
	 * @return the selection values
	 */
	public String[][] getSelectionValues() {
		return selectionValues;
	}

	/**
	 * Sets the selection values.
	 *
	 * @param selectionValues the new selection values
	 */
	public void setSelectionValues(String[][] selectionValues) {
		this.selectionValues = selectionValues;
	}

	/**
	 * Gets a constant value for a single alphabet character 
	 * to be replaced with.
	 *
	 * @return the alphabetReplace
	 */
	public int getAlphabetReplace() {
		return alphabetReplace;
	}

	/**
	 * Sets a constant value for a single alphabet character 
	 * to be replaced with.
	 *
	 * @param alphabetReplace the alphabetReplace to set
	 */
	public void setAlphabetReplace(int alphabetReplace) {
		this.alphabetReplace = alphabetReplace;
	}

	/**
	 * If the specified field name can't be found in result set 
	 * then keepValue determines to use last value available (if any).
	 *
	 * @param keepValue the keepValue to set
	 */
	public void setKeepValue(int keepValue) {
		this.keepValue = keepValue;
	}

	/**
	 * If the specified field name can't be found in result set 
	 * then keepValue determines to use last value available (if any).
	 *
	 * @return the keepValue
	 */
	public int getKeepValue() {
		return keepValue;
	}
	

}
