/*
 * Represents one astrological house: its number and Roman label, its cusp start, end and span in
 * degrees, and its fractional position by sign. computeCusps has native code refresh the cusp,
 * then derives fraction from mBegin. When the shared compute builder reports a nonzero status, it
 * also logs the degree in a time-sorted cache and notifies observers. Equality and hashing use
 * only the house number.
 */
package com.pelnedor.astrotab.core.zodiac;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.Date;
import java.util.Observable;

import app.data.ComputedDataList;

public class House extends Observable implements Serializable, Cloneable{
	public int mHouseNumber = 0;
	public static final char defaultType = "P".toCharArray()[0];;

	// other house system codes: Koch, Equal, Whole sign, Campanus, Regiomontanus
	static {
		char koch = "K".toCharArray()[0];
		char equal = "E".toCharArray()[0];
		char wholeSign = "W".toCharArray()[0];
		char campanus = "C".toCharArray()[0];
		char regiomontanus = "R".toCharArray()[0];
	}

	public String romanNumeral = "";
	public double mBegin = 0, mEnd = 0, mSpan = 0;
	public double fraction;
	public char type = defaultType;
	public int lastIndex;

	// //CACHE - transient is required because all members are not Serializable
	transient public boolean computed;
	transient public Rect bounds;
	transient public ComputedDataList positionCache;

	/**
	 *
	 * @param houseNumber 1-12 number
	 * @param style P=Placidus, K=Koch, E=Equal, W=WholeSign
	 */
	public House(final char style,final int houseNumber){
		setHouseNumber(houseNumber);
		type = style;
	}

	public void setHouseNumber(int houseNumber) {
		this.mHouseNumber = houseNumber;
		// Any number outside 1 to 12, including the default 0, gets the label "-".
		if (mHouseNumber==1) romanNumeral = "I";
		else if (mHouseNumber==2) romanNumeral = "II";
		else if (mHouseNumber==3) romanNumeral = "III";
		else if (mHouseNumber==4) romanNumeral = "IV";
		else if (mHouseNumber==5) romanNumeral = "V";
		else if (mHouseNumber==6) romanNumeral = "VI";
		else if (mHouseNumber==7) romanNumeral = "VII";
		else if (mHouseNumber==8) romanNumeral = "VIII";
		else if (mHouseNumber==9) romanNumeral = "IX";
		else if (mHouseNumber==10) romanNumeral = "X";
		else if (mHouseNumber==11) romanNumeral = "XI";
		else if (mHouseNumber==12) romanNumeral = "XII";
		else romanNumeral = "-";
	}

	/**
	 * force recompute the house cusp
	 * positionCache get updated if the compute state is valid
	 */
	public final void computeCusps(){
		//update mBegin and mEnd
		if (sweCalcHouse(this) != -1){
			final double beginDeg = mBegin;
			//fractional position
			for (int i = 0 ; i < 12 ; i++){
				// Each sign covers the range (i*30, i*30+30]. For example, mBegin 45 matches i=1
				// and gives fraction 1 + 15/30 = 1.5. A begin of exactly 0, or any value outside
				// (0, 360], matches no sign, so fraction keeps its previous value.
				if ((beginDeg>i*30) && (beginDeg<=(i*30+30))){
					fraction = i + (beginDeg-(i*30)) / 30;
					break;
				}
			}

			//save cache
			ZodiaCompute.ComputeBuilder cmp = ZodiaCompute.ComputeBuilder.getBuilder(false);
			// Caching and observer notification happen only when the builder's status is nonzero.
			// The status is stored with each cached entry.
			if (cmp.status != 0) {
				Date currentTime = cmp.localTime;
				if(positionCache == null){
					positionCache = new ComputedDataList();
				}	
				positionCache.insertSorted(currentTime, (float)beginDeg, cmp.status);
				//notify the observers that the degree has changed
				setChanged();
				notifyObservers();
			}
		}
	}

	public House(int houseNumber) {
		setHouseNumber(houseNumber);
	}

	@Override
	public House clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares bounds and positionCache with
			// the original.
			return (House) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return this;
		}
	}

	/**
	 * computeCusps treats a return of -1 as failure and then skips the fraction, the cache and the
	 * notification.
	 */
	private native int sweCalcHouse(final House h);


	
	/**
	 * Returns true at the first planet that lies in this house. With no arguments it returns
	 * false.
	 */
	public boolean hasPlanet(final Planet... planets) {
		for (Planet pl : planets)
			if (pl.isInHouses(this) )
				return true;
		return false;
	}
	
	@Override
	public boolean equals(final Object comp) {
		// Compares only mHouseNumber, matching hashCode, so houses from different systems with the
		// same number are equal.
		if (comp instanceof House)
			if (mHouseNumber==((House) comp).mHouseNumber)
				return true;
		return false;
	}
	@Override
	public int hashCode() {
		return mHouseNumber;
	}
	@Override
	public String toString() {
		return romanNumeral + "=>" + (float) mBegin + "|" + (float) mEnd + "|" + (float) mSpan;
	}

}
