/*
 * Stand-in for the suite's sync: on a real device the suite's sync leaves the local SQLite
 * database of the van-sales module. This class lays a made-up offline database instead, with
 * the tables and columns the module's SQL uses and a small seed.
 */
package gr.mivilin.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Lays the offline database and the suite preferences that point to it.
 * <p>
 * Seed: salesman 7 with vehicle 3 (plates IKA-4521); warehouses 1 central, 2 van, 3 expired;
 * customer 501 (LEE 401, ADR 301, CPM 1, tpm 1); products 1001-1003 priced in pstid 1 / curid 1;
 * SDT 101 sales, 102 returns, 103 cancels 101; XDT 11 loading, 12 unloading, 13 unloading
 * expired, 14 surplus, 15 deficit, 16 aggregated loading; one pending loading LD-0001 for
 * warehouse 2; printout 1; the menu.
 */
public class SyncStandIn {

    /** Database file name written to the "databaseName" preference. */
    public static final String DATABASE_NAME = "xvan.db";

    /** Working folder of the suite under external storage. */
    public static final String WORKING_FOLDER = "PocketBizEnterprise";

    /** Schema first, then the seed rows, in execution order. */
    static final String[] STATEMENTS = {
            "CREATE TABLE tblPDAMenu (PDAMenuID INTEGER, DescrLangNative TEXT, MenuLevel TEXT, "
                    + "MenuAction TEXT, protect INTEGER, slmid INTEGER)",
            "CREATE TABLE slm (slmid INTEGER, slmname TEXT, slmcode TEXT, slmtype INTEGER, "
                    + "defaultSDTID INTEGER)",
            "CREATE TABLE vehicles (slmid INTEGER, vehicleID INTEGER, plates TEXT, wrhid INTEGER, "
                    + "secondarywrhid INTEGER)",
            "CREATE TABLE WRH (wrhid INTEGER, wrhcode TEXT, wrhname TEXT)",
            "CREATE TABLE STI (stiid INTEGER, stiname TEXT, stinameShort TEXT, codcode TEXT, "
                    + "stiratiofrom REAL, stiratioto REAL, DiscGroupID INTEGER, stidiscount REAL, "
                    + "vatid INTEGER, weight REAL, uniida INTEGER, uniidb INTEGER, packagingqty REAL, "
                    + "efk REAL, udfchar1 TEXT, udfchar2 TEXT, udfchar3 TEXT, udfchar4 TEXT, udfchar5 TEXT, "
                    + "udffloat1 REAL, udfint1 INTEGER, udfmon1 REAL)",
            "CREATE TABLE STP (stiid INTEGER, pstid INTEGER, curid INTEGER, stpgrossprice REAL, "
                    + "stpretailprice REAL, stpitemdiscpcnt REAL, stppricelistdiscpcnt REAL)",
            "CREATE TABLE VAT (vatid INTEGER, vatratenormal REAL, vatratereduced REAL)",
            "CREATE TABLE uni (uniid INTEGER, uniname TEXT, unishortname TEXT)",
            "CREATE TABLE CUS (cusid INTEGER, cuscode TEXT, leeid INTEGER, slmid INTEGER, pstid INTEGER, "
                    + "cpmid INTEGER, cusdiscount REAL, DiscGroupID INTEGER, cusvatstatus INTEGER, "
                    + "cuspricebase INTEGER, adridmain INTEGER, adriddest INTEGER, cusiddebit INTEGER, "
                    + "cusblacklist INTEGER)",
            "CREATE TABLE LEE (leeid INTEGER, leename TEXT, leeafm TEXT, txocode TEXT, prfid INTEGER)",
            "CREATE TABLE ADR (adrid INTEGER, leeid INTEGER, tpmid INTEGER, adrstreet TEXT, adrnumber TEXT, "
                    + "adrdistrict TEXT, adrcity TEXT)",
            "CREATE TABLE CPM (cpmid INTEGER, cpmcode TEXT, cpmtitle TEXT, cpmdiscountpcnt REAL)",
            "CREATE TABLE tpm (tpmid INTEGER, tpmdescr TEXT)",
            "CREATE TABLE TXO (txocode TEXT, txoname TEXT)",
            "CREATE TABLE PRF (prfid INTEGER, prfdescr TEXT)",
            "CREATE TABLE SDT (sdtid INTEGER, sdtcode TEXT, sdtdescription TEXT, sdtprintdescr TEXT, "
                    + "sdtupdqty INTEGER, sdtupdvalue INTEGER, allowprint INTEGER, allowdelete INTEGER, "
                    + "printoutid INTEGER, copies INTEGER, allowset INTEGER, issuenextsdtid INTEGER, "
                    + "productsxml TEXT)",
            "CREATE TABLE STS (sdtid INTEGER, dosid INTEGER, vehicleid INTEGER)",
            "CREATE TABLE DOS (dosid INTEGER, doscode TEXT)",
            "CREATE TABLE SEN (senid INTEGER PRIMARY KEY, dosid INTEGER, number INTEGER, lastupdate TEXT, "
                    + "REPLID INTEGER)",
            "CREATE TABLE tblAkirotika (NormalID INTEGER, CancelID INTEGER)",
            "CREATE TABLE XDT (xdtid INTEGER, xdtcode TEXT, xdtdescription TEXT, wrhidfrom INTEGER, "
                    + "wrhidto INTEGER, xdtupdqty INTEGER, allowprint INTEGER, mobilestock INTEGER, "
                    + "printoutid INTEGER)",
            "CREATE TABLE XTS (xdtid INTEGER, dosid INTEGER, vehicleid INTEGER)",
            "CREATE TABLE tblPrintouts (PrintoutId INTEGER, PrintoutDescr TEXT, PrintoutHeader TEXT, "
                    + "PrintoutDetail TEXT, PrintoutFooter TEXT, PrintoutDetailLines INTEGER, "
                    + "PrintoutHeaderSQL TEXT, PrintoutDetailSQL TEXT, PrintoutHeaderAllways INTEGER, "
                    + "PrintoutFooterAllways INTEGER)",
            "CREATE TABLE tblSets (setid INTEGER, descr TEXT, uniid INTEGER, QuantityLimit1 REAL)",
            "CREATE TABLE tblsetsdetail (setdetailid INTEGER, setid INTEGER, stiid INTEGER, qty REAL, "
                    + "sellprice REAL, setdisc1 REAL, setdisc2 REAL, isGift INTEGER)",
            "CREATE TABLE tblDiscountGroupTypes (DiscountGroupTypeID INTEGER, JoinTable1 TEXT, "
                    + "JoinTable2 TEXT, JoinTable3 TEXT, JoinTable4 TEXT, JoinField1 TEXT, JoinField2 TEXT, "
                    + "JoinField3 TEXT, JoinField4 TEXT, Priority INTEGER)",
            "CREATE TABLE tblCodeUnits (CodeUnitID INTEGER, CUCode TEXT, CUName TEXT, CULanguage TEXT, "
                    + "CUType TEXT, CUInactive INTEGER)",
            "CREATE TABLE srPDARange (TableName TEXT, PrimeFrom INTEGER, PrimeTo INTEGER, "
                    + "SecondaryFrom INTEGER, SecondaryTo INTEGER, CurrentToGive INTEGER)",
            "CREATE TABLE tblLoading (LoadingID TEXT, LoadCode TEXT, LoadDescr TEXT, LoadDate TEXT, "
                    + "stiid INTEGER, wrhid INTEGER, LoadQty REAL, LoadQtyB REAL, LoadQtyExpired REAL, "
                    + "LoadLine INTEGER, LoadImported INTEGER, LoadGrossValue REAL, LoadPrice REAL)",
            "CREATE TABLE tblExvanLoaded (ExvanLoadID TEXT, LoadCode TEXT, LoadDate TEXT, slmid INTEGER, "
                    + "wrhid INTEGER, TotalQtya REAL, NoOfLines INTEGER, LoadType INTEGER, xidid INTEGER, "
                    + "UnloadDate TEXT, REPLID INTEGER)",
            "CREATE TABLE tblVehicleStock (VehicleStockID TEXT, LineNumber INTEGER, stiid INTEGER, "
                    + "wrhid INTEGER, slmid INTEGER, LoadQty REAL, SalesQty REAL, ReturnQty REAL, "
                    + "FreshQty REAL, ReservedQty REAL, ExpiredQty REAL, IsUnloaded INTEGER, "
                    + "IsDeleted INTEGER, LastUpdatedOn TEXT, LoadCode TEXT, uniid INTEGER, measure REAL, "
                    + "measureExpired REAL, REPLID INTEGER)",
            "CREATE TABLE tblWrhMaster (xidid INTEGER, docnumber INTEGER, slmid INTEGER, wrhidfrom INTEGER, "
                    + "wrhidto INTEGER, dosid INTEGER, xdtid INTEGER, dockatahorisidate TEXT, "
                    + "docekdosidate TEXT, isprinted INTEGER, relatedxidid INTEGER, reloadedxidids TEXT, "
                    + "xidtotalvalue REAL, xidtotalqtya REAL, xidtotalqtyb REAL, wrhtotalexpiredqtya REAL, "
                    + "docreason TEXT)",
            "CREATE TABLE tblWRHDetail (xddid INTEGER PRIMARY KEY, LineNumber INTEGER, xidid INTEGER, "
                    + "stiid INTEGER, wrhidfrom INTEGER, wrhidto INTEGER, stdqtya REAL, stdqtyb REAL, "
                    + "xddnetvalue REAL, xddnetunitprice REAL, wrhexpiredqty REAL, wrhfreshqty REAL, "
                    + "updqtya INTEGER, loadingqty REAL, vehicleQty REAL, difference REAL)",
            "CREATE TABLE tblInvMaster (invmasterid INTEGER, slmid INTEGER, cusid INTEGER, "
                    + "cusiddebit INTEGER, sdtid INTEGER, dosid INTEGER, docnumber INTEGER, wrhid INTEGER, "
                    + "curid INTEGER, cpmid INTEGER, tpmid INTEGER, adridlogistiriou INTEGER, "
                    + "adridproorismou INTEGER, dockatahorisidate TEXT, Docekdosidate TEXT, "
                    + "docrequestdate TEXT, doccomment TEXT, docreason TEXT, tdogrossvalue REAL, "
                    + "tdonetstock REAL, tdovatstock REAL, tdosumvalue REAL, tdoqtya REAL, tdoqtyb REAL, "
                    + "tdotraderdisc REAL, tdopaymentdisc REAL, tdotraderdiscpcnt REAL, "
                    + "tdopaymentdiscpcnt REAL, visitid TEXT, slmtaskid INTEGER, xidid INTEGER, "
                    + "previousinvmasterid INTEGER, docidakiromeno INTEGER, docidakirotiko INTEGER, "
                    + "isprinted INTEGER, REPLID INTEGER, Blockorder INTEGER, doccreatedondate TEXT, "
                    + "asdraft INTEGER, isSynced INTEGER)",
            "CREATE TABLE tblInvDetail (invdetailid INTEGER PRIMARY KEY, invmasterid INTEGER, "
                    + "LineNumber INTEGER, stiid INTEGER, pstid INTEGER, wrhid INTEGER, vatid INTEGER, "
                    + "setid INTEGER, ssdunitprice REAL, ssdnetunitprice REAL, stdqtya REAL, stdqtyb REAL, "
                    + "ssdnetvalue REAL, ssdvatpcnt REAL, ssdvatvalue REAL, ssditemdiscpcnt REAL, "
                    + "ssdpricelistdiscpcnt REAL, ssditemdisc REAL, ssdpaymentdisc REAL, "
                    + "ssdpricelistdisc REAL, ssdtraderdisc REAL, disc1pcnt REAL, disc2pcnt REAL, "
                    + "disc1 REAL, disc2 REAL, updqtya INTEGER, freshqty REAL, freshqtyb REAL, "
                    + "expiredqty REAL, expiredqtyb REAL, freeqty REAL, otherqty REAL, "
                    + "discountkind INTEGER, freshuniid INTEGER, otheruniid INTEGER, freeuniid INTEGER, "
                    + "udfchar1 TEXT, udfchar2 TEXT, udfchar3 TEXT, udffloat1 REAL, udffloat2 REAL, "
                    + "isDeleted INTEGER, REPLID INTEGER)",
            "CREATE TABLE tblUserData (UserDataID TEXT, Slmid INTEGER, DataCode TEXT, DataValue TEXT, "
                    + "REPLID INTEGER)",
            "CREATE TABLE tblPDALog (PDAlogid TEXT, slmid INTEGER, CreatedOn TEXT, Type TEXT, "
                    + "Comments TEXT)",
            "CREATE TABLE tblConfiguration (configcode TEXT, configvalue TEXT, extraconfigvalue TEXT, "
                    + "slmid TEXT, sdtid INTEGER)",

            // salesman, vehicle, warehouses
            "INSERT INTO slm (slmid, slmname, slmcode, slmtype, defaultSDTID) "
                    + "VALUES (7, 'Nikos Petrou', 'S07', 1, 101)",
            "INSERT INTO vehicles (slmid, vehicleID, plates, wrhid, secondarywrhid) VALUES (7, 3, 'IKA-4521', 2, NULL)",
            "INSERT INTO WRH (wrhid, wrhcode, wrhname) VALUES (1, 'W01', 'Central warehouse'), "
                    + "(2, 'V03', 'Van IKA-4521'), (3, 'EXP', 'Expired goods')",

            // units, VAT, products, prices
            "INSERT INTO uni (uniid, uniname, unishortname) VALUES (1, 'Piece', 'PC'), (2, 'Box', 'BOX')",
            "INSERT INTO VAT (vatid, vatratenormal, vatratereduced) VALUES (1, 24, 13), (2, 13, 6)",
            "INSERT INTO STI (stiid, stiname, stinameShort, codcode, stiratiofrom, stiratioto, DiscGroupID, "
                    + "stidiscount, vatid, weight, uniida, uniidb, packagingqty, efk) VALUES "
                    + "(1001, 'Milk 1L', 'Milk', 'P1001', 12, 1, NULL, 0, 2, 1.03, 1, 2, 1, 0), "
                    + "(1002, 'Yogurt', 'Yogurt', 'P1002', 8, 1, NULL, 0, 2, 0.2, 1, 2, 1, 0), "
                    + "(1003, 'Juice 1L', 'Juice', 'P1003', 12, 1, NULL, 0, 1, 1.05, 1, 2, 1, 0)",
            "INSERT INTO STP (stiid, pstid, curid, stpgrossprice, stpretailprice, stpitemdiscpcnt, "
                    + "stppricelistdiscpcnt) VALUES (1001, 1, 1, 0.95, 1.2, 0, 0), (1002, 1, 1, 0.6, 0.8, 0, 0), "
                    + "(1003, 1, 1, 1.1, 1.5, 0, 0)",

            // customer
            "INSERT INTO TXO (txocode, txoname) VALUES ('1104', 'Athens A')",
            "INSERT INTO PRF (prfid, prfdescr) VALUES (1, 'Cafe')",
            "INSERT INTO tpm (tpmid, tpmdescr) VALUES (1, 'Cash')",
            "INSERT INTO CPM (cpmid, cpmcode, cpmtitle, cpmdiscountpcnt) VALUES (1, 'CASH', 'Cash', 0), "
                    + "(2, 'CR30', 'Credit 30 days', 0)",
            "INSERT INTO LEE (leeid, leename, leeafm, txocode, prfid) VALUES (401, 'Kafe Ena', '099887766', '1104', 1)",
            "INSERT INTO ADR (adrid, leeid, tpmid, adrstreet, adrnumber, adrdistrict, adrcity) "
                    + "VALUES (301, 401, 1, 'Ermou', '12', 'Syntagma', 'Athens')",
            "INSERT INTO CUS (cusid, cuscode, leeid, slmid, pstid, cpmid, cusdiscount, DiscGroupID, cusvatstatus, "
                    + "cuspricebase, adridmain, adriddest, cusiddebit, cusblacklist) "
                    + "VALUES (501, 'C0501', 401, 7, 1, 1, 0, NULL, 1, 1, 301, 301, NULL, 0)",

            // sales document types and their series on vehicle 3
            "INSERT INTO SDT (sdtid, sdtcode, sdtdescription, sdtprintdescr, sdtupdqty, sdtupdvalue, allowprint, "
                    + "allowdelete, printoutid, copies, allowset, issuenextsdtid, productsxml) VALUES "
                    + "(101, 'TDA', 'Sales invoice', 'INVOICE - DELIVERY NOTE', -1, 1, 1, 1, 1, 1, 0, NULL, NULL), "
                    + "(102, 'PIS', 'Returns', 'CREDIT NOTE - RETURNS', 1, -1, 1, 1, 1, 1, 0, NULL, NULL), "
                    + "(103, 'AKY', 'Sales invoice cancellation', 'CANCELLATION', 1, -1, 1, 0, 1, 1, 0, NULL, NULL)",
            "INSERT INTO tblAkirotika (NormalID, CancelID) VALUES (101, 103)",
            "INSERT INTO DOS (dosid, doscode) VALUES (21, 'TDA-A'), (22, 'PIS-A'), (23, 'AKY-A'), (31, 'FOR-A'), "
                    + "(32, 'EKF-A'), (33, 'LHG-A'), (34, 'PLE-A'), (35, 'ELL-A'), (36, 'SYG-A')",
            "INSERT INTO STS (sdtid, dosid, vehicleid) VALUES (101, 21, 3), (102, 22, 3), (103, 23, 3)",

            // warehouse document types and their series on vehicle 3
            "INSERT INTO XDT (xdtid, xdtcode, xdtdescription, wrhidfrom, wrhidto, xdtupdqty, allowprint, mobilestock, "
                    + "printoutid) VALUES "
                    + "(11, 'FOR', 'Vehicle loading', 1, 2, 1, 1, 1, 1), "
                    + "(12, 'EKF', 'Vehicle unloading', 2, 1, -1, 1, 1, 1), "
                    + "(13, 'LHG', 'Expired goods unloading', 2, 3, -1, 1, 1, 1), "
                    + "(14, 'PLE', 'Inventory surplus', 1, 2, 1, 1, 1, 1), "
                    + "(15, 'ELL', 'Inventory deficit', 2, 1, -1, 1, 1, 1), "
                    + "(16, 'SYG', 'Aggregated loading', 1, 2, 1, 1, 1, 1)",
            "INSERT INTO XTS (xdtid, dosid, vehicleid) VALUES (11, 31, 3), (12, 32, 3), (13, 33, 3), (14, 34, 3), "
                    + "(15, 35, 3), (16, 36, 3)",

            // id ranges for new documents
            "INSERT INTO srPDARange (TableName, PrimeFrom, PrimeTo, SecondaryFrom, SecondaryTo, CurrentToGive) VALUES "
                    + "('tblInvMaster', 100001, 199999, 200001, 299999, 100001), "
                    + "('tblWRHMaster', 500001, 599999, 600001, 699999, 500001)",

            // today's pending loading for the van warehouse
            "INSERT INTO tblLoading (LoadingID, LoadCode, LoadDescr, LoadDate, stiid, wrhid, LoadQty, LoadQtyB, "
                    + "LoadQtyExpired, LoadLine, LoadImported, LoadGrossValue, LoadPrice) VALUES "
                    + "('6f1c2a8e-3b7d-4e21-9a55-0c4d8e7b1a01', 'LD-0001', 'Morning loading', "
                    + "strftime('%Y-%m-%d 00:00:00', 'now', 'localtime'), 1001, 2, 24, 2, 0, 1, 0, 22.8, 0.95), "
                    + "('6f1c2a8e-3b7d-4e21-9a55-0c4d8e7b1a02', 'LD-0001', 'Morning loading', "
                    + "strftime('%Y-%m-%d 00:00:00', 'now', 'localtime'), 1002, 2, 16, 2, 0, 2, 0, 9.6, 0.6)",

            // print layout: header and footer once, all lines on one page (1000)
            "INSERT INTO tblPrintouts (PrintoutId, PrintoutDescr, PrintoutHeader, PrintoutDetail, PrintoutFooter, "
                    + "PrintoutDetailLines, PrintoutHeaderSQL, PrintoutDetailSQL, PrintoutHeaderAllways, "
                    + "PrintoutFooterAllways) VALUES (1, 'Sales document', '"
                    + "$SDTDESCR                      $\r\n"
                    + "Series: $dos    $ No: $sen     $\r\n"
                    + "Date: $date      $ $time   $\r\n"
                    + "Customer: $cc       $ $leename$\r\n"
                    + "Address: $adrstreet                $ $adrcity$\r\n"
                    + "VAT no: $afm       $ Tax office: $doy         $\r\n"
                    + "Salesman: $slm                 $\r\n"
                    + "Code     Item        Qty      Net\r\n"
                    + "------------------------------------\r\n', '"
                    + "$cc     $ $stiname$ #q      # #NETV   #\r\n', '"
                    + "------------------------------------\r\n"
                    + "Quantity:           #TOTQTYA   #\r\n"
                    + "Net value:          #FINALTOT  #\r\n"
                    + "VAT:                #TOTALVAT  #\r\n"
                    + "Total:              #TOTWITHVAT#\r\n', "
                    + "1000, '', '', 0, 0)",

            // main menu; 13 is a group holding 13.1, 06 (cancel) is protected
            "INSERT INTO tblPDAMenu (PDAMenuID, DescrLangNative, MenuLevel, MenuAction, protect, slmid) VALUES "
                    + "(1, 'Start of day', '01', 'exvanstartday', 0, NULL), "
                    + "(2, 'Issued documents', '02', 'exvanview', 0, NULL), "
                    + "(3, 'Stock balance', '03', 'exvanisozygio', 0, NULL), "
                    + "(4, 'Previous balance', '04', 'exvanpreviousisozygio', 0, NULL), "
                    + "(5, 'Print documents', '05', 'exvanprintinvoices', 0, NULL), "
                    + "(6, 'Cancel document', '06', 'exvancancel', 1, NULL), "
                    + "(7, 'Loading pattern', '07', 'exvanpattern', 0, NULL), "
                    + "(8, 'Manual loading', '08', 'exvanmanualloading', 0, NULL), "
                    + "(9, 'Vehicle inventory', '09', 'exvaninventory', 0, NULL), "
                    + "(10, 'Change plates', '10', 'exvanchangeplates', 0, NULL), "
                    + "(11, 'Kilometres', '11', 'addkms', 0, NULL), "
                    + "(12, 'Collection deposit', '12', 'collectionDeposit', 0, NULL), "
                    + "(13, 'Warehouse documents', '13', NULL, 0, NULL), "
                    + "(14, 'Print warehouse documents', '13.1', 'ExVanPrintWRHInvoices', 0, NULL), "
                    + "(15, 'End of day', '14', 'exvanendday', 0, NULL), "
                    + "(16, 'Stock balance (PIN)', '15', 'exvanisozygio', 1, NULL)",

            // configuration for every salesman (slmid and sdtid NULL)
            "INSERT INTO tblConfiguration (configcode, configvalue, extraconfigvalue, slmid, sdtid) VALUES "
                    + "('pstid', '1', NULL, NULL, NULL), "
                    + "('curid', '1', NULL, NULL, NULL), "
                    + "('wrhid', '1', NULL, NULL, NULL), "
                    + "('ISSUEWRHINVOICES', '1', NULL, NULL, NULL), "
                    + "('LOADINGXDTID', '11', NULL, NULL, NULL), "
                    + "('UNLOADINGXDTID', '12', NULL, NULL, NULL), "
                    + "('UNLOADINGEXPIREDXDTID', '13', NULL, NULL, NULL), "
                    + "('EXPIREDWRH', '3', NULL, NULL, NULL), "
                    + "('SURPLUSXDT', '14', NULL, NULL, NULL), "
                    + "('DEFICITXDT', '15', NULL, NULL, NULL), "
                    + "('AGGREGATEDXDT', '16', NULL, NULL, NULL)",
    };

    /**
     * Sets the suite preferences, replaces the database file in the working folder with a new one
     * holding the schema and seed, and returns the file.
     */
    public static File lay(Context context) {
        context.getApplicationContext().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("databaseName", DATABASE_NAME)
                .putInt("offlineOnlineMode", 2)
                .putInt("connectionType", 0)
                .putString("url", "http://127.0.0.1:8099/")
                .commit();

        File folder = new File(Environment.getExternalStorageDirectory(), WORKING_FOLDER);
        folder.mkdirs();
        File file = new File(folder, DATABASE_NAME);
        SQLiteDatabase.deleteDatabase(file);

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            seed(db);
        } finally {
            db.close();
        }
        return file;
    }

    /**
     * Creates the tables and inserts the seed rows on an open database, in one transaction.
     */
    public static void seed(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (String statement : STATEMENTS) {
                db.execSQL(statement);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
