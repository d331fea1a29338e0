/*
 * A row that picks one parent planet and an operator for a composite condition. The planet spinner
 * lists the enabled planets. On selection it takes the matching instance from the compute
 * builder's planet set, or the newly built planet if there is no match. The operator spinner
 * stores its position, 0 to 2 for +, - and avr. ConditionRowView.setCondition passes that code to
 * the condition together with the planet.
 */
package app.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.billing.SubscriptionManager;
import app.data.PlanetList;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

public final class ParentRowView extends LinearLayout {

    /**
     * Set only by the planet spinner listener, so getPlanet returns null until a selection has
     * been reported.
     */
    public Planet planet = null;
    /**
     * Position in the operator spinner: 0 is +, 1 is -, 2 is avr. It starts at 0.
     */
    public int operator = 0;
    public TextView title;
    public Spinner planetSpinner;
    public Spinner operatorSpinner;
    /**
     * Planets held by the compute builder for this row's secondary flag. A selected planet is
     * swapped for its instance from this set when one matches.
     */
    public final PlanetList planetSet;

    private Spinner.OnItemSelectedListener operatorListener = new AdapterView.OnItemSelectedListener() {

        public final void onItemSelected(AdapterView<?> adapterView, View v, int i, long j) {
            operator = i;
        }

        public final void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public ParentRowView(Context context, boolean secondary) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.composite_edit_parent_item, this, true);

        this.title = this.findViewById(R.id.ItemTitle);

        this.planetSpinner = this.findViewById(R.id.ParentPlanetSpinner);

        this.operatorSpinner = this.findViewById(R.id.OperatorPlanetSpinner);

        this.title.setText("Parent");

        // Spinner entries come from the enabled planets, built with secondary. Position i in the
        // spinner is index i in list, and onItemSelected relies on that.
        int[] planetIds = SubscriptionManager.getEnabledTabsFor(context, false);
        PlanetList list = new PlanetList();
        for (int planetId : planetIds) {
            list.add(new Planet(planetId, context, secondary));
        }

        String[] ListPlanets = new String[list.size()];
        for (int j = 0; j < list.size(); ++j) {
            ListPlanets[j] = list.get(j).name;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, ListPlanets);
        int layoutResource = android.R.layout.simple_spinner_dropdown_item;
        dataAdapter.setDropDownViewResource(layoutResource);

        // The order here sets the codes stored in operator, so reordering these entries changes
        // the meaning of saved operators.
        String[] operators = new String[3];
        operators[0] = " + ";
        operators[1] = " - ";
        operators[2] = "avr";

        ArrayAdapter<String> operatorsDataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, operators);
        operatorsDataAdapter.setDropDownViewResource(layoutResource);

        ZodiaCompute.ComputeBuilder compute = ZodiaCompute.ComputeBuilder.getBuilder(secondary);
        this.planetSet = compute.getPlanets(false);
        this.planetSpinner.setAdapter(dataAdapter);
        this.planetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView<?> adapterView, View v, int i, long j) {
                // If findPlanet finds no match, the listed planet itself is used. After any
                // selection, planet is therefore not null.
                planet = planetSet.findPlanet(list.get(i));
                if (planet == null) {
                    planet = list.get(i);
                }
            }

            public final void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.operatorSpinner.setAdapter(operatorsDataAdapter);
        this.operatorSpinner.setOnItemSelectedListener(operatorListener);
    }

    public final int getOperator() {
        return this.operator;
    }

    public final Planet getPlanet() {
        return this.planet;
    }

    /**
     * Changes only the stored code. The operator spinner keeps the position it shows, and its next
     * selection overwrites this value.
     */
    public final void setOperator(int i) {
        this.operator = i;
    }
}
