/*
 * Holds one entry about an invalid SEN row parsed from a JSON object and passes it between Android
 * components as a Parcelable. parseSenInvalidEntry builds the entry: a null or "null" senid gives
 * type NotExist, and any other value gives WrongNumber along with the senid and sennumber.
 * writeToParcel and the private Parcel constructor must handle the six fields in the same order.
 * CREATOR is the hook the platform calls to rebuild an entry from a Parcel.
 */
package gr.mivilin.xvan.usageclasses;

import android.os.Parcel;
import android.os.Parcelable;

import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.pocketbizorderclasses.usageclasses.Globals.SENInvalidRowType;

import org.json.JSONException;

public class SENInvalidEntry implements Parcelable{
	
	/**
	 * The platform looks up this public static CREATOR field to unparcel instances;
	 * createFromParcel delegates to the private constructor so both stay in step with
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<SENInvalidEntry> CREATOR
	    = new Parcelable.Creator <SENInvalidEntry> () {
			public SENInvalidEntry createFromParcel(Parcel in) {
	    		return new SENInvalidEntry(in);
	    	}
	
	   		public SENInvalidEntry[] newArray(int size) {
	       		return new SENInvalidEntry[size];
	    	}
	};

	private Integer senid;	
	private Integer dosid;
	private String doscode;
	private SENInvalidRowType invalidType;
	private int maxinvnumber;
	private int sennumber;
	
	/**
	 * Ids and code start null and the type starts as None; maxinvnumber and sennumber keep their
	 * int default of 0.
	 */
	public SENInvalidEntry(){
		senid = null;
		dosid = null;
		doscode = null;
		invalidType = SENInvalidRowType.None;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; swapping one read without the
	 * matching write misreads every later field. readSerializable is used for the Integer ids so a
	 * null id survives the round trip.
	 */
	private SENInvalidEntry(Parcel in){
		senid = (Integer) in.readSerializable();
		dosid = (Integer) in.readSerializable();
		doscode = in.readString();
		invalidType = (SENInvalidRowType) in.readSerializable();
		maxinvnumber = in.readInt(); 
		sennumber = in.readInt();
	}	
	
	public Integer getSenID() {
		return senid;
	}

	public void setSenID(Integer senid) {
		this.senid = senid;
	}

	public Integer getDosID() {
		return dosid;
	}

	public void setDosID(Integer dosid) {
		this.dosid = dosid;
	}
	
	public String getDosCode() {
		return doscode;
	}
	
	public void setDosCode(String doscode) {
		this.doscode = doscode;
	}

	public SENInvalidRowType getInvalidType() {
		return invalidType;
	}

	public void setInvalidType(SENInvalidRowType invalidType) {
		this.invalidType = invalidType;
	}

	public int getMaxInvNumber() {
		return maxinvnumber;
	}

	public void setMaxInvNumber(int maxinvnumber){
		this.maxinvnumber = maxinvnumber;
	}

	public int getSenNumber() {
		return sennumber;
	}

	public void setSenNumber(int sennumber) {
		this.sennumber = sennumber;
	}

	
	
	public static SENInvalidEntry parseSenInvalidEntry(JSONObject entry) throws JSONException{
		SENInvalidEntry entryParsed = new SENInvalidEntry();
		// Both a JSON null and the literal text "null" in any case count as missing; in that
		// branch senid stays null and sennumber stays 0.
		if(entry.isNull("senid") || entry.getString("senid").equalsIgnoreCase("null")){
			//an den exei simplirothei to senid toto paei
			entryParsed.setInvalidType(SENInvalidRowType.NotExist);
		} else {
			//YPARXEI KAPOIO STIXEIO AUTIS TIS SERIS
			entryParsed.setSenID(entry.getInt("senid"));
			entryParsed.setInvalidType(SENInvalidRowType.WrongNumber);
			// maxsennumber is read only when senid is present, so an entry of type NotExist never
			// needs that key.
			entryParsed.setSenNumber(entry.getInt("maxsennumber") );
		}
		// These three keys are read in both branches; a missing or non-numeric value throws
		// JSONException out of the method and no entry is returned.
		entryParsed.setDosID(entry.getInt("masterdosid"));
		entryParsed.setDosCode(entry.getString("doscode"));
		entryParsed.setMaxInvNumber(entry.getInt("maxinvnumber"));
		return entryParsed;
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Write order must match the Parcel constructor: senid, dosid, doscode, invalidType,
	 * maxinvnumber, sennumber.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(senid);
		dest.writeSerializable(dosid);
		dest.writeString(doscode); 
		dest.writeSerializable(invalidType);
		dest.writeInt(maxinvnumber);
		dest.writeInt(sennumber);
}



}
