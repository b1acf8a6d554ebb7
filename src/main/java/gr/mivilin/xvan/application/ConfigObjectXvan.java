/*
 * Holds the settings of a vehicle-stock sales workflow in one mutable object. The settings are
 * integer and boolean flags, discount-level numbers, nullable document-type ids, SQL text, and XML
 * layout strings that pair an online and an offline query with column or row definitions. Fields
 * start from the values written here, or from Java's defaults, and setters replace them. Getters
 * hand back the stored value, with exceptions: getReloadingXDTID and getUnloadingExpiredXDTID fall
 * back to the loading and unloading ids while their own id is null.
 * getDefaultManualLoadingCatalogueXML asks DatabaseFunctions about the STI table and may rewrite
 * the stored catalogue layout before returning it.
 */
package gr.mivilin.xvan.application;

import gr.mivilin.pocketbizorderclasses.commonbaseclasses.BaseApp;
import gr.mivilin.pocketbizorderclasses.model.ConfigurationObject;
import gr.mivilin.xvan.database.DatabaseFunctions;

/**
 * Inherits from ConfigurationObject, so an instance also carries whatever settings that class
 * defines. No member here calls into the superclass.
 */
public class ConfigObjectXvan extends ConfigurationObject {

    /**
     * Declared without an initializer, so it starts false until setUseStpDiscounts is called.
     */
    private boolean usestpdiscounts;                       //0: Use CUS Discounts 1:Use DiscX from STP
    /**
     * Six discount levels are configured together, with defaults item 1, pricelist 2, customer 3,
     * payment 4, disc1 5 and disc2 6, so the defaults are all distinct. Their setters store any
     * int without a range or duplicate check, so keeping the levels distinct after changes is left
     * to the caller.
     */
    private int customerDiscountLevel = 3;			//Customer STP Discount Level
    private int paymentDiscountLevel = 4;			//Payment STP Discount Level
    private int itemDiscountLevel = 1;					//Item STP Discount Level
    private int pricelistDiscountLevel = 2;       //Pricelist STP Discount Level
    private int disc1DiscountLevel = 5;
    private int disc2DiscountLevel = 6;
    private int stiRange = 0;               //Accepted Threshold Range-->none by default

    /**
     * The default query returns a single row whose MediaID is 0, so code running it gets a result
     * even before a real media query has been stored through setXVanMediaSQL.
     */
    private String   xvanmediasql = "select 0 as MediaID";

    /**
     * Header-info SQL is kept in two variants, one for offline and one for online use. Both are
     * null until their setters run, and the getters return null in that state, so callers have to
     * handle a missing query.
     */
    private String   sqlOffGetXVanHeaderInfo = null;
    private String   sqlOnGetXVanHeaderInfo = null;

    /**
     * Starts false and is changed only through setSearchInBasicPST.
     */
    private boolean searchinbasicpst = false;

    private int       checkitemexistance = 0;    //Check on Fast Entry if item exists in Transaction before adding

    private String    loadingsSorting = "LoadCode";     //Sort Loadings by Loading Code

    private boolean   issueWRHInvoices = false;
    /**
     * These four document-type ids are Integer so that null can mean not configured. While
     * reloadingXDTID is null, getReloadingXDTID answers with loadingXDTID. While
     * unloadingExpiredXDTID is null, getUnloadingExpiredXDTID answers with unloadingXDTID.
     */
    private Integer    loadingXDTID = null;
    private Integer    unloadingXDTID = null;
    private Integer    reloadingXDTID = null;
    private Integer    unloadingExpiredXDTID = null;
    private int       cancellingparam = 0;
    private boolean   allowreload = false;
    private boolean   allowreturnwithoutloading = false;

    /**
     * expiredWRH and the four surplus and deficit ids have no initializer, so they start null,
     * while cancelWhenSync starts at 0. Their setters take an int, which is boxed on assignment,
     * so once set these fields cannot be returned to null through this class.
     */
    private Integer   expiredWRH;
    private Integer   cancelWhenSync = 0;
    private Integer   surplusXDTid;
    private Integer   deficitXDTid;
    private Integer   surplusExpiredXDTid;
    private Integer   deficitExpiredXDTid;

    /**
     * The offline and online detail-edit SQL, and the edit layout below, start null; their getters
     * return null until a value is set.
     */
    private String    sqlOffGetXVanDetailEditInfo = null;
    private String    sqlOnGetXVanDetailEditInfo = null;

    //Edit Document Definition
    private String xVanDetailsEditXML = null;

    /**
     * Plain default text, returned by getPrinterName until setPrinterName replaces it; nothing in
     * this class checks the name against anything.
     */
    private String printerName = "MyPrinter";
    /**
     * calcvatsum and printA4 start at 0 and store whatever int is passed, with no check that it is
     * 0 or 1.
     */
    private int calcvatsum = 0;
    private int printA4 = 0;
    /**
     * Starts at 1 and accepts any int, including 0 or negative numbers, through
     * setDaysForDelivery.
     */
    private int daysForDelivery = 1;
    private int	checkdocnumber = 0;  //Check and adjust Document sequential number
    /**
     * Detail-line layout with two rows. The first shows $codcode$ - $stiname$ beside $qty$; the
     * second shows the total discount and the net value, each followed by a literal euro sign. The
     * dollar-delimited names are tokens inside the text attributes, so their spelling has to stay
     * exact for whatever substitutes them.
     */
    private String  XVanDetailsXml = "<AndroidLayout> <rows> <row> <column text=\"$codcode$ - $stiname$\" /> <column text=\"$qty$\"/> </row> <row> <column text=\"$totaldiscount$€ discount    =$netvalue$€ sum\" /> </row> </rows> </AndroidLayout>";
    /**
     * Escaping the italic tags as &lt;i&gt; keeps them as text inside the attribute, so after XML
     * parsing the attribute value holds <i>…</i>.
     */
    private String  XVanHeaderXML = "<AndroidLayout>\t<details text=\"&lt;i&gt;Net:$netvalue$ Vat:$vatvalue$ Sum:$sumvalue$ TotalQty:$sumqty$ &lt;/i&gt;\" /> </AndroidLayout>";

    private int setDocnumOnPrint = 0;   //Set Document Sequential number if printed

    private int allowAddAll = 0;        //Set Active to Add All Btn in Menu Activity

    private int autoLoadFromSde = 0;    //Load Items from Sde to Xvan on new Document

    private String manualLoadingXML = "<AndroidLayout>\u00a0     <rows>\u00a0                                                                                           <row>\u00a0                                                                                   \u00a0\u00a0\u00a0\u00a0       <column text=\"$stiname$\" />\u00a0                \u00a0          <column text=\"$qtyToLoad$\"/>\u00a0                                      \u00a0          <column text=\"$qtyBToLoad$\"/>\u00a0                                             </row>\u00a0                                                                                     </rows>\u00a0                                                                                      <layout width=\"0\"/>\u00a0                                                        </AndroidLayout>                                                                           ";
    /**
     * Inventory list layout built the same way as manualLoadingXML, with the columns $stiname$,
     * $inventoryQty$ and $inventoryExpiredQty$ in its one row.
     */
    private String inventoryXML = "<AndroidLayout>\u00a0  <rows>\u00a0                                                                                    \u00a0\u00a0<row>\u00a0                                                                                   \u00a0\u00a0\u00a0\u00a0<column text=\"$stiname$\" />\u00a0                \u00a0\u00a0\u00a0\u00a0<column text=\"$inventoryQty$\"/>\u00a0                                      \u00a0\u00a0\u00a0\u00a0<column text=\"$inventoryExpiredQty$\"/>\u00a0                                      \u00a0\u00a0</row>\u00a0 </rows>\u00a0                                                                                   <layout width=\"0\"/>\u00a0                                                        </AndroidLayout>                                                                           ";

    /**
     * Starts at 1 and is changed through setCatalogueStyle.
     */
    private int catalogueStyle = 1;
    /**
     * Loading-detail layout: both queries return the lines of one loading code joined to STI,
     * ordered by LoadLine. The online query writes the code as an N-prefixed literal, the
     * national-character form SQL Server uses for Unicode text, while the offline query uses a
     * plain quoted literal. $LOADCODE$ sits inside single quotes, so a replacement value
     * containing a quote would end the literal early. wrhid, LoadLine and stiid travel with each
     * row as hidden columns.
     */
    private String loadingXML = "<AndroidLayout> <header height=\"60\" textsize=\"12\"/> <row height=\"50\" textsize=\"10\"/> <sql> <online query=\"select LoadQty, LoadLine, wrhid, STI.stiid, STI.stiname, STI.codcode from tblloading inner join STI on STI.stiid=tblLoading.stiid where LoadCode=N'$LOADCODE$' order by LoadLine\" /> <offline query=\"select LoadQty, LoadLine, wrhid, STI.stiid, STI.stiname, STI.codcode from tblloading inner join STI on STI.stiid=tblLoading.stiid where LoadCode='$LOADCODE$' order by LoadLine\" /></sql> <columns> <column position=\"1\" caption=\"Product Name\" datamember=\"stiname\" visible=\"1\" width=\"140\"/> <column position=\"2\" caption=\"Load Quantity\" datamember=\"LoadQty\" width=\"120\" visible=\"1\" alignment=\"R\" /> <column position=\"3\" caption=\"Product Code\" datamember=\"codcode\" width=\"120\" visible=\"1\" /> <column datamember=\"wrhid\" visible=\"0\" /> <column datamember=\"LoadLine\" visible=\"0\" /> <column datamember=\"stiid\" visible=\"0\" /> </columns> </AndroidLayout>";

    /**
     * Online and offline queries are written for different engines. convert(varchar, …, 105)
     * online and strftime('%d-%m-%Y') offline both give day-month-year text. Comparisons are
     * written as &lt;&gt; and &gt;= because the SQL lives inside an XML attribute, and a raw <
     * would break parsing. Each column's datamember has to match an alias the query returns.
     * Hidden columns (visible="0") carry values with the row without displaying them. Listing
     * covers documents whose type moves quantity (sdtupdqty not 0), issued on or after $LOADDATE$
     * for the given salesman and warehouse.
     */
    private String  EXVanViewInvoicesXML = "<AndroidLayout> <header height=\"60\" textsize=\"12\"/> <row height=\"50\" textsize=\"10\"/> <sql> <online query=\"select convert(varchar,tblInvMaster.Docekdosidate,105) as Docekdosidate,Lee.leename,CUS.cuscode,ADR.adrstreet,tblInvMaster.tdonetstock, tblInvMaster.cusid,CUS.cusiddebit,tblInvMaster.invmasterid,SDT.sdtupdqty,SDT.sdtdescription, tblInvMaster.sdtid, tblInvMaster.visitid, tblInvMaster.REPLID,tblInvMaster.isprinted,SDT.allowprint,tblInvMaster.docidakirotiko,tblInvMaster.docidakiromeno,tblInvMaster.dockatahorisidate, (SELECT allowprint FROM tblAkirotika INNER JOIN SDT SDT_1 ON tblAkirotika.CancelID=SDT_1.sdtid AND tblAkirotika.NormalID=SDT.sdtid) AS cancelallowprint , SDT.printoutid,SDT.copies , tblInvMaster.docnumber, SDT.allowdelete from tblInvMaster INNER JOIN SDT on SDT.sdtid=tblInvMaster.sdtid INNER JOIN CUS ON tblInvMaster.cusid=CUS.cusid INNER JOIN LEE ON CUS.leeid=LEE.leeid INNER JOIN ADR ON ADR.adrid=tblInvMaster.adridproorismou where SDT.sdtupdqty&lt;&gt;0 and tblInvMaster.Docekdosidate&gt;='$LOADDATE$' and tblInvMaster.slmid=$SLMID$ and tblInvMaster.wrhid=$WRHID$ \"/><offline query=\"select strftime('%d-%m-%Y',tblInvMaster.Docekdosidate) as Docekdosidate,Lee.leename,CUS.cuscode,ADR.adrstreet,tblInvMaster.tdonetstock, tblInvMaster." +
            "cusid,CUS.cusiddebit,tblInvMaster.invmasterid,SDT.sdtupdqty,SDT.sdtdescription, tblInvMaster.sdtid, tblInvMaster.visitid, tblInvMaster.cusid, tblInvMaster.REPLID,tblInvMaster.isprinted,SDT.allowprint,tblInvMaster.docidakirotiko,tblInvMaster.docidakiromeno,tblInvMaster.dockatahorisidate, (SELECT allowprint FROM tblAkirotika INNER JOIN SDT SDT_1 ON tblAkirotika.CancelID=SDT_1.sdtid AND tblAkirotika.NormalID=SDT.sdtid) AS cancelallowprint," +
            "SDT.printoutid,SDT.copies , tblInvMaster.docnumber, SDT.allowdelete from tblInvMaster INNER JOIN SDT on SDT.sdtid=tblInvMaster.sdtid INNER JOIN CUS ON tblInvMaster.cusid=CUS.cusid INNER JOIN LEE ON CUS.leeid=LEE.leeid INNER JOIN ADR ON ADR.adrid=tblInvMaster.adridproorismou where SDT.sdtupdqty&lt;&gt;0 and tblInvMaster.Docekdosidate&gt;='$LOADDATE$' and tblInvMaster.slmid=$SLMID$ and tblInvMaster.wrhid=$WRHID$ \" /></sql> <columns><column position=\"1\" caption=\"Invoice Creation Date\" datamember=\"Docekdosidate\" visible=\"1\" width=\"120\"/> <column position=\"2\" caption=\"Name\" datamember=\"leename\" width=\"120\" visible=\"1\" alignment=\"C\" /> <column position=\"3\" caption=\"Customer Code\" datamember=\"cuscode\" width=\"120\" visible=\"1\" alignment=\"C\"/> <column position=\"4\" caption=\"Address\" datamember=\"adrstreet\" width=\"120\" visible=\"1\" /><column position=\"5\" caption=\"Stock\" datamember=\"tdonetstock\" width=\"120\" visible=\"1\" alignment=\"C\" /> <column position=\"6\" caption=\"Document Ty" +
            "pe\" datamember=\"sdtdescription\" width=\"120\" visible=\"1\" alignment=\"L\" /><column datamember=\"cusid\" visible=\"0\" /><column datamember=\"cusiddebit\" visible=\"0\" /><column datamember=\"invmasterid\" visible=\"0\"/><column datamember=\"sdtupdqty\" visible=\"0\"/><column datamember=\"REPLID\" visible=\"0\"/><column datamember=\"isprinted\" visible=\"0\"/><column datamember=\"allowprint\" visible=\"0\"/><column datamember=\"docidakirotiko\" visible=\"0\"/><column datamember=\"docidakiromeno\" visible=\"0\"/><column datamember=\"dockatahorisidate\" visible=\"0\"/><column datamember=\"cancelallowprint\" visible=\"0\"/><column datamember=\"printoutid\" visible=\"0\"/><column datamember=\"copies\" visible=\"0\"/><column datamember=\"sdtid\" visible=\"0\"/><column datamember=\"visitid\" visible=\"0\"/><column datamember=\"invmasterid\" visible=\"0\"/><column datamember=\"docnumber\" visible=\"0\"/><column datamember=\"allowdelete\" visible=\"0\"/></columns> </AndroidLayout>";
    /**
     * Same layout as EXVanViewInvoicesXML narrowed to one customer: both queries add
     * CUS.cusid='$CUSID$'. The date and address columns are 140 wide here instead of 120. $SLMID$
     * and $WRHID$ appear without quotes, so they have to be replaced by numeric text, while
     * $CUSID$ and $LOADDATE$ sit inside quotes.
     */
    private String EXVanViewInvoicesXMLByCusId = "<AndroidLayout> <header height=\"60\" textsize=\"12\"/> <row height=\"50\" textsize=\"10\"/> <sql> <online query=\"select convert(varchar,tblInvMaster.Docekdosidate,105) as Docekdosidate,Lee.leename,CUS.cuscode,ADR.adrstreet,tblInvMaster.tdonetstock, tblInvMaster.cusid,CUS.cusiddebit,tblInvMaster.invmasterid,SDT.sdtupdqty,SDT.sdtdescription, tblInvMaster.sdtid, tblInvMaster.visitid, tblInvMaster.REPLID,tblInvMaster.isprinted,SDT.allowprint,tblInvMaster.docidakirotiko,tblInvMaster.docidakiromeno,tblInvMaster.dockatahorisidate, (SELECT allowprint FROM tblAkirotika INNER JOIN SDT SDT_1 ON tblAkirotika.CancelID=SDT_1.sdtid AND tblAkirotika.NormalID=SDT.sdtid) AS cancelallowprint , SDT.printoutid,SDT.copies , tblInvMaster.docnumber, SDT.allowdelete from tblInvMaster INNER JOIN SDT on SDT.sdtid=tblInvMaster.sdtid INNER JOIN CUS ON tblInvMaster.cusid=CUS.cusid INNER JOIN LEE ON CUS.leeid=LEE.leeid INNER JOIN ADR ON ADR.adrid=tblInvMaster.adridproorismou " +
            "where SDT.sdtupdqty&lt;&gt;0 and tblInvMaster.Docekdosidate&gt;='$LOADDATE$' and CUS.cusid='$CUSID$' and tblInvMaster.slmid=$SLMID$ and tblInvMaster.wrhid=$WRHID$ \" />" +
            " <offline query=\"select strftime('%d-%m-%Y',tblInvMaster.Docekdosidate) as Docekdosidate,Lee.leename,CUS.cuscode,ADR.adrstreet,tblInvMaster.tdonetstock, tblInvMaster.cusid,CUS.cusiddebit,tblInvMaster.invmasterid,SDT.sdtupdqty,SDT.sdtdescription, tblInvMaster.sdtid, tblInvMaster.visitid, tblInvMaster.cusid," +
            " tblInvMaster.REPLID,tblInvMaster.isprinted,SDT.allowprint,tblInvMaster.docidakirotiko,tblInvMaster.docidakiromeno,tblInvMaster.dockatahorisidate, (SELECT allowprint FROM tblAkirotika INNER JOIN SDT SDT_1 ON tblAkirotika.CancelID=SDT_1.sdtid AND tblAkirotika.NormalID=SDT.sdtid) AS cancelallowprint," +
            "SDT.printoutid,SDT.copies , tblInvMaster.docnumber, SDT.allowdelete from tblInvMaster INNER JOIN SDT on SDT.sdtid=tblInvMaster.sdtid INNER JOIN CUS ON tblInvMaster.cusid=CUS.cusid INNER JOIN LEE ON CUS.leeid=LEE.leeid INNER JOIN ADR ON ADR.adrid=tblInvMaster.adridproorismou " +
            "where SDT.sdtupdqty&lt;&gt;0 and tblInvMaster.Docekdosidate&gt;='$LOADDATE$' and CUS.cusid='$CUSID$' and tblInvMaster.slmid=$SLMID$ and tblInvMaster.wrhid=$WRHID$  \"  /></sql> <columns><column position=\"1\" caption=\"Invoice Creation Date\" datamember=\"Docekdosidate\" visible=\"1\" width=\"140\"/> <column position=\"2\" caption=\"Name\" datamember=\"leename\" width=\"120\" visible=\"1\" alignment=\"C\" /> <column position=\"3\" caption=\"Customer Code\" datamember=\"cuscode\" width=\"120\" visible=\"1\" alignment=\"C\"/> <column position=\"4\" caption=\"Address\" datamember=\"adrstreet\" width=\"140\" visible=\"1\" /><column position=\"5\" caption=\"Stock\" datamember=\"tdonetstock\" width=\"120\" visible=\"1\" alignment=\"C\" /> <column position=\"6\" caption=\"Document Type\" datamember=\"sdtdescription\" width=\"120\" visible=\"1\" alignment=\"L\" />" +
            "<column datamember=\"invmasterid\" visible=\"0\"/><column datamember=\"cusid\" visible=\"0\" /><column datamember=\"cusiddebit\" visible=\"0\" /><column datamember=\"sdtupdqty\" visible=\"0\"/><column datamember=\"REPLID\" visible=\"0\"/><column datamember=\"isprinted\" visible=\"0\"/><column datamember=\"allowprint\" visible=\"0\"/><column datamember=\"docidakirotiko\" visible=\"0\"/><column datamember=\"docidakiromeno\" visible=\"0\"/><column datamember=\"dockatahorisidate\" visible=\"0\"/><column datamember=\"cancelallowprint\" visible=\"0\"/><column datamember=\"printoutid\" visible=\"0\"/><column datamember=\"copies\" visible=\"0\"/><column datamember=\"sdtid\" visible=\"0\"/><column datamember=\"visitid\" visible=\"0\"/><column datamember=\"invmasterid\" visible=\"0\"/><column datamember=\"docnumber\" visible=\"0\"/><column datamember=\"allowdelete\" visible=\"0\"/></columns> </AndroidLayout>";


    /**
     * Sales catalogue layout. AvailableStock is LoadQty - SalesQty + FreshQty; for example, 20
     * loaded, 8 sold and 3 fresh gives 15. The inner join with tblVehicleStock and the >0 test
     * keep only items with positive stock in warehouse $VEHICLEWRHID$ that are neither unloaded
     * nor deleted, priced from STP for $PSTID$ and $CURID$. A raw > is legal inside an XML
     * attribute, unlike <, so it stays unescaped. qtyA and qtyB come back as one-space strings and
     * are the editable columns. In fast entry, the online query concatenates with + and the
     * offline one with ||.
     */
    private String  EXvanSalesXML = "<AndroidLayout> <header height=\"60\" textsize=\"12\"/> " +
            "<row height=\"60\" textsize=\"10\"/> <sql> " +
            "<online query=\"select STI.stiid, STI.stiname as stiname, STI.codcode," +
            "STP.stpgrossprice, ' ' as qtyA," +
            " ' ' as qtyB, STI.stiratiofrom, STI.stiratioto," +
            " (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty)" +
            " as AvailableStock FROM STI inner join STP ON STI.stiid=STP.stiid AND STP.pstid=$PSTID$ AND STP.curid=$CURID$ inner join SDT on SDT.sdtid=$SDTID$" +
            " inner join " +
            "tblVehicleStock on tblVehicleStock.stiid=sti.stiid and (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND tblVehicleStock.wrhid=$VEHICLEWRHID$" +
            " AND (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty)>0 " +
            "and tblVehicleStock.IsUnloaded=0 WHERE $STINAME$ AND $CODCODE$ \" /> <offline query=\"SELECT STI.stiid, STI.stiname as stiname, STI.codcode,STP.stpgrossprice, ' ' as qtyA, ' ' as qtyB, STI.stiratiofrom, STI.stiratioto  ,(tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty) as AvailableStock  FROM STI inner JOIN STP ON STI.stiid=STP.stiid AND STP.pstid=$PSTID$ AND STP.curid=$CURID$ " +
            "inner join SDT on SDT.sdtid=$SDTID$ inner join tblVehicleStock on tblVehicleStock.stiid=sti.stiid and (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND tblVehicleStock.wrhid=$VEHICLEWRHID$ AND (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty)>0 and tblVehicleStock.IsUnloaded=0 WHERE $STINAME$ AND $CODCODE$\" /></sql> " +
            "<columns> <column position=\"1\" caption=\"Product Name\" datamember=\"stiname\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" replacetoken=\"$STINAME$\" fieldname=\"STI.stiname\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" width=\"140\" alphabetreplace=\"1\"/> <column position=\"2\" caption=\"Code\" datamember=\"codcode\" width=\"90\" visible=\"1\" useinsearch=\"1\" searchorder=\"2\" replacetoken=\"$CODCODE$\" fieldname=\"STI.codcode\" includefieldname=\"1\" alignment=\"R\" fieldtype=\"NVARCHAR\" editable=\"0\" /> <column position=\"3\" caption=\"Quantity\" datamember=\"qtyA\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"1\" />" +
            " <column position=\"4\" caption=\"Price\" datamember=\"stpgrossprice\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"0\" /> " +

            "<column datamember=\"stiid\" visible=\"0\" /> " +
            "<column datamember=\"stiratiofrom\" visible=\"0\" /> <column datamember=\"stiratioto\" visible=\"0\" /> " +
            "<column caption=\"Quantity B\" position=\"5\" datamember=\"qtyB\" width=\"90\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> " +
            "<column caption=\"Available Stock\" position=\"6\" datamember=\"AvailableStock\" width=\"130\" visible=\"1\" useinsearch=\"0\" editable=\"0\" /></columns>" +
             "<fastentry><sql><online query=\"SELECT STI.stiratiofrom, STI.stiratioto, STI.stiid, STI.stiname , STI.codcode, 'To proion '+sti.stiname+' brethike' AS description FROM STI WHERE codcode = '$CODCODE$'\"/>" +
              "<offline query=\"SELECT STI.stiratiofrom, STI.stiratioto, STI.stiid, STI.stiname , STI.codcode, 'To proion '||sti.stiname||' brethike' AS description FROM STI WHERE codcode == '$CODCODE$'\"/></sql>" +
              "<title text=\"Enter Product\"/><rows><row text=\"Enter code\" datamember=\"searchby\" type=\"int\"/><row text=\"Enter quantity\" datamember=\"qtyA\" type=\"int\"/><row text=\"\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1 \u0392:\" datamember=\"qtyB\" type=\"int\"/>" +
              "</rows></fastentry>" +"</AndroidLayout>";

    /**
     * Returns catalogue layout. Unlike the sales layout, it left-joins tblVehicleStock, so items
     * without vehicle stock still appear. Offline, a missing stock row yields an AvailableStock of
     * 0 through the CASE; online, the plain expression is returned. FreshQtyA and ExpiredQtyA are
     * the editable visible quantities, and qtyA is shown read-only. qtyB, AvailableStock,
     * FreshQtyB and ExpiredQtyB are carried hidden. As in the sales layout, $STINAME$ and
     * $CODCODE$ in the WHERE clause are the search tokens of the name and code columns.
     */
    private String  EXvanReturnsXML = "<AndroidLayout> <header height=\"60\" textsize=\"12\"/> <row height=\"60\" textsize=\"10\"/> <sql> <online query=\"select STI.stiid, STI.stiname as stiname, STI.codcode,STP.stpgrossprice, ' ' as qtyA, ' ' as qtyB, STI.stiratiofrom, STI.stiratioto, (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty) as AvailableStock , ' ' as FreshQtyA, ' ' as FreshQtyB, ' ' as ExpiredQtyA, ' ' as ExpiredQtyB FROM STI INNER JOIN STP ON STI.stiid=STP.stiid AND STP.pstid=$PSTID$ AND STP.curid=$CURID$ inner join SDT on SDT.sdtid=$SDTID$ left outer join tblVehicleStock on tblVehicleStock.stiid=sti.stiid and (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND tblVehicleStock.wrhid=$VEHICLEWRHID$ and tblVehicleStock.IsUnloaded=0 WHERE $STINAME$ AND $CODCODE$ \" /> <offline query=\"SELECT STI.stiid, STI.stiname as stiname, STI.codcode,STP.stpgrossprice, ' ' as qtyA, ' ' as qtyB, STI.stiratiofrom, STI.stiratioto  , CASE WHEN (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty) IS NULL THEN 0 ELSE (tblVehicleStock.LoadQty-tblVehicleStock.SalesQty+tblVehicleStock.FreshQty) END as AvailableStock , ' ' as FreshQtyA, ' ' as FreshQtyB, ' ' as ExpiredQtyA, ' ' as ExpiredQtyB  FROM STI INNER JOIN STP ON STI.stiid=STP.stiid AND STP.pstid=$PSTID$ AND STP.curid=$CURID$ inner join SDT on SDT.sdtid=$SDTID$ left outer join tblVehicleStock on tblVehicleStock.stiid=sti.stiid and (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND tblVehicleStock.wrhid=$VEHICLEWRHID$ and tblVehicleStock.IsUnloaded=0 WHERE $STINAME$ AND $CODCODE$ \" /></sql> <columns> <column position=\"1\" caption=\"Product Name\" datamember=\"stiname\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" replacetoken=\"$STINAME$\" fieldname=\"STI.stiname\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" width=\"140\" alphabetreplace=\"1\"/> <column position=\"2\" caption=\"Code\" datamember=\"codcode\" width=\"90\" visible=\"1\" useinsearch=\"1\" searchorder=\"2\" replacetoken=\"$CODCODE$\" fieldname=\"STI.codcode\" includefieldname=\"1\" alignment=\"R\" fieldtype=\"NVARCHAR\" editable=\"0\" /> <column position=\"3\" caption=\"Fresh Quantity\" datamember=\"FreshQtyA\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> <column position=\"4\" caption=\"Expir. Quantity\" datamember=\"ExpiredQtyA\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> <column position=\"5\" caption=\"Quantity\" datamember=\"qtyA\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"0\" /> <column position=\"6\" caption=\"Price\" datamember=\"stpgrossprice\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"0\" /> " +
            "<column datamember=\"stiid\" visible=\"0\" /> <column datamember=\"stiratiofrom\" visible=\"0\" /> <column datamember=\"stiratioto\" visible=\"0\" /> <column caption=\"Quantity B\" datamember=\"qtyB\" width=\"90\" visible=\"0\" useinsearch=\"0\" editable=\"1\" /> <column datamember=\"AvailableStock\" visible=\"0\" /><column datamember=\"FreshQtyB\" visible=\"0\" /><column datamember=\"ExpiredQtyB\" visible=\"0\" /></columns> </AndroidLayout>";

    /**
     * Each B quantity is its A quantity times stiratioto / stiratiofrom. For example, LoadQty 12
     * with stiratiofrom 6 and stiratioto 1 gives LoadqtyB 2. A stored stiratiofrom of 0 counts as
     * 1, in the divisions and in the returned stiratiofrom column. Only rows for $WRHID$ and
     * $SLMID$ that are neither unloaded nor deleted appear, and Remainder is returned as a
     * constant 0.
     */
    private String  EXvanBalanceXML = "<AndroidLayout> <header height=\"60\" textsize=\"12\"/> <row height=\"60\" textsize=\"10\"/> <sql> <online query=\"select STI.stiid, STI.stiname as stiname, STI.codcode,(LoadQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as LoadqtyB,(SalesQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as SalesQtyB,(FreshQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as FreshQtyB,(ExpiredQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as ExpiredQtyB,(ReturnQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as ReturnQtyB,case when STI.stiratiofrom=0 then STI.stiratiofrom+1 else STI.stiratiofrom end as stiratiofrom,STI.stiratioto,tblVehicleStock.LoadQty,tblVehicleStock.SalesQty,tblVehicleStock.FreshQty,tblVehicleStock.ReturnQty, tblVehicleStock.ExpiredQty, 0 as Remainder FROM STI inner join tblVehicleStock on tblVehicleStock.stiid=sti.stiid where tblVehicleStock.wrhid=$WRHID$ and tblVehicleStock.IsUnloaded=0 and (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND tblVehicleStock.slmid=$SLMID$ \"  /> <offline query=\"select STI.stiid, STI.stiname as stiname, STI.codcode,(LoadQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as LoadqtyB,(SalesQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as SalesQtyB,(FreshQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as FreshQtyB,(ExpiredQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as ExpiredQtyB,(ReturnQty * STI.stiratioto / case when STI.stiratiofrom=0 then 1 else STI.stiratiofrom end) as ReturnQtyB,case when STI.stiratiofrom=0 then STI.stiratiofrom+1 else STI.stiratiofrom end as stiratiofrom,STI.stiratioto, tblVehicleStock.LoadQty,tblVehicleStock." +
            "SalesQty,tblVehicleStock.FreshQty,tblVehicleStock.ReturnQty, tblVehicleStock.ExpiredQty, 0 as Remainder FROM STI inner join tblVehicleStock on tblVehicleStock.stiid=sti.stiid where tblVehicleStock.wrhid=$WRHID$ and tblVehicleStock.IsUnloaded=0 and (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) AND tblVehicleStock.slmid=$SLMID$ \"  /> </sql> <columns> <column position=\"1\" caption=\"Product Name\" datamember=\"stiname\" visible=\"1\" editable=\"0\" width=\"140\"/> <column position=\"2\" caption=\"Code\" datamember=\"codcode\" width=\"90\" visible=\"1\"  editable=\"0\" /> <column position=\"3\" caption=\"LoadQuantity A\" datamember=\"LoadQty\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"0\"/><column position=\"4\" caption=\"LoadQuantity B\" datamember=\"LoadQtyB\" width=\"80\" visible=\"1\" useinsearch=\"0\" editable=\"0\"/><column datamember=\"stiid\" visible=\"0\" /> <column datamember=\"stiratiofrom\" visible=\"0\" /> <column datamember=\"stiratioto\" visible=\"0\" /> <column position=\"5\" caption=\"Sales Quantity\" datamember=\"SalesQty\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"6\" caption=\"Sales Quantity B\" datamember=\"SalesQtyB\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"7\" caption=\"Fresh Quantity\" datamember=\"FreshQty\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"8\" caption=\"Fresh Quantity B\" datamember=\"FreshQtyB\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"7\" caption=\"Expired Quantity\" datamember=\"ExpiredQty\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"8\" caption=\"Expired Quantity B\" datamember=\"ExpiredQtyB\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"9\" caption=\"Return Quantity\" datamember=\"ReturnQty\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"10\" caption=\"Return Quantity B\" datamember=\"ReturnQtyB\" width=\"100\" visible=\"1\" editable=\"0\" /> <column position=\"11\" caption=\"Remainder\" datamember=\"Remainder\" width=\"100\" visible=\"1\" editable=\"0\" /></columns> </AndroidLayout>";

    private int resetQtyOnLoad = 0; //reset Quantity Serial on Loading

    public int getCustomerDiscountLevel() {
        return customerDiscountLevel;
    }

    /**
     * set the Customer STP Discount Level
     *
     * @param  customerDiscountLevel the discount discounttype
     */
    public void setCustomerDiscountLevel(int customerDiscountLevel)
    {
        this.customerDiscountLevel = customerDiscountLevel;
    }

    public int getPaymentDiscountLevel() {
        return paymentDiscountLevel;
    }

    /**
     * set the Payment STP Discount Level
     *
     * @param  paymentDiscountLevel the discount discounttype
     */
    public void setPaymentDiscountLevel(int paymentDiscountLevel)
    {
        this.paymentDiscountLevel = paymentDiscountLevel;
    }

    public int getItemDiscountLevel() {
        return itemDiscountLevel;
    }
    /**
     * set the Item STP Discount Level
     * @param  itemDiscountLevel the discount discounttype
     */
    public void setItemDiscountLevel(int itemDiscountLevel)
    {
        this.itemDiscountLevel = itemDiscountLevel;
    }

    public int getPricelistDiscountLevel() {
        return pricelistDiscountLevel;
    }

    /**
     * Discount is obtained from the Selected Pricelist
     * @param pricelistDiscountLevel
     */
    public void setPricelistDiscountLevel(int pricelistDiscountLevel)
    {
        this.pricelistDiscountLevel = pricelistDiscountLevel;
    }

    public int getDisc1DiscountLevel() {
        return disc1DiscountLevel;
    }

    /**
     * Stores the value as given, with no range check; setDisc2DiscountLevel below behaves the same
     * way.
     */
    public void setDisc1DiscountLevel(int c)
    {
        this.disc1DiscountLevel = c;
    }

    public int getDisc2DiscountLevel() {
        return disc2DiscountLevel;
    }

    public void setDisc2DiscountLevel(int c)
    {
        this.disc2DiscountLevel = c;
    }

    public boolean getUseStpDiscounts() {
        return usestpdiscounts;
    }

    public void setUseStpDiscounts(boolean usestpdiscounts)
    {
        this.usestpdiscounts = usestpdiscounts;
    }

    public int getStiRange () {
        return stiRange;
    }

    public void setStiRange(int c)
    {
        this.stiRange = c;
    }

    /**
     * Returns the stored media SQL, which is the one-row default query until setXVanMediaSQL
     * replaces it.
     */
    public String getXVanMediaSQL() {
        return xvanmediasql;
    }

    public void setXVanMediaSQL(String pa)
    {
        this.xvanmediasql = pa;
    }

    /**
     * Returns null until setSqlOffGetXVanHeaderInfo has stored a query; the online getter below
     * behaves the same way.
     */
    public String getSqlOffGetXVanHeaderInfo() {
        return sqlOffGetXVanHeaderInfo;
    }

    public void setSqlOffGetXVanHeaderInfo(String pa)
    {
        this.sqlOffGetXVanHeaderInfo = pa;
    }

    public String getSqlOnGetXVanHeaderInfo() {
        return sqlOnGetXVanHeaderInfo;
    }

    public void setSqlOnGetXVanHeaderInfo(String pa)
    {
        this.sqlOnGetXVanHeaderInfo = pa;
    }

    public boolean getSearchInBasicPST() {
        return searchinbasicpst;
    }

    public void setSearchInBasicPST(boolean s)
    {
        this.searchinbasicpst = s;
    }

    public String getLoadingXML() {
        return loadingXML;
    }

    public void setLoadingXML(String p) {
        this.loadingXML = p;
    }

    public int getResetQtyOnLoad() {
        return resetQtyOnLoad;
    }

    public void setResetQtyOnLoad(int p) {
        this.resetQtyOnLoad = p;
    }

    /**
     * Returns the layout that lists quantity-moving documents for a salesman and warehouse; the
     * customer-filtered variant comes from getEXVanViewInvoicesXMLByCusId.
     */
    public String getEXVanViewInvoicesXML()
    {
        return EXVanViewInvoicesXML;
    }

    public void setEXVanViewInvoicesXML(String s)
    {
        this.EXVanViewInvoicesXML = s;
    }

    public String getEXVanViewInvoicesXMLByCusId()
    {
        return EXVanViewInvoicesXMLByCusId;
    }

    public void setEXVanViewInvoicesXMLByCusId(String s)
    {
        this.EXVanViewInvoicesXMLByCusId = s;
    }

    public int getCheckItemExistance() {
        return checkitemexistance;
    }

    public void setCheckItemExistance(int s)
    {
        this.checkitemexistance = s;
    }

    /**
     * Returns the returns layout; $PSTID$, $CURID$, $SDTID$ and $VEHICLEWRHID$ appear unquoted in
     * its queries, so they need numeric replacements.
     */
    public String getEXvanReturnsXML() {
        return EXvanReturnsXML;
    }

    public void setEXvanReturnsXML(String s)
    {
        this.EXvanReturnsXML = s;
    }

    /**
     * Returns the sales layout, which has the same four unquoted tokens as the returns layout plus
     * the quoted $CODCODE$ in its fast-entry queries.
     */
    public String getEXvanSalesXML() {
        return EXvanSalesXML;
    }

    public void setEXvanSalesXML(String s)
    {
        this.EXvanSalesXML = s;
    }

    public String getLoadingsSorting() {
        return loadingsSorting;
    }

    public void setLoadingsSorting(String s)
    {
        this.loadingsSorting = s;
    }

    public boolean getIssueWRHInvoices()
    {
        return issueWRHInvoices;
    }

    public void setIssueWRHInvoices(boolean s)
    {
        this.issueWRHInvoices= s;
    }

    /**
     * Returns the raw value, or null when unset; unlike getReloadingXDTID, it has no fallback.
     */
    public Integer getLoadingXDTID() {
        return loadingXDTID;
    }

    /**
     * Changing this id also changes what getReloadingXDTID returns while no reloading id is
     * stored.
     */
    public void setLoadingXDTID(Integer i)
    {
        this.loadingXDTID = i;
    }

    /**
     * Returns null when unset; getUnloadingExpiredXDTID falls back to this value.
     */
    public Integer getUnloadingXDTID() { return unloadingXDTID; }

    /**
     * Changing this id also changes what getUnloadingExpiredXDTID returns while no
     * expired-unloading id is stored.
     */
    public void setUnloadingXDTID(Integer i) {this.unloadingXDTID = i ;}

    /**
     * Falls back to the loading id when no reloading id is set. For example, with reloadingXDTID
     * null and loadingXDTID 7 this returns 7; after setReloadingXDTID(9) it returns 9; with both
     * null it returns null.
     */
    public Integer getReloadingXDTID() {
        return reloadingXDTID != null ? reloadingXDTID : loadingXDTID;
    }

    public void setReloadingXDTID(Integer i)
    {
        // Passing null brings back the fallback to loadingXDTID.
        this.reloadingXDTID = i;
    }

    /**
     * Same fallback pattern for expired unloading: while unloadingExpiredXDTID is null, the
     * unloading id is returned, so both operations share one id until a separate one is set.
     */
    public Integer getUnloadingExpiredXDTID() {
        return unloadingExpiredXDTID != null ? unloadingExpiredXDTID : unloadingXDTID;
    }

    public void setUnloadingExpiredXDTID(Integer i) {
        // Passing null restores the fallback to unloadingXDTID.
        this.unloadingExpiredXDTID = i;
    }

    public int getCancellingParam() {
        return cancellingparam;
    }

    public void setCancellingParam(int s)
    {
        this.cancellingparam = s;
    }

    /**
     * Returns the balance layout; $WRHID$ and $SLMID$ appear unquoted in its queries, so they need
     * numeric replacements.
     */
    public String getEXvanBalanceXML() {
        return EXvanBalanceXML;
    }

    public void setEXvanBalanceXML(String s)
    {
        this.EXvanBalanceXML = s;
    }

    public boolean getAllowReload() {
        return allowreload;
    }

    public void setAllowReload(boolean allowreload)
    {
        this.allowreload = allowreload;
    }

    public boolean getAllowReturnWithoutLoading() {
        return allowreturnwithoutloading;
    }

    public void setAllowReturnWithoutLoading(boolean allowreturnwithoutloading)
    {
        this.allowreturnwithoutloading = allowreturnwithoutloading;
    }

    /**
     * Null until setXVanDetailsEditXML runs, since this field, unlike the other XML layout fields,
     * has no default layout.
     */
    public String getXVanDetailsEditXML() {
        return xVanDetailsEditXML;
    }

    public void setXVanDetailsEditXML(String pa)
    {
        this.xVanDetailsEditXML = pa;
    }

    public void setsqlOffGetXVanDetailEditInfo(String pa)
    {
        this.sqlOffGetXVanDetailEditInfo =pa;
    }

    public String getsqlOffGetXVanDetailEditInfo() {
        return sqlOffGetXVanDetailEditInfo;
    }

    public void setsqlOnGetXVanDetailEditInfo(String pa)
    {
        this.sqlOnGetXVanDetailEditInfo=pa;
    }

    public String getsqlOnGetXVanDetailEditInfo() {
        return sqlOnGetXVanDetailEditInfo;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String p) {
        this.printerName = p;
    }

    public int getCalcvatsum() {
        return calcvatsum;
    }

    public void setCalcvatsum(int p) {
        this.calcvatsum = p;
    }

    public int getPrintA4() {
        return printA4;
    }

    public void setPrintA4(int p) {
        this.printA4 = p;
    }

    /**
     * Returns the warehouse-document list layout. Its field is declared below this method, which
     * Java allows because field initializers run during construction, before any method can be
     * called.
     */
    public String getExvanWrhDocumentListXML()
    {
        return  ExvanWrhDocumentListXML;
    }

    public void setExvanWrhDocumentListXML(String s)
    {
        this.ExvanWrhDocumentListXML=s;
    }

    /**
     * Lists tblWrhMaster documents, with their XDT description and code, that are not marked
     * printed and whose source or target warehouse is $WRHID$. The IS NULL test is needed because
     * isPrinted<>1 is not true for a NULL value in SQL, so documents with no flag would otherwise
     * drop out. The online and offline queries are the same text. Each row element binds one
     * returned column with a text size and colour.
     */
    private String ExvanWrhDocumentListXML = "<AndroidLayout> <sql><online query=\"select xidid,docnumber,xidtotalvalue,xidtotalqtya,xdtdescription,xdtcode,tblWrhMaster.wrhidfrom,printoutid,tblwrhmaster.xdtid,tblWrhMaster.docekdosidate from tblWrhMaster inner join xdt on tblwrhmaster.xdtid=xdt.xdtid where (tblWrhMaster.isPrinted&lt;&gt;1 OR tblWrhMaster.isPrinted IS NULL) and (tblWrhMaster.wrhidto=$WRHID$ OR tblWrhMaster.wrhidfrom=$WRHID$)\"/><offline query=\"select xidid,docnumber,xidtotalvalue,xidtotalqtya,xdtdescription,xdtcode,tblWrhMaster.wrhidfrom,printoutid,tblwrhmaster.xdtid,tblWrhMaster.docekdosidate from tblWrhMaster inner join xdt on tblwrhmaster.xdtid=xdt.xdtid where (tblWrhMaster.isPrinted&lt;&gt;1 OR tblWrhMaster.isPrinted IS NULL) and (tblWrhMaster.wrhidto=$WRHID$ OR tblWrhMaster.wrhidfrom=$WRHID$)\"  /></sql><rows><row datamember=\"xdtdescription\" textsize=\"25\" color=\"#FFFF00\"/><row datamember=\"xidtotalqtya\" textsize=\"20\" color=\"#FFFFFF\"/><row datamember=\"xidtotalvalue\" color=\"#FF450\"/><row datamember=\"docekdosidate\" color=\"#CD6889\"/></rows></AndroidLayout>";

    /**
     * No initializer, so it starts at 0.
     */
    private int roundtypelinevalues;

     public int getRoundTypeLineValues() {
        return roundtypelinevalues;
    }

    public void setRoundTypeLineValues(int roundtypelinevalues)
    {
        this.roundtypelinevalues = roundtypelinevalues;
    }

    public int getCatalogueStyle() {
        return catalogueStyle;
    }

    /**
     * Writes catalogueStyle only; roundtypelinevalues is not touched, whatever the parameter is
     * called.
     */
    public void setCatalogueStyle(int roundtypelinevalues)
    {
        this.catalogueStyle = roundtypelinevalues;
    }

    /**
     * Returns the detail-line layout with its dollar tokens still in place; this class substitutes
     * none of them.
     */
    public String getXVanDetailsXml() {
        return XVanDetailsXml;
    }

    public void setXVanDetailsXml(String pa)
    {
        this.XVanDetailsXml = pa;
    }

    public String getXVanHeaderXML() {
        return XVanHeaderXML;
    }

    public void setXVanHeaderXML(String pa)
    {
        this.XVanHeaderXML = pa;
    }

    public int getDaysForDelivery() {
        return daysForDelivery;
    }

    public void setDaysForDelivery(int c)
    {
        this.daysForDelivery = c;
    }

    public int getCheckDocNumber() {
        return checkdocnumber;
    }

    /**
     * Check/Adjust Document sequential NumberParam
     * @param c
     */
    public void setCheckDocNumber(int c)
    {
        this.checkdocnumber = c;
    }

    /**
     * Reads set ids, descriptions and uniid from tblSets, using one query text for both online and
     * offline use. Unlike the list layouts, it defines no columns or rows.
     */
    private String xvanSetsXML = "<AndroidLayout> <sql><online query=\"SELECT setid,descr,uniid from tblSets\"/> <offline query=\"SELECT setid,descr,uniid from tblSets\"/> </sql> </AndroidLayout>";

    public String getXvanSetsXML() {
        return xvanSetsXML;
    }

    public void setXvanSetsXML(String s)
    {
        this.xvanSetsXML = s;
    }

    /**
     * Starts at 0 and stores any int passed to setSetsAsOne.
     */
    private int setsAsOne = 0;

    public int getSetsAsOne() {
        return setsAsOne;
    }

    /**
     * Load sets in one line order by Set
     * @param p =1
     */
    public void setSetsAsOne(int p) {
        this.setsAsOne = p;
    }

    public int getSetDocnumOnPrint()
    {
        return setDocnumOnPrint;
    }

    public void setSetDocnumOnPrint(int c)
    {
        this.setDocnumOnPrint = c;
    }

    public int getAllowAddAll()
    {
        return allowAddAll;
    }

    public void setAllowAddAll(int c)
    {
        this.allowAddAll = c;
    }

    public int getAutoLoadFromSde()
    {
        return autoLoadFromSde;
    }

    public void setAutoLoadFromSde(int c)
    {
        this.autoLoadFromSde = c;
    }

    public Integer getExpiredWRH()
    {
        return expiredWRH;
    }

    /**
     * Takes an int, so the value is boxed into the Integer field and null cannot be passed back
     * through this setter. The same holds for the cancel-on-sync, surplus and deficit setters
     * below.
     */
    public void setExpiredWRH(int i) { this.expiredWRH = i;}

    public Integer getCancelWhenSync()
    {
        return cancelWhenSync;
    }

    /**
     * Unlike the ids around it, cancelWhenSync starts at 0, so getCancelWhenSync returns 0 rather
     * than null before this setter runs.
     */
    public void setCancelWhenSync(int i) { this.cancelWhenSync = i;}

    public Integer getSurplusXDTID()
    {
        return surplusXDTid;
    }

    public void setSurplusXDTID(int i) { this.surplusXDTid = i;}

    public Integer getDeficitXDTID()
    {
        return deficitXDTid;
    }

    public void setDeficitXDTID(int i) { this.deficitXDTid = i;}

    public Integer getSurplusExpiredXDTID()
    {
        return surplusExpiredXDTid;
    }

    public void setSurplusExpiredXDTID(int i) { this.surplusExpiredXDTid = i;}

    public Integer getDeficitExpiredXDTID()
    {
        return deficitExpiredXDTid;
    }

    public void setDeficitExpiredXDTID(int i) { this.deficitExpiredXDTid = i;}

    /**
     * Returns the manual-loading list layout; its catalogue counterpart comes from
     * getManualLoadingCatalogueXML or getDefaultManualLoadingCatalogueXML.
     */
    public String getManualLoadingXML() {
        return manualLoadingXML;
    }

    public void setManualLoadingXML(String  manualLoadingXML) {
        this.manualLoadingXML = manualLoadingXML;
    }

    public String getInventoryXML() {
        return inventoryXML;
    }

    public void setInventoryXML(String inventoryXML) {
        this.inventoryXML = inventoryXML;
    }

    /**
     * Catalogue layout for manual loading. The offline query lists STI items filtered through
     * $CODCODE$ and $STINAME$, with qtyA and qtyB returned as editable blanks. Fast entry looks up
     * one code, comparing with = online and like offline. Column positions run 10, 20, 30 and 40.
     * The name search column uses fieldname STI.stinameShort, which
     * getDefaultManualLoadingCatalogueXML may rewrite.
     */
    private String manualLoadingCatalogueXML = "<AndroidLayout> \t\n\t<sql> " +
            "\t\t\n\t\t<online query=\"\"/> " +
            "\t\t\n\t\t<offline query=\"SELECT stiname, stiid, codcode, '' as qtyA, '' as qtyB, stiratiofrom, stiratioto FROM STI  WHERE $CODCODE$ AND $STINAME$\"/> \t\t\n\t</sql>\t\t\t\n" +
            "\t<fastentry>\n\t\t<sql>\n\t\t\t<online query=\"SELECT STI.stiid, STI.stiname ,STI.stiratiofrom, STI.stiratioto, STI.codcode, 'To proion '+sti.stiname+' brethike' AS description FROM STI WHERE codcode = '$CODCODE$' \"/> \t\t\t" +
            "\n\t\t\t<offline query=\"SELECT STI.stiid, STI.stiname,STI.stiratiofrom, STI.stiratioto, STI.codcode, 'To proion '||sti.stiname||' brethike' AS description FROM STI WHERE codcode like '$CODCODE$' \"/> \t\t" +
            "\n\t\t</sql> \t\t\n\t\t" +
            "<title text=\"\u039a\u03b1\u03c4\u03b1\u03c7\u03ce\u03c1\u03b7\u03c3\u03b7 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03c9\u03bd\"/> \t\t" +
            "\n\t\t<rows> \t\t\t" +
            "\n\t\t\t<row text=\"\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2:\" datamember=\"searchby\" type=\"int\"/> \t\t\t" +
            "\n\t\t\t<row text=\"\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1:\" datamember=\"qtyA\" type=\"int\"/> \t\t\t" +
            "\n\t\t\t<row text=\"\u03a0\u03bf\u03c3\u03cc\u03c4\u03b7\u03c4\u03b1 \u0392:\" datamember=\"qtyB\" type=\"int\"/> \t\t" +
            "\n\t\t</rows> \t" +
            "\n\t</fastentry> " +
            "\t\t" +
            "<header height=\"35\" textsize=\"12\"/> \t\n\t<row height=\"30\" textsize=\"10\"/> " +
            "\t\n\t<dataentry infocolumn=\"3\" rangecheck=\"0\"/> \t" +
            "\n\t<columns> \t\t" +
            "\n\t\t<column position=\"10\" caption=\"\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2\" datamember=\"codcode\" width=\"80\" alignment=\"C\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" replacetoken=\"$CODCODE$\" fieldname=\"codcode\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" alphabetreplace=\"1\"/>\n\t\t<column position=\"20\" caption=\"\u03a0\u03b5\u03c1\u03b9\u03b3.\u0395\u03af\u03b4\u03bf\u03c5\u03c2\" datamember=\"stiname\" width=\"200\" visible=\"1\" useinsearch=\"1\" searchorder=\"2\" replacetoken=\"$STINAME$\" fieldname=\"STI.stinameShort\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" alphabetreplace=\"1\"/> \t\t" +
            "\n\t\t<column position=\"30\" caption=\"1\u03b7 \u039c\u03bf\u03bd.\" datamember=\"qtyA\" width=\"70\" fieldtype=\"INT\" alignment=\"C\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> \t\t" +
            "\n\t\t<column position=\"40\" caption=\"2\u03b7 \u039c\u03bf\u03bd.\" datamember=\"qtyB\" width=\"70\" fieldtype=\"INT\" alignment=\"C\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> \t\t" +
            "\n\t\t<column caption=\"id\" datamember=\"stiid\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t\t<column caption=\"ratiofrom\" datamember=\"stiratiofrom\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t\t<column caption=\"ratioto\" datamember=\"stiratioto\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t</columns> \n" +
            "</AndroidLayout> ";

    /**
     * Returns the stored layout as is. It names STI.stiname only after
     * getDefaultManualLoadingCatalogueXML has rewritten it, or after a setter has stored such a
     * layout.
     */
    public String getManualLoadingCatalogueXML() {
        return manualLoadingCatalogueXML;
    }

    public void setManualLoadingCatalogueXML(String  manualLoadingCatalogueXML) {
        this.manualLoadingCatalogueXML = manualLoadingCatalogueXML;
    }

    /**
     * Asks DatabaseFunctions.FieldExistsHelper about table STI and field stiname; when that
     * returns true, the name search column is pointed at STI.stiname instead of STI.stinameShort.
     * The rewrite is stored back into manualLoadingCatalogueXML, so later
     * getManualLoadingCatalogueXML calls see it too, and a second call finds nothing left to
     * replace. If the helper returns false, or the stored layout has no STI.stinameShort
     * attribute, the layout comes back unchanged.
     */
    public String getDefaultManualLoadingCatalogueXML()
    {
        // The field must be non-null here, because replace is called on it; String.replace returns
        // a new string, so the assignment is what keeps the change.
        if (DatabaseFunctions.FieldExistsHelper(BaseApp.getAppContext(), "STI", "stiname", "", "", "", "") == true)
            manualLoadingCatalogueXML = manualLoadingCatalogueXML.replace("fieldname=\"STI.stinameShort\"", "fieldname=\"STI.stiname\"");
        return manualLoadingCatalogueXML;
    }

    /**
     * Starts at 0 and stores any int passed to setPrefillInventory.
     */
    private int prefillInventory = 0;

    public int getPrefillInventory() {
        return prefillInventory;
    }

    public void setPrefillInventory(int  prefillInventory) {
        this.prefillInventory = prefillInventory;
    }

    /**
     * Inventory catalogue layout built like manualLoadingCatalogueXML. Its editable columns are
     * freshqtyA and expiredqtyA, while qtyA is carried as a hidden read-only column. Its name
     * search column also names STI.stinameShort, and no method in this class rewrites that
     * attribute for this layout.
     */
    private String inventoryCatalogueXML = "<AndroidLayout> \t\n\t<sql> " +
            "\t\t\n\t\t<online query=\"\"/> " +
            "\t\t\n\t\t<offline query=\"SELECT stiname, stiid, codcode, '' as freshqtyA, '' as qtyA, '' as expiredqtyA, stiratiofrom, stiratioto FROM STI WHERE $CODCODE$ AND $STINAME$\"/> \t\t\n\t</sql>\t\t\t\n" +
            "\t<fastentry>\n\t\t<sql>\n\t\t\t<online query=\"SELECT STI.stiid, STI.stiname ,STI.stiratiofrom, STI.stiratioto, STI.codcode, 'To proion '+sti.stiname+' brethike' AS description FROM STI WHERE codcode = '$CODCODE$' \"/> \t\t\t" +
            "\n\t\t\t<offline query=\"SELECT STI.stiid, STI.stiname,STI.stiratiofrom, STI.stiratioto, STI.codcode, 'To proion '||sti.stiname||' brethike' AS description FROM STI WHERE codcode like '$CODCODE$' \"/> \t\t" +
            "\n\t\t</sql> \t\t\n\t\t" +
            "<title text=\"\u039a\u03b1\u03c4\u03b1\u03c7\u03ce\u03c1\u03b7\u03c3\u03b7 \u03a0\u03c1\u03bf\u03ca\u03cc\u03bd\u03c4\u03c9\u03bd\"/> \t\t" +
            "\n\t\t<rows> \t\t\t" +
            "\n\t\t\t<row text=\"\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2:\" datamember=\"searchby\" type=\"int\"/> \t\t\t" +
            "\n\t\t\t<row text=\"\u03a6\u03c1\u03ad\u03c3\u03ba\u03b1:\" datamember=\"freshqtyA\" type=\"int\"/> \t\t\t" +
            "\n\t\t\t<row text=\"\u039b\u03b7\u03b3\u03bc\u03ad\u03bd\u03b1:\" datamember=\"expiredqtyA\" type=\"int\"/> \t\t" +
            "\n\t\t</rows> \t" +
            "\n\t</fastentry> " +
            "\t\t" +
            "<header height=\"35\" textsize=\"12\"/> \t\n\t<row height=\"30\" textsize=\"10\"/> " +
            "\t\n\t<dataentry infocolumn=\"3\" rangecheck=\"0\"/> \t" +
            "\n\t<columns> \t\t" +
            "\n\t\t<column position=\"10\" caption=\"\u039a\u03c9\u03b4\u03b9\u03ba\u03cc\u03c2\" datamember=\"codcode\" width=\"80\" alignment=\"C\" visible=\"1\" useinsearch=\"1\" searchorder=\"1\" replacetoken=\"$CODCODE$\" fieldname=\"codcode\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" alphabetreplace=\"1\"/>\n\t\t<column position=\"20\" caption=\"\u03a0\u03b5\u03c1\u03b9\u03b3.\u0395\u03af\u03b4\u03bf\u03c5\u03c2\" datamember=\"stiname\" width=\"200\" visible=\"1\" useinsearch=\"1\" searchorder=\"2\" replacetoken=\"$STINAME$\" fieldname=\"STI.stinameShort\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" editable=\"0\" alphabetreplace=\"1\"/> \t\t" +
            "\n\t\t<column position=\"30\" caption=\"\u03a6\u03c1\u03ad\u03c3\u03ba\u03b1\u03c2\" datamember=\"freshqtyA\" width=\"70\" fieldtype=\"INT\" alignment=\"C\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> \t\t" +
            "\n\t\t<column position=\"40\" caption=\"\u039b\u03b7\u03b3\u03bc\u03ad\u03bd\u03b1\" datamember=\"expiredqtyA\" width=\"70\" fieldtype=\"INT\" alignment=\"C\" visible=\"1\" useinsearch=\"0\" editable=\"1\" /> \t\t" +
            "\n\t\t<column caption=\"id\" datamember=\"stiid\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t\t<column caption=\"ratiofrom\" datamember=\"stiratiofrom\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t\t<column caption=\"ratioto\" datamember=\"stiratioto\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t\t<column caption=\"qtyA\" datamember=\"qtyA\" visible=\"0\" useinsearch=\"0\" editable=\"0\"/>\t" +
            "\n\t</columns> \n" +
            "</AndroidLayout> ";

    public String getInventoryCatalogueXML() {
        return inventoryCatalogueXML;
    }

    public void setInventoryCatalogueXML(String  inventoryCatalogueXML) {
        this.inventoryCatalogueXML = inventoryCatalogueXML;
    }

    /**
     * Both hide flags start at 0 and hold any int they are given.
     */
    private int hideUnloadExpired = 0;
    private int hideReload = 0;

    public int getHideUnloadExpired() {
        return hideUnloadExpired;
    }

    public void setHideUnloadExpired(int c)
    {
        this.hideUnloadExpired = c;
    }

    public int getHideReload() {
        return hideReload;
    }

    public void setHideReload(int c)
    {
        this.hideReload = c;
    }

    /**
     * Starts as a string object rather than null, so getInventoryReasonsSQL returns non-null until
     * null is passed to the setter.
     */
    private String inventoryReasonsSQL = "";

    public void  setInventoryReasonsSQL(String s)
    {
        inventoryReasonsSQL = s;
    }

    public String getInventoryReasonsSQL()
    {
        return inventoryReasonsSQL;
    }

    /**
     * Stored as a boolean, although its setter takes an Integer.
     */
    private boolean isNewXvan = false;

    /**
     * Only the value 1 gives true; 0, 2 or any other number gives false. The comparison unboxes
     * the Integer, so a null argument throws NullPointerException.
     */
    public void setIsNewXvan(Integer i)
    {
        isNewXvan = i == 1;
    }

    public boolean isNewXvan()
    {
        return isNewXvan;
    }

    /**
     * No initializer, so it is null until setAggregatedXdtId runs; the setter accepts null, so the
     * id can be cleared again.
     */
    private Integer aggregatedXdtId;

    public void setAggregatedXdtId(Integer i)
    {
        aggregatedXdtId = i;
    }

    public Integer getAggregatedXdtId()
    {
        return aggregatedXdtId;
    }
}
