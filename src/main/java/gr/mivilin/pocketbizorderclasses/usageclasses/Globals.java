package gr.mivilin.pocketbizorderclasses.usageclasses;

import gr.mivilin.usageclasses.FormatFunctions;

import java.text.DecimalFormat;

/**
 * Process-wide settings and shared enums. The decimal counts are overwritten by the configuration
 * rows ROUND_VAL, ROUND_QTY, ROUND_PRICE and ROUND_DISC, and the formats are rebuilt from them by
 * the screens that show numbers. Until then both hold the defaults below.
 */
public class Globals {

    /** Decimals kept by RoundingFunctions.RoundQty. */
    public static int RoundQtyDecimals = 2;
    /** Decimals kept by RoundingFunctions.RoundValue. */
    public static int RoundValueDecimals = 2;
    /** Decimals kept by RoundingFunctions.RoundPrice. */
    public static int RoundPriceDecimals = 2;
    /** Decimals kept by RoundingFunctions.RoundDisc. */
    public static int RoundDiscDecimals = 2;

    public static DecimalFormat QtyDecimalFormat = FormatFunctions.GetDecimalFormat(RoundQtyDecimals);
    public static DecimalFormat ValueDecimalFormat = FormatFunctions.GetDecimalFormat(RoundValueDecimals);
    public static DecimalFormat PriceDecimalFormat = FormatFunctions.GetDecimalFormat(RoundPriceDecimals);
    public static DecimalFormat DiscDecimalFormat = FormatFunctions.GetDecimalFormat(RoundDiscDecimals);

    /** Kind of a database command built by the save processes. */
    public enum CommandType {
        InsertCommand,
        UpdateCommand,
        DeleteCommand
    }

    /** Kind of value given for a field of an entity. */
    public enum FieldType {
    }

    /** Which message to build for an invalid document number row. */
    public enum SENInvalidRowMessageType {
        /** The problem was only written to the log. */
        Logged,
        /** The stored number was corrected. */
        Fixed,
        /** The stored number could not be corrected. */
        NotFixed
    }

    /** What is wrong with a document number row. */
    public enum SENInvalidRowType {
        None,
        /** No numbering row exists for the series. */
        NotExist,
        /** The stored number is behind the documents already issued. */
        WrongNumber
    }

    /** Where a change of the document lines that must be shown again came from. */
    public enum UpdateUIOrigin {
        FromPopup
    }
}
