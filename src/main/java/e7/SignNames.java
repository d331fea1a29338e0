/*
 * A sign number indexes v directly; any index outside 0 to 11 throws.
 */
package e7;

/** Short names of the twelve signs, from Aries (0) to Pisces (11). */
public final class SignNames {
    public static final String[] v = {"Ari", "Tau", "Gem", "Can", "Leo", "Vir", "Lib", "Sco", "Sag",
            "Cap", "Aqu", "Pis"};
}
