/*
 * Builds the database rows for a warehouse document as EntityObject instances: one master row in
 * tblWRHMaster and any number of detail rows in tblWRHDetail. A caller can get master ids from
 * getAvailableInvMasterId, build the master with prepareWrhMaster, and then build each line with
 * WrhDetailEntityBuilder. The detail's xidid column receives the builder's masterid, which ties a
 * line to its master when it carries the same id given to prepareWrhMaster. Every value is stored
 * as a string, and each entity is marked for saving only after all its fields are set. One static
 * flag is shared by all builders and caches whether the detail table has a difference column.
 */
package gr.mivilin.xvan.inventory;

import gr.mivilin.pocketbizorderclasses.usageclasses.RoundingFunctions;
import gr.mivilin.xvan.application.XVanApp;
import gr.mivilin.xvan.database.DatabaseFunctions;
import gr.mivilin.xvan.model.XDT;
import gr.mivilin.xvan.xvansave.EntityObject;

/**
 * {@code WrhDocumentDBTuplesCreator} is used to create the Entities
 * that will be stored in the DB.
 *
 */
public class WrhDocumentDBTuplesCreator {

    /**
     * Returns the id array that GetNextMasterID gives for tblWRHMaster and idCount, unchanged.
     * The entity exists only to make that call and is never saved here.
     */
    public static int[] getAvailableInvMasterId(int idCount) throws Exception {

        // Create a dummy entity to get the next masterID
        EntityObject eo = new EntityObject("tblWRHMaster", true, "xidid", -1, "", "", true, true, "");

        int idArray[] = eo.GetNextMasterID("tblWRHMaster", idCount);

        return idArray;
    }

    /**
     * Every field is written through setFieldValueOff as text. A null documentReason, totalQtyA or
     * totalExpiredQtyA leaves that column unset rather than writing a value, and a null xdtEntity
     * throws NullPointerException on its first getter call.
     */
    public static EntityObject prepareWrhMaster(XDT xdtEntity, final String xidLoadingDate, Integer masterId,
                                         final String slmId, String documentReason, Float totalQtyA, Float totalExpiredQtyA) throws Exception {

        //create the entity that will store the XDT values
        EntityObject eoMaster = new EntityObject("tblWRHMaster", true, "xidid", -1, "",
                "", true, true, "");

        //Set the masterId of the EntityObject that will be assigned to XIDs.
        eoMaster.setMasterIDManually(masterId);

        //And now set the fields to the XID.
        eoMaster.setFieldValueOff("slmid", slmId);
        eoMaster.setFieldValueOff("wrhidfrom", Integer.toString(xdtEntity.getWrhIDFrom()));
        eoMaster.setFieldValueOff("wrhidto", Integer.toString(xdtEntity.getWrhIDTo()));
        eoMaster.setFieldValueOff("dosid", Integer.toString(xdtEntity.getDosid()));
        eoMaster.setFieldValueOff("xdtid", Integer.toString(xdtEntity.getXdtid()));
        // The same loading date fills both document date columns.
        eoMaster.setFieldValueOff("dockatahorisidate", xidLoadingDate);
        eoMaster.setFieldValueOff("docekdosidate", xidLoadingDate);
        // A new master is always created with its printed flag set to "0".
        eoMaster.setFieldValueOff("isprinted", "0");

        if (documentReason != null) {
            eoMaster.setFieldValueOff("docreason", documentReason);
        }

        // Master totals are written as given by Float.toString, with no RoundQty step as in the
        // detail rows; for example, 12.5f is stored as "12.5".
        if (totalExpiredQtyA != null) {
            eoMaster.setFieldValueOff("wrhtotalexpiredqtya", Float.toString(totalExpiredQtyA));
        }
        if (totalQtyA != null) {
            eoMaster.setFieldValueOff("xidtotalqtya", Float.toString(totalQtyA));
        }
        // Called last so that every field above is already on the entity when it is marked for
        // saving.
        eoMaster.setEntityObjectsToSave();
        return eoMaster;
    }


    /**
     * Fields with no default start as null. masterid, lineNumber, wrhidFrom and wrhidTo are
     * unboxed by Integer.toString in build(), so leaving any of them unset throws
     * NullPointerException. netValue, netUnitPrice, updQtyA, vehicleQty and difference default to
     * zero.
     */
    public static class WrhDetailEntityBuilder  {
        private Integer masterid;
        private Integer lineNumber;
        private String stiid;
        private Float difference = 0f;
        private Float expiredQtyA;
        private Float freshQtyA;
        private Integer wrhidTo;
        private Integer wrhidFrom;
        private Float qtyA;
        private Float netValue = 0f;
        private Float netUnitPrice = 0f;
        private Integer updQtyA = 0;
        private Float loadingQtyA;
        private Float vehicleQty = 0f;

        /**
         * Static, so it is shared by every builder instance. It stays null until the first build()
         * asks the database, and that answer is then reused and never refreshed.
         */
        private static Boolean sDifferenceExists;

        public WrhDetailEntityBuilder masterid(Integer masterid) {
            this.masterid = masterid;
            return this;
        }

        public WrhDetailEntityBuilder lineNumber(Integer lineNumber) {
            this.lineNumber = lineNumber;
            return this;
        }

        public WrhDetailEntityBuilder stiid(String stiid) {
            this.stiid = stiid;
            return this;
        }

        public WrhDetailEntityBuilder wrhidFrom(Integer wrhidFrom) {
            this.wrhidFrom = wrhidFrom;
            return this;
        }

        public WrhDetailEntityBuilder wrhidTo(Integer wrhidTo) {
            this.wrhidTo = wrhidTo;
            return this;
        }

        /**
         * Passing null here replaces the zero default with null.
         */
        public WrhDetailEntityBuilder difference(Float difference) {
            this.difference = difference;
            return this;
        }

        public WrhDetailEntityBuilder qtyA(Float qtyA) {
            this.qtyA = qtyA;
            return this;
        }

        public WrhDetailEntityBuilder netValue(Float netValue) {
            this.netValue = netValue;
            return this;
        }

        public WrhDetailEntityBuilder expiredQtyA(Float expiredQtyA) {
            this.expiredQtyA = expiredQtyA;
            return this;
        }

        public WrhDetailEntityBuilder freshQtyA(Float freshQtyA) {
            this.freshQtyA = freshQtyA;
            return this;
        }

        public WrhDetailEntityBuilder netUnitPrice(Float netUnitPrice) {
            this.netUnitPrice = netUnitPrice;
            return this;
        }

        public WrhDetailEntityBuilder updQtyA(Integer updQtyA) {
            this.updQtyA = updQtyA;
            return this;
        }

        public WrhDetailEntityBuilder loadingQtyA(Float loadingQtyA) {
            this.loadingQtyA = loadingQtyA;
            return this;
        }

        public WrhDetailEntityBuilder vehicleQty(Float vehicleQty) {
            this.vehicleQty = vehicleQty;
            return this;
        }


        /**
         * Each call creates a new entity from the builder's current values, so calling build()
         * twice gives two rows with identical fields. Quantity values pass through
         * RoundingFunctions.RoundQty before being turned into strings.
         */
        public EntityObject build() throws Exception {
            EntityObject eoDetail = new EntityObject("tblWRHDetail",true,
                    "xddid",-1,"","",false,false,"");

            eoDetail.setFieldValueOff("LineNumber",Integer.toString(lineNumber));

            eoDetail.setFieldValueOff("xidid",Integer.toString(masterid));
            eoDetail.setFieldValueOff("stiid", stiid);
            eoDetail.setFieldValueOff("wrhidfrom",Integer.toString(wrhidFrom));
            eoDetail.setFieldValueOff("wrhidto",Integer.toString(wrhidTo));
            // qtyA has no default, unlike netValue or vehicleQty, so it should be set before
            // build().
            eoDetail.setFieldValueOff("stdqtya",Float.toString(RoundingFunctions.RoundQty(qtyA)));

            // only set the optional columns when they exist in the table
            if (DatabaseFunctions.FieldExistsHelper(XVanApp.getAppContext(),"tblWRHDetail",
                    "vehicleQty","0","0","0","0")) {
                // The vehicleQty column check runs again on every build, while the difference
                // column check below is done only once.
                eoDetail.setFieldValueOff("vehicleQty", Float.toString(RoundingFunctions.RoundQty(vehicleQty)));
            }

            // The database is queried only on the first build in the process; later builds read
            // the cached answer.
            if (sDifferenceExists == null) {
                sDifferenceExists = DatabaseFunctions.FieldExistsHelper(XVanApp.getAppContext(), "tblWrhDetail",
                        "difference", "0", "0", "0", "0");
            }
            if (sDifferenceExists) {
                eoDetail.setFieldValueOff("difference", Float.toString(RoundingFunctions.RoundQty(difference)));
            }

            eoDetail.setFieldValueOff("xddnetvalue", Float.toString(RoundingFunctions.RoundQty(netValue)));
            eoDetail.setFieldValueOff("wrhexpiredqty",Float.toString(RoundingFunctions.RoundQty(expiredQtyA)));
            eoDetail.setFieldValueOff("wrhfreshqty", Float.toString(RoundingFunctions.RoundQty(freshQtyA)));
            eoDetail.setFieldValueOff("xddnetunitprice",Float.toString(RoundingFunctions.RoundQty(netUnitPrice)));
            // updQtyA is an Integer but is rounded as a quantity and written in Float.toString
            // form, so a whole count is stored with a decimal part such as ".0".
            eoDetail.setFieldValueOff("updqtya", Float.toString(RoundingFunctions.RoundQty(updQtyA)));
            eoDetail.setFieldValueOff("loadingqty", Float.toString(RoundingFunctions.RoundQty(loadingQtyA)));

            // Kept after all setFieldValueOff calls so the entity is marked for saving only once
            // its fields are complete.
            eoDetail.setEntityObjectsToSave();

            return eoDetail;
        }
    }
}
