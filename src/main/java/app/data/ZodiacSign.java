/*
 * Represents either one zodiac sign or a group of signs that share an element, quadruplicity or
 * polarity, selected by one index in the range 0 to 20. The constructor fills the member signs and
 * their symbol codes; given a context it also loads the name and, when selected, a colour picked
 * by element from preferences. singleSign tells a single sign from a group, and abbreviation and
 * rulerIndex build on it. computeScore totals the accumulated weight of the planets found in the
 * sign or group.
 */
package app.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.pelnedor.astrotab.R;
import app.filter.AppPreferences;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.io.Serializable;

/**
 * Java serialization skips the transient fields, which come back as 0, null or false rather than
 * their initial values.
 */
public final class ZodiacSign implements Serializable {

    /**
     * Returned by singleSign for a group of signs.
     */
    private static final int UNDEFINED = -1;

    /**
     * Signs 0 to 11 in zodiac order; the same index picks the entry in the signs name array.
     */
    private static final int ARIES = 0;
    private static final int TAURUS = 1;
    private static final int GEMINI = 2;
    private static final int CANCER = 3;
    private static final int LEO = 4;
    private static final int VIRGO = 5;
    private static final int LIBRA = 6;
    private static final int SCORPIO = 7;
    private static final int SAGITTARIUS = 8;
    private static final int CAPRICORN = 9;
    private static final int AQUARIUS = 10;
    private static final int PISCES = 11;

    /**
     * Group codes continue after the signs, so one index space covers both, and these values are
     * also the entries of symbolIndices.
     */
    private static final int ELEMENT_FIRE = 12;
    private static final int ELEMENT_EARTH = 13;
    private static final int ELEMENT_AIR = 14;
    private static final int ELEMENT_WATER = 15;
    private static final int QUADRUPLICITY_CARDINAL = 16;
    private static final int QUADRUPLICITY_FIXED = 17;
    private static final int QUADRUPLICITY_MUTABLE = 18;
    private static final int POLARITY_MASCULINE = 19;
    private static final int POLARITY_FEMININE = 20;

    // planet indices returned by rulerIndex()
    private static final int SUN = 0;
    private static final int MOON = 1;
    private static final int MERCURY = 2;
    private static final int VENUS = 3;
    private static final int MARS = 4;
    private static final int JUPITER = 5;
    private static final int SATURN = 6;
    private static final int URANUS = 7;
    private static final int NEPTUNE = 8;
    private static final int PLUTO = 9;

    /**
     * Defaults to the empty string so equals has a non-null value when no context was given.
     */
    public String name = "";
    public String label;
    public String code;
    public String description;
    /**
     * Member signs: one for 0 to 11, three for an element, four for a quadruplicity, six for a
     * polarity; left null for an index outside 0 to 20.
     */
    public int[] signIndices;
    /**
     * For a single sign: element, quadruplicity, polarity, in that order; for a group, only the
     * group's own code.
     */
    public int[] symbolIndices;

    /**
     * Stays -1 until computeScore runs; after deserialization it reads 0, since field initializers
     * are not rerun.
     */
    public transient int dignityScore = -1;
    public transient Rect bounds;
    /**
     * Set only when a context is given and selected is true; otherwise 0.
     */
    public transient int color;
    public transient boolean selected;

    /**
     * Constructor for a collection of signs
     *
     * @param index  index of collection of signs to use
     * @param context used to load the sign name, may be null
     * @param selected whether to load the sign color
     */
    public ZodiacSign(int index, Context context, boolean selected) {

        // The index picks exactly one branch; for example 14 (ELEMENT_AIR) gives signIndices
        // {GEMINI, LIBRA, AQUARIUS} and symbolIndices {ELEMENT_AIR}.
        if (index == ARIES) {

            signIndices = new int[] {
                ARIES
            };

            symbolIndices = new int[] {
                ELEMENT_FIRE, QUADRUPLICITY_CARDINAL, POLARITY_MASCULINE
            };

        } else if (index == TAURUS) {

            signIndices = new int[] {
                TAURUS
            };

            symbolIndices = new int[] {
                ELEMENT_EARTH, QUADRUPLICITY_FIXED, POLARITY_FEMININE
            };

        } else if (index == GEMINI) {

            signIndices = new int[] {
                GEMINI
            };

            symbolIndices = new int[] {
                ELEMENT_AIR, QUADRUPLICITY_MUTABLE, POLARITY_MASCULINE
            };

        } else if (index == CANCER) {

            signIndices = new int[] {
                CANCER
            };

            symbolIndices = new int[] {
                ELEMENT_WATER, QUADRUPLICITY_CARDINAL, POLARITY_FEMININE
            };

        } else if (index == LEO) {

            signIndices = new int[] {
                LEO
            };

            symbolIndices = new int[] {
                ELEMENT_FIRE, QUADRUPLICITY_FIXED, POLARITY_MASCULINE
            };

        } else if (index == VIRGO) {

            signIndices = new int[] {
                VIRGO
            };

            symbolIndices = new int[] {
                ELEMENT_EARTH, QUADRUPLICITY_MUTABLE, POLARITY_FEMININE
            };

        } else if (index == LIBRA) {

            signIndices = new int[] {
                LIBRA
            };

            symbolIndices = new int[] {
                ELEMENT_AIR, QUADRUPLICITY_CARDINAL, POLARITY_MASCULINE
            };

        } else if (index == SCORPIO) {

            signIndices = new int[] {
                SCORPIO
            };

            symbolIndices = new int[] {
                ELEMENT_WATER, QUADRUPLICITY_FIXED, POLARITY_FEMININE
            };

        } else if (index == SAGITTARIUS) {

            signIndices = new int[] {
                SAGITTARIUS
            };

            symbolIndices = new int[] {
                ELEMENT_FIRE, QUADRUPLICITY_MUTABLE, POLARITY_MASCULINE
            };

        } else if (index == CAPRICORN) {

            signIndices = new int[] {
                CAPRICORN
            };

            symbolIndices = new int[] {
                ELEMENT_EARTH, QUADRUPLICITY_CARDINAL, POLARITY_FEMININE
            };

        } else if (index == AQUARIUS) {

            signIndices = new int[] {
                AQUARIUS
            };

            symbolIndices = new int[] {
                ELEMENT_AIR, QUADRUPLICITY_FIXED, POLARITY_MASCULINE
            };

        } else if (index == PISCES) {

            signIndices = new int[] {
                PISCES
            };

            symbolIndices = new int[] {
                ELEMENT_WATER, QUADRUPLICITY_MUTABLE, POLARITY_FEMININE
            };

        } else if (index == ELEMENT_FIRE) {

            // Element members are four signs apart: fire is 0, 4 and 8.
            signIndices = new int[] {
                ARIES, LEO, SAGITTARIUS
            };

            symbolIndices = new int[] {
                ELEMENT_FIRE
            };

        } else if (index == ELEMENT_AIR) {

            signIndices = new int[] {
                GEMINI, LIBRA, AQUARIUS
            };

            symbolIndices = new int[] {
                ELEMENT_AIR
            };

        } else if (index == ELEMENT_WATER) {

            signIndices = new int[] {
                CANCER, SCORPIO, PISCES
            };

            symbolIndices = new int[] {
                ELEMENT_WATER
            };

        } else if (index == ELEMENT_EARTH) {

            signIndices = new int[] {
                TAURUS, VIRGO, CAPRICORN
            };

            symbolIndices = new int[] {
                ELEMENT_EARTH
            };

        } else if (index == QUADRUPLICITY_CARDINAL) {

            // Quadruplicity members are three signs apart: cardinal is 0, 3, 6 and 9.
            signIndices = new int[] {
                ARIES, CANCER, LIBRA, CAPRICORN
            };

            symbolIndices = new int[] {
                QUADRUPLICITY_CARDINAL
            };

        } else if (index == QUADRUPLICITY_FIXED) {

            signIndices = new int[] {
                TAURUS, LEO, SCORPIO, AQUARIUS
            };

            symbolIndices = new int[] {
                QUADRUPLICITY_FIXED
            };

        } else if (index == QUADRUPLICITY_MUTABLE) {

            signIndices = new int[] {
                GEMINI, VIRGO, SAGITTARIUS, PISCES
            };

            symbolIndices = new int[] {
                QUADRUPLICITY_MUTABLE
            };

        } else if (index == POLARITY_MASCULINE) {

            // Masculine signs are the even indices and feminine signs the odd ones.
            signIndices = new int[] {
                ARIES, GEMINI, LEO, LIBRA, SAGITTARIUS, AQUARIUS
            };

            symbolIndices = new int[] {
                POLARITY_MASCULINE
            };

        } else if (index == POLARITY_FEMININE) {

            signIndices = new int[] {
                TAURUS, CANCER, VIRGO, SCORPIO, CAPRICORN, PISCES
            };

            symbolIndices = new int[] {
                POLARITY_FEMININE
            };
        }

        if (context != null) {

            // The raw index is used, so a group index needs the signs array to hold an entry up to
            // 20.
            this.name = context.getResources().getStringArray(R.array.signs)[index];


            if (selected){
                // Called before the static AppPreferences.prefs is read below.
                AppPreferences.getInstance(context);

                // color chosen for the element of the sign, yellow by default
                final int element = symbolIndices[0];
                // Quadruplicity and polarity groups have no element at position 0, so they keep this
                // default.
                int signColor = Color.YELLOW;
                // For a single sign or an element group, position 0 holds the element code, so one
                // of these four keys is read.
                if (element == ELEMENT_FIRE) {
                    signColor = AppPreferences.prefs.getInt("sign_color_fire", Color.YELLOW);
                } else if (element == ELEMENT_AIR) {
                    signColor = AppPreferences.prefs.getInt("sign_color_air", Color.YELLOW);
                } else if (element == ELEMENT_WATER) {
                    signColor = AppPreferences.prefs.getInt("sign_color_water", Color.YELLOW);
                } else if (element == ELEMENT_EARTH) {
                    signColor = AppPreferences.prefs.getInt("sign_color_earth", Color.YELLOW);
                }
                // The colour is stored only in this branch.
                this.color = signColor;
            }
        }
    }

    /**
     * Obtains the three-letter abbreviation of a single sign
     *
     * @return sign abbreviation, or an empty string for a compound of signs
     */
    public String abbreviation() {
        // Stays empty for a group, since singleSign then returns -1 and no branch matches.
        String signAbbrev = "";
        if (singleSign() == ARIES) {
            signAbbrev = "ari";
        } else if (singleSign() == TAURUS) {
            signAbbrev = "tau";
        } else if (singleSign() == GEMINI) {
            signAbbrev = "gem";
        } else if (singleSign() == CANCER) {
            signAbbrev = "can";
        } else if (singleSign() == LEO) {
            signAbbrev = "leo";
        } else if (singleSign() == VIRGO) {
            signAbbrev = "vir";
        } else if (singleSign() == LIBRA) {
            signAbbrev = "lib";
        } else if (singleSign() == SCORPIO) {
            signAbbrev = "sco";
        } else if (singleSign() == SAGITTARIUS) {
            signAbbrev = "sag";
        } else if (singleSign() == CAPRICORN) {
            signAbbrev = "cap";
        } else if (singleSign() == AQUARIUS) {
            signAbbrev = "aqu";
        } else if (singleSign() == PISCES) {
            signAbbrev = "pis";
        }
        return signAbbrev;
    }

    /**
     * Gets the index of corresponding master to the sign
     * with the most traditional association.
     *
     * @return index related to the traditional master corresponding to the sign
     * or -1 if undefined
     */
    public int rulerIndex() {
        // Mercury and Venus each serve two signs here, and every other ruler serves one.
        if (singleSign() == ARIES) {
            return MARS;
        } else if (singleSign() == TAURUS) {
            return VENUS;
        } else if (singleSign() == GEMINI) {
            return MERCURY;
        } else if (singleSign() == CANCER) {
            return MOON;
        } else if (singleSign() == LEO) {
            return SUN;
        } else if (singleSign() == VIRGO) {
            return MERCURY;
        } else if (singleSign() == LIBRA) {
            return VENUS;
        } else if (singleSign() == SCORPIO) {
            return PLUTO;
        } else if (singleSign() == SAGITTARIUS) {
            return JUPITER;
        } else if (singleSign() == CAPRICORN) {
            return SATURN;
        } else if (singleSign() == AQUARIUS) {
            return URANUS;
        } else if (singleSign() == PISCES) {
            return NEPTUNE;
        } else {
            // A group of signs is logged as an error and yields -1.
            Log.e("Sign", "undefined master is not possible");
            return -1;
        }
    }

    /**
     * Check if an index of zodiac sign correspond to a single sign
     * <p/>
     * A single sign is not a compound of signs.
     *
     * @return the sign's index or -1 for a compound of signs
     */
    public int singleSign() {
        // A one-entry array yields its only sign; a null array from an unknown index makes this
        // line throw.
        if (signIndices.length > 1) {
            return UNDEFINED;
        } else {
            return signIndices[0];
        }
    }

    /**
     * Computes the "strength" score for the current sign.
     * <p/>
     * The value is the sum of the accumulated weights of the planets
     * present in the list of planets.
     * <p/>
     * The weight is added only when a planet is in the sign, or in one of the signs,
     * for which we are trying to evaluate the score.
     */
    public void computeScore(PlanetList pl) {

        // Reset on each call so that repeated scoring does not accumulate.
        dignityScore = 0;

        for (Planet p : pl) {
            // A single sign is passed to isInSigns as it is.
            if (signIndices.length == 1) {
                if (p.isInSigns(this)) {
                    dignityScore += p.accumulated;
                }
            } else {
                // For a group, temporary signs without a context are rebuilt for every planet; the
                // fire group builds Aries, Leo and Sagittarius each time.
                final ZodiacSign sigList[] = new ZodiacSign[signIndices.length];

                int i = 0;
                for (int signNum : signIndices) {
                    sigList[i] = new ZodiacSign(signNum, null, false);
                    i++;
                }

                // The planet's weight counts once when isInSigns reports a match against any
                // member list.
                if (p.isInSigns(sigList)) {

                    dignityScore += p.accumulated;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ZodiacSign)) {
            return false;
        }
        final ZodiacSign sign = (ZodiacSign) o;
        // Equality rests only on name, so signs built without a context keep the default name and
        // are all equal to one another.
        return (name.equals(sign.name));
    }

}
