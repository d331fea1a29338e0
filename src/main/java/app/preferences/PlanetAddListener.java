/*
 * Adds the planet chosen in a dialog list to the fragment's static planets list and refreshes the
 * fragment's adapter. For planet numbers 24 and 25, planet 10 or 11 is taken from that list, or
 * built with the fragment's transit flag when it isn't there. That planet is added to the list and
 * attached to the chosen planet through addChild.
 */
package app.preferences;

import android.content.DialogInterface;

import app.data.PlanetList;
import com.pelnedor.astrotab.core.zodiac.Planet;

public final class PlanetAddListener implements DialogInterface.OnClickListener {

    public final PlanetListFragment2 owner;
    public final PlanetList planets;


    public final void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item, so planets must be in the same order as the
        // dialog's entries.
        Planet planet = this.planets.get(which);
        int id = planet.getNumber();
        // Planets 24 and 25 need their parent (10 or 11) in the list as well
        if (id != 24) {
            if (id == 25) {
                PlanetList topPlanets = PlanetListFragment2.planets;
                Planet parent = topPlanets.findPlanetById(11);
                if (parent == null) {
                    parent = new Planet(11, this.owner.requireContext(), PlanetListFragment2.isTransit);
                }
                topPlanets.add(parent);
                planet.addChild(parent);
            }
        } else {
            PlanetList topPlanets = PlanetListFragment2.planets;
            Planet parent = topPlanets.findPlanetById(10);
            if (parent == null) {
                parent = new Planet(10, this.owner.requireContext(), PlanetListFragment2.isTransit);
            }
            topPlanets.add(parent);
            planet.addChild(parent);
        }
        // The chosen planet goes in after any parent, so choosing 24 appends 10 and then 24.
        PlanetListFragment2.planets.add(planet);
        this.owner.adapter.notifyDataSetChanged();
    }

    public PlanetAddListener(PlanetListFragment2 planetListFragment2, PlanetList planetList) {
        this.owner = planetListFragment2;
        this.planets = planetList;
    }
}
