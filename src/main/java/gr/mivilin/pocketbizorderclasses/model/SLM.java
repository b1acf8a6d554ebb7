package gr.mivilin.pocketbizorderclasses.model;

import java.io.Serializable;

/**
 * The salesman of the session and his vehicle: the vehicle id, its plates, and the warehouses
 * that stand for the vehicle's stock. Saved in the app holder, hence Serializable.
 */
public class SLM implements Serializable {

    private static final long serialVersionUID = 1L;

    private String slmid;
    private String slmname;
    private String slmcode;
    private int slmType;
    private int SLMDefaultSDTID;
    private String SLMPlates;
    /** Null when the salesman has no vehicle. */
    private Integer SLMVehicleid = null;
    /** Null when the vehicle has no warehouse. */
    private Integer vehicleWRHID = null;
    private int vehicleSecondaryWRHID;

    public String getSlmid() {
        return slmid;
    }

    public void setSlmid(String slmid) {
        this.slmid = slmid;
    }

    public void setSlmname(String slmname) {
        this.slmname = slmname;
    }

    public String getSlmCode() {
        return slmcode;
    }

    public void setSlmcode(String slmcode) {
        this.slmcode = slmcode;
    }

    public int getSlmType() {
        return slmType;
    }

    public void setSlmType(int slmType) {
        this.slmType = slmType;
    }

    public void setSLMDefaultSDTID(int defaultSDTID) {
        this.SLMDefaultSDTID = defaultSDTID;
    }

    public String getSLMPlates() {
        return SLMPlates;
    }

    public void setSLMPlates(String plates) {
        this.SLMPlates = plates;
    }

    public Integer getSLMVehicleid() {
        return SLMVehicleid;
    }

    public void setSLMVehicleid(int vehicleid) {
        this.SLMVehicleid = vehicleid;
    }

    public Integer getVehicleWRHID() {
        return vehicleWRHID;
    }

    public void setVehicleWRHID(int wrhid) {
        this.vehicleWRHID = wrhid;
    }

    public int getVehicleSecondaryWRHID() {
        return vehicleSecondaryWRHID;
    }

    public void setVehicleSecondaryWRHID(int wrhid) {
        this.vehicleSecondaryWRHID = wrhid;
    }
}
