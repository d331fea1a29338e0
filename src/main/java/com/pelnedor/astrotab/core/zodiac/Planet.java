package com.pelnedor.astrotab.core.zodiac;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.pelnedor.astrotab.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Observable;

import app.data.AspectList;
import app.data.ComputedDataList;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.billing.DisplayHelper;
import app.oblanex.AngleUtil;

/**
 * Planet : planet, fixedstar, dwarf or asteroid class for astrological use 
 */
public class Planet extends Observable implements Serializable, Cloneable {
    // Fixed, so that saved search histories (SearchHistory) that hold planets still load.
    private static final long serialVersionUID = -8466228423794552586L;

    public final BitSet flags = new BitSet(); // bit 0 is set on creation

	public String name = "undefined";// translated name

	// planet id, -1 when undefined
	private int PlanetNumber = -1;

	public int color;

    private transient double Latitude = -1.0, Longitude = -1.0;

	private transient float mSpeed = -1.0f;

	// fractional house and sign positions
	private transient double mHouse = -1.0, mSign = -1.0;

	public int weight;

	public float size = 1f;
	
	// english resource key
	public String lookupKey;

    public transient boolean visible, selected;
	public transient ComputedDataList positionCache;
	public transient AspectList aspects;

	public transient Rect bounds;

	transient public int computeTime;

	public ArrayList<Integer> parentNumbers = new ArrayList<Integer>();

	transient public double displayLongitude = -1.0;

	 
	transient public double previousLongitude = -1.0;
	transient public double gapToNext = -1.0;
	transient public double gapToPrevious = -1.0;

	public transient boolean sidereal;
	public boolean orphan = true;

	public transient int accumulated = -1;

	public BirthRules birthRules;

	public Planet(final int number, final Context context, final boolean sidereal) {
		PlanetNumber = number;
		// The number indexes the planets string array directly, so that array needs an entry at
		// every id used here, including 68 to 70.
		name = context.getResources().getStringArray(R.array.planets)[number];
		// Some ids share a key (10/11, 24/25, 12/13). Unknown ids leave lookupKey null and are
		// only logged.
		if (number==0) lookupKey = "sun";
		else if (number==1) lookupKey = "moon";
		else if (number==2) lookupKey = "mercury";
		else if (number==3) lookupKey = "venus";
		else if (number==4) lookupKey = "mars";
		else if (number==5) lookupKey = "jupiter";
		else if (number==6) lookupKey = "saturn";
		else if (number==7) lookupKey = "uranus";
		else if (number==8) lookupKey = "neptune";
		else if (number==9) lookupKey = "pluto";
		else if (number==69) lookupKey = "midheaven";
		else if (number==70) lookupKey = "ascendant";
		else if (number==17) lookupKey = "ceres";
		else if (number==10) lookupKey = "northnode";
		else if (number==11) lookupKey = "northnode";
		else if (number==24) lookupKey = "southnode";
		else if (number==25) lookupKey = "southnode";
		else if (number==12) lookupKey = "black_moon";
		else if (number==13) lookupKey = "black_moon";
		else if (number==15) lookupKey = "chiron";
		else if (number==16) lookupKey = "pholus";
		else if (number==18) lookupKey = "pallas";
		else if (number==19) lookupKey = "juno";
		else if (number==20) lookupKey = "vesta";
		else if (number==68) lookupKey = "vertex";
		else Log.e("Planet", " resource " + number + " not found");
		color = Color.parseColor("white");
		this.sidereal = sidereal;
		flags.set(0);
	}

	/**
	 * a planet whose position is derived from other planets
	 */
	public Planet(final boolean sidereal) {
		color = Color.parseColor("white");
		birthRules = new BirthRules();
		orphan = false;
		this.sidereal = sidereal;
		flags.set(0);
	}

	/**
	 * True when planet planetId sits in a sign whose ruler is this planet.
	 */
	public boolean isSignConjunctWith(final int planetId) {
		Planet conjunct = ZodiaCompute.ComputeBuilder.getBuilder(sidereal).getPlanets(true).findPlanetById(planetId);
		if (conjunct != null && conjunct.getSignRulerNumber()==PlanetNumber)
			return true;
		else 
			return false;
	}

	public void accumulate(final int increment) {
		// accumulated starts at -1, so a first increment of 5 gives 4.
		accumulated += increment;
	}

	public void resetComputed(){
		// Must be copied before Longitude is cleared, so getMotion can compare the next
		// computation with this one.
		previousLongitude = Longitude;
		Latitude = -1.0;
		Longitude = -1.0;
		displayLongitude = -1.0;
		computeTime = 0;
        mSpeed = -1.0f;
        mHouse = -1.0;
        mSign = -1.0;

        gapToNext = -1.0;
        gapToPrevious = -1.0;
	}

	/**
	 * compute the fractional house position from the given cusps
	 */
	public void computeHouse(final ArrayList<House> houses) {
		// Every matching house overwrites mHouse, so the last match wins. With no match, mHouse
		// keeps its value.
		for (House cusp : houses) {
            if (this.isInHouses(cusp) ){
                final double hMean = cusp.mHouseNumber;
                // Example: cusp 3 begins at 100 with span 30 and longitude is 115, giving 3 +
                // 15/30 = 3.5.
                mHouse = hMean	+ AngleUtil.normalize(Longitude - cusp.mBegin)/ cusp.mSpan; // bracketsIMPORTANT
            }
        }
    }

	/**
	 * take the first number between 90 and 99 not used by the displayed planets
	 * @return boolean true when there is a place for it
	 */
	public boolean assignFreeNumber(final PlanetList displayables){
		// Only ids 90..99 are tried. If all ten are taken it returns false and leaves PlanetNumber
		// unchanged.
		int probe = 90;
		for (;probe<100; probe++)
			if (displayables.findPlanetById(probe) == null){
				PlanetNumber=probe;
				return true;
			}
		return false;
	}

	/**
	 * add a planet this one's position is derived from.
	 */
	public void addChild(Planet newChild) {
		// A planet built from a context has no rules, so its first child turns it into a derived
		// planet.
		if (orphan && birthRules==null){
			Log.w("Planet", "a planet with parent is no more orphan");
			birthRules = new BirthRules();
			orphan = false;
		}
		// Every child goes into the single condition 0, and each call resets its offset to 180.
		BirthRules.BirthCondition condition = birthRules.getOrAddCondition(0, 180);
		// The given planet becomes a position source for this one, combined by addition.
		condition.addInfluence(newChild, 0);
	}

	public void computeSign() {
		final double degree = Longitude ;
		for (int signNb = 0; signNb<12; signNb++){
			// Example: longitude 45 gives mSign 1.5. A longitude of 0, or -1 when not computed,
			// matches no range and leaves mSign unchanged.
			if (degree>(signNb*30) && degree<=(signNb*30+30)){
				mSign = signNb + ((degree-(signNb*30))/30);
				break;
			}
		}
	}

	/**
	 * compute the planet position natively
	 * @return boolean saying if the action is ok or ko
	 */
	public boolean computePosition(final ZodiaCompute.ComputeBuilder builder) {
		long time = System.currentTimeMillis();			

		// Set before the native call so notifyObservers below can fire. It is cleared afterwards
		// whether or not observers were notified.
		setChanged();

		final int result = sweCalcPlanet(this);
		
		if (result != -1) {
			computeTime = (int) (System.currentTimeMillis() - time);
			displayLongitude = Longitude;

		 	// ascendant don't use calc but cusp, so no speed. MC/IC unsure
			if (this.hasNumber(70) || this.hasNumber(69))//HACK
				mSpeed = 311.724f;

			//compute sign anyway
			computeSign();

			//notify the observers that the degree has changed
		 	if (builder.computeFlags.get(4) || builder.computeFlags.get(3))
		 		notifyObservers();

			clearChanged();

			//save cache
			ZodiaCompute.ComputeBuilder cmp = ZodiaCompute.ComputeBuilder.getBuilder(sidereal);
			// The planet cache only takes status 2, while House caches any non-zero status.
			if (cmp.status == 2) {
				Date currentTime = cmp.localTime;
				if(positionCache == null){
					positionCache = new ComputedDataList();
				}	
				positionCache.insertSorted(currentTime, (float)Longitude, cmp.status);
			}
			
			return true;
		}else {
			Log.e("SEcompute", "cannot compute "+name);
			return false;
		}
	}

	private native int sweCalcPlanet(final Planet planet);
	
	public void resetAspects() {
		if(this.getAspects() != null)
			this.getAspects().clear();
		else
			aspects = new AspectList();
	}
	
	public Planet clone() {
		try {

			// Shallow copy: flags, positionCache, parentNumbers and birthRules are shared with the
			// original. Only aspects gets a fresh list.
			Planet clone = (Planet) super.clone();
			clone.aspects = new AspectList(this.getAspects());
			return clone;
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
			return this;
		}
	}

	public boolean hasNumber(int soughtId){
		return PlanetNumber==soughtId;
	}
	
	/**
	 * Compare element using the planet number
	 */
	@Override
	public boolean equals(Object comp) {
		// Equality uses the planet number only, so derived planets still at -1 all compare equal.
		if (comp instanceof Planet)
			if (PlanetNumber == ((Planet) comp).PlanetNumber)
				return true;
		return false;
	}

	public AspectList getAspects() {
		if (aspects==null)
			aspects=new AspectList();
		return aspects;
	}

    public boolean isFlagged(){return flags.get(0);}

	public double getHouse() {
		return mHouse;
	}

	public int getHouseIndex() {
		// -1 when not computed. Otherwise the result is clamped to 0..11, so mHouse 3.5 gives
		// index 2.
		if (mHouse==-1.0)
			return -1;
		return Math.max(Math.min((int) Math.floor(mHouse)-1, 11), 0);
	}

	public int getNumber() {
		return PlanetNumber;
	}



	/**
	 * @return smallerShort name of the planet in english
	 */
	public String getShortName(){
		if (PlanetNumber==0) 	return "sun";
		else if (PlanetNumber==1) 	return "moon";
		else if (PlanetNumber==2) return "merc";
		else if (PlanetNumber==3)	return "venu";
		else if (PlanetNumber==4)	return "mars";
		else if (PlanetNumber==5) return "jupi";
		else if (PlanetNumber==6)	return "satu";
		else if (PlanetNumber==7)  return "uran";
		else if (PlanetNumber==8) return "nept";
		else if (PlanetNumber==9)	return "plut";
		else if (PlanetNumber==69) return "MC";
		else if (PlanetNumber==70) return "ASC";
		else if (PlanetNumber==11)	return "nnode";
		else if (PlanetNumber==10)	return "nnode";
		else if (PlanetNumber==25)	return "snode";
		else if (PlanetNumber==24)	return "snode";
		else if (PlanetNumber==13)	return "bmoon";
		else if (PlanetNumber==12)	return "bmoon";
		else if (PlanetNumber==68)	return "vertex";
		else if (PlanetNumber==15)	return "chir";
		else if (PlanetNumber==16)  return "phol";
		else if (PlanetNumber==17) 	return "cere";
		else if (PlanetNumber==18)	return "pall";
		else if (PlanetNumber==19)	return "juno";
		else if (PlanetNumber==20) 	return "vest";
		else return "";
	}

	public double getLongitude() {
		return Longitude;
	}

	/**
	 * return a paint with it's color, or gray if he has no aspects
	 */
	public Paint getPaint() {
		if (aspects != null && aspects.size() > 0)
			return DisplayHelper.tintPaint(color);
		else return DisplayHelper.tintPaint(Color.parseColor("gray"));
	}
	
	/**
	 * get the deplacement instaneously, not simply the speed
	 * @return longitude change since the previous computation, in degrees
	 */
	public float getMotion() {
		// Before any previous computation a fixed 0.1 is returned.
		if (previousLongitude==-1.0)
			return 0.1f;
		double ret = (Longitude-previousLongitude);
		// Wraps across 0: from 359 to 1 gives -358, then 2. From 1 to 359 gives 358, then -2.
		if (ret<-180)
			ret = 360+ret ;
		if (ret>180)
			ret = (360-ret)*(-1);
		return (float) ret;
	}

	public PlanetList getCopies() {

		 PlanetList planets = ZodiaCompute.ComputeBuilder.getBuilder(sidereal).getPlanets(true);
		 PlanetList copies = new PlanetList();
		 for (Planet copie : planets)
			 if (copie.getSignRulerNumber()==PlanetNumber)
				 copies.add(copie);
		 return copies;
	}

	 /**
	  * @return the number of the ruler of this planet's sign
	  */
	 public int getSignRulerNumber() {
		 final ZodiacSign sign = new ZodiacSign(getSignIndex(), null, false) ;
		 return sign.rulerIndex();// the index of the ruler in the PlannetList
	 }

	public double getSignPosition() {
		// Computed lazily. If Longitude is still unset, mSign stays -1.
		if (mSign==-1.0)
			computeSign();
		return mSign;
	}
	public int getSignIndex() {
		if (mSign==-1.0)
			computeSign();
		// Gives -1 when the sign could not be computed.
		return (int) Math.floor(mSign);
	}
	public float getSpeed() {
		return mSpeed;
	}

	@Override
	public String toString() {
		return  name + 			
				"("+computeTime+"ms)"+
				"=>lon/lat="+(float) Longitude+"/"+(float) Latitude+
				"|house="+(float) mHouse+
				"|sign="+ (float)mSign +"\n";
	}

	public boolean giveBirth(){
		if (birthRules!=null){
			setChanged();
			final BirthRules rules = birthRules;
			// the first applied influence sets the initial position
			boolean inFirst = true;
			//apply all known conditions for this child
			for (BirthRules.BirthCondition regle : rules.conditions){
				boolean applies;
				switch (regle.condition){
					case 0: // no condition
						applies = true;
						break;
					case 1: { // AM (night) : sun in houses I to VI
						ZodiaCompute.ComputeBuilder cmp = ZodiaCompute.ComputeBuilder.getBuilder(sidereal);
						applies = cmp.getPlanets(true).findPlanetById(0).isInHouses(cmp.getHouses().subList(0, 6).toArray(new House[0]));
						break;
					}
					case 2: { // PM (day) : sun in houses VII to XII
						ZodiaCompute.ComputeBuilder cmp = ZodiaCompute.ComputeBuilder.getBuilder(sidereal);
						applies = cmp.getPlanets(true).findPlanetById(0).isInHouses(cmp.getHouses().subList(6, 12).toArray(new House[0]));
						break;
					}
					default:
						applies = false;
				}

				if (applies){
					//parse all our influences to apply them
					for (BirthRules.BirthInfluence influence : regle.influences){
						final Planet parent = influence.planet;
						final double refXlong = parent.Longitude, 
								  refYlat = parent.Latitude;
						final float refZSpeed = parent.mSpeed;
						// The first influence sets only longitude, from the parent and the
						// condition offset, e.g. parent 30 with offset 180 under operation 0 gives
						// 210. Latitude and speed keep their values.
						if (inFirst){
							switch (influence.operation){
								case 0:	Longitude = AngleUtil.normalize(refXlong+regle.offset);break;
								case 1:	Longitude = AngleUtil.normalize(refXlong-regle.offset);break;
								case 2:	Longitude = AngleUtil.average(refXlong, regle.offset);break;
								default:break;
							}
							inFirst = false;
							// Skips the combining step so the first influence is not applied
							// twice.
							continue;
						}
						switch (influence.operation){
							case 0: // addition
								Longitude = AngleUtil.normalize(Longitude + refXlong); 
								Latitude = Latitude + refYlat; 
								mSpeed = (mSpeed + refZSpeed)/2;
								break;
							case 1: // subtraction
								Longitude = AngleUtil.normalize(Longitude - refXlong); 
								Latitude = Latitude - refYlat;
								mSpeed = (mSpeed - refZSpeed)/2;
								break;
							case 2: // average
								Longitude = AngleUtil.average(Longitude, refXlong); 
								Latitude = (Latitude + refYlat)/2;
								mSpeed = (mSpeed + refZSpeed)/2;
								break;
							default: //do nothing
						}
					}
				}
			}
            Log.i(rules.tag, "new born : " + this);
			// Kept in step with Longitude, as computePosition does.
			displayLongitude = Longitude;
			computeSign();
			//update has been done
			notifyObservers();

			clearChanged();
			return true;
		}
		Log.e("giveBirth", "child have no parent");
		return false;
	}

	/**
	 * a planet can be in a house spanning 0 deg i.e. 350deg -> 10deg
	 * ascendant and midheaven are never in a house
	 */
	public boolean isInHouses(final House... houses) {
		if ( (PlanetNumber==70) || (PlanetNumber==69) ){
			return false;
		}

		for (House house : houses){

			final double deg = house.mBegin;
			final double span = house.mEnd;
			final double degLength = AngleUtil.normalize(span - deg);

			// Begin is inclusive and end exclusive. With 350 to 10, both 355 and 5 are inside and
			// 10 is outside.
			if (deg > span){ // jump from 360-0/0-360
				if((Longitude>=deg && Longitude<360.0) || (Longitude>=0 && Longitude<span)){
					return true;
				}
			} else
				if (Longitude>=deg && Longitude<(deg+degLength)){
					return true;
				}
		}
		return false;
	}

	public boolean isNear(double ref){
		//translate deg
		double deg = AngleUtil.normalize(Longitude);
		double span = AngleUtil.normalize(ref);

		// test limb distance
		int razor = 10; // max reasonable orb rules error
		// Strictly less than 10 degrees apart along the shorter arc, across 0 too.
		if (AngleUtil.deviationFrom(deg, span, 0) < razor){
			return true;
		}
		return false;
	}

	public boolean isInSigns(final ZodiacSign... signs){
		for (ZodiacSign sign : signs){
			int signIndex = sign.singleSign();
			// A sign with no single index ends the whole check with false, even if a later sign
			// would match.
			if (signIndex == -1){
				return false;
			}
			int deg = signIndex*30;
			int degAbove =  deg+30;

			// Both bounds are exclusive, so exactly 30 lies in neither sign 0 nor sign 1.
			if (Longitude>deg && Longitude<degAbove){
				return true;
			}
		}
		return false;
	}

	public boolean isRuler() {
		return getSignRulerNumber()==PlanetNumber;
	}

	public boolean isExalted() {
		int ruler = -1;
		if (getSignIndex()==0 && (PlanetNumber==0 || PlanetNumber==9))// aries sun & pluto
			return true;

		// except the special case of aries, trust exaltation only
		if (getSignIndex()==1) ruler = 1;//taurus moon
		else if (getSignIndex()==3) ruler = 5;//cancer jupiter
		else if (getSignIndex()==4) ruler = 8;//leo neptune
		else if (getSignIndex()==5) ruler = 2;//virgo mercury
		else if (getSignIndex()==6) ruler = 6;//libra saturne
		else if (getSignIndex()==7) ruler = 7;//scorpio uranus
		else if (getSignIndex()==9) ruler = 4;//capricorn mars
		else if (getSignIndex()==11) ruler = 3;// pisces venus
		else {
			Log.i("planet",name+" exaltation cannot be defined");
			ruler = -1;
		}

		if (ruler == -1)
			return false;
		else
			return ruler==PlanetNumber;
	}

    public final class BirthRules implements Serializable {
		//debug purpose
		public final String tag = BirthRules.class.getSimpleName();

		//rules stored in a list
		public final ArrayList<BirthCondition> conditions = new ArrayList<BirthCondition>();

		public BirthCondition getOrAddCondition(final int condition, final int center){

			// One entry per condition code. Asking again for an existing code overwrites its
			// offset instead of adding a new entry.
			for (BirthCondition rule : conditions){
				if (condition==rule.condition){
					rule.offset = center;
					return rule;
				}
			}

			BirthCondition newOne = new BirthCondition(condition, center);
			conditions.add(newOne);
			return newOne;
		}

		public final class BirthCondition implements Serializable {
			//condition : 0 = none, 1 = AM (night), 2 = PM (day)
			public final int condition;
            //initial conditionset
			public int offset;
			//all planets who contribute in this condition
			public final ArrayList<BirthInfluence> influences = new ArrayList<BirthInfluence>();

			/**
			 * @param condition
			 * @param offset
			 */
			public BirthCondition(final int condition, final int offset) {
				this.condition = condition;
                this.offset = offset;
			}
			
			public void addInfluence(final Planet planet, final int operation)
            {
				//maintain link
				Integer parentNumber = Planet.this.getNumber();
				// Each call appends this planet's number to the given planet's parentNumbers, so
				// adding the same planet twice records it twice.
				if (planet.parentNumbers==null)
					planet.parentNumbers=new ArrayList<Integer>();
				planet.parentNumbers.add(parentNumber);

				BirthInfluence birthInfluence = new BirthInfluence(planet, operation);
				influences.add(birthInfluence);
			}
			
			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();

                switch (condition)
                {
                    case 0:
                        builder.append("Condition : none \n");
                        break;
                    case 1:
                        builder.append("Condition : AM (night)"+"\n");
                        break;
                    case 2:
                        builder.append("Condition : PM (day)"+"\n");
                        break;
                }
				builder.append("  initial offset : ").append(offset).append("\n");

				for (BirthInfluence influence : influences)
                {
					switch (influence.operation){
					case 0 :
						builder.append("  + ");
						break;
					case 1 :
						builder.append("  - ");
						break;
					case 2 :
						builder.append("  avr ");
						break;

					}
					builder.append(influence.planet.name).append(" (").append((int)influence.planet.getLongitude()).append(")\n");

				}
					
				return builder.toString();
			}
		}



        public final class BirthInfluence implements Serializable {
            //operation : 0 = addition, 1 = subtraction, 2 = average
            public Planet planet;
            public int operation;
			
			public BirthInfluence(Planet planet, int operation) {
				this.planet = planet;
				this.operation = operation;
			}
		}
	}
	
}
