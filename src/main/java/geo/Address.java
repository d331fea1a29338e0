/*
 * A plain, mutable place value built from a geonames Toponym. Equality compares coordinates and
 * both names, while hashing uses coordinates only.
 */
package geo;

import org.geonames.Toponym;

/**
 * A chart place: coordinates in degrees (north/east positive) and the place names shown in titles.
 */
public class Address {
    public double latitude;
    public double longitude;
    /**
     * These start empty, not null; the Toponym constructor replaces them with whatever names the
     * toponym has.
     */
    public String locality = "";
    public String country = "";

    public Address() {
    }

    public Address(Toponym place) {
        latitude = place.getLatitude();
        longitude = place.getLongitude();
        locality = place.getName();
        country = place.getCountryName();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) return false;
        Address a = (Address) o;
        return a.latitude == latitude && a.longitude == longitude
                && String.valueOf(a.locality).equals(String.valueOf(locality)) && String.valueOf(a.country).equals(String.valueOf(country));
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }
}
