/*
 * Edits a sign criterion, which pairs a planet with a zodiac sign, plus an include/exclude choice.
 * The planet spinner lists enabled planets by id and the sign spinner lists the signs array by
 * row. Their listeners build fresh Planet and ZodiacSign objects into the public fields.
 * getCriteria wraps those fields with the exclusive flag. A Criteria of type 4 is loaded through
 * setSign, setPlanet and setExclusive.
 */
package app.ui.criteria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;

import app.billing.SubscriptionManager;
import app.data.ZodiacSign;
import app.filter.Criteria;

public final class SignCriteriaView extends FrameLayout
{
    /**
     * Sign and planet stay null until their spinner fires or a setter runs, and getCriteria passes
     * them as they are.
     */
    public ZodiacSign sign;
    public Planet planet;
    public final Context context;

    /**
     * Kept in step with the radio group by ModeCheckListener and setExclusive.
     */
    public boolean exclusive;

    public final Spinner planetSpinner;
    public final Spinner signSpinner;
    public final RadioGroup exclusiveGroup;
    
    public SignCriteriaView(Context context, Criteria criteria)
    {
        super(context);
        this.sign = null;
        this.planet = null;
        this.exclusive = false;
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.search_edit_dual_item, this, true);

        final TextView title = (TextView) this.findViewById(R.id.ItemTitle);
        title.setText(context.getString(R.string.search_criteria_sign_title));

        final TextView label = (TextView) this.findViewById(R.id.ParamLabel1);
        label.setText(context.getString(R.string.search_criteria_base));
        
        final TextView label2 = (TextView) this.findViewById(R.id.ParamLabel2);
        label2.setText(context.getString(R.string.search_criteria_sign));

        this.exclusiveGroup = (RadioGroup) this.findViewById(R.id.IncExcGroup);
        this.exclusiveGroup.setOnCheckedChangeListener(new ModeCheckListener(this));

        int[] ids;
        String[] planetNames;

        ids = SubscriptionManager.getEnabledTabsFor(this.context, true);
        planetNames = new String[ids.length];
        
        for(int c = 0; c < ids.length; c++)
        {
            final int j = ids[c];
            planetNames[c] = new Planet(j, this.context, false).name;
        }

        // Final copy the listener can capture, where adapter row n is planetIds[n].
        final int[] planetIds = ids;
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, planetNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.planetSpinner = (Spinner) this.findViewById(R.id.ParamSpinner1);
        this.planetSpinner.setAdapter(arrayAdapter);
        this.planetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int n, long n2) {
                // A row index beyond the id list falls back to planet number 100.
                if (n >= planetIds.length) {
                    final Context context = SignCriteriaView.this.context;
                    SignCriteriaView.this.planet = new Planet(100, context, false);
                    return;
                }
                SignCriteriaView.this.planet = new Planet(planetIds[n], SignCriteriaView.this.context, false);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        String[] signArray = this.context.getResources().getStringArray(R.array.signs);

        final ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, signArray);
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.signSpinner = (Spinner) this.findViewById(R.id.ParamSpinner2);
        this.signSpinner.setAdapter(arrayAdapter2);
        this.signSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int n, long n2) {
                // The row index goes straight to ZodiacSign, so row n of the signs array stands
                // for sign n. Each selection replaces the object rather than updating it.
                SignCriteriaView.this.sign = new ZodiacSign(n, SignCriteriaView.this.context, false);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Type 4 marks a sign criterion. The sign is set before the planet, and both setters
        // ignore null.
        if(criteria != null && criteria.type == 4)
        {
        	setSign(criteria.sign);
        	setPlanet(criteria.planet);
        	setExclusive(criteria.negated);
        }
    }

    /**
     * Either field may be null if nothing was selected or loaded.
     */
    public Criteria getCriteria()
    {
    	return new Criteria(this.exclusive, this.planet, this.sign);
    }
    
    public Planet getPlanet()
    {
    	return this.planet;
    }
    
    public ZodiacSign getSign()
    {
    	return this.sign;
    }
    
    public void setExclusive(boolean exclusive)
    {
    	this.exclusive = exclusive;
    	
    	if(this.exclusive)
    	{
    		this.exclusiveGroup.check(R.id.ExclusiveButton);
    	}
    	else
    	{
    		this.exclusiveGroup.check(R.id.InclusiveButton);
    	}
    }

    /**
     * Stores the planet and selects the row whose enabled id equals its number, with the last
     * match winning. With no match the spinner stays where it was. A changed row makes the
     * listener replace this field with a fresh Planet built from the id.
     */
    public void setPlanet(Planet planet)
    {
    	if(planet == null)
    	{
    		return;
    	}
    	
    	this.planet = planet;
    	
        final int[] enabledTabsFor = SubscriptionManager.getEnabledTabsFor(this.context, true);
    	for(int i = 0; i<enabledTabsFor.length; i++)
    	{
    		if(enabledTabsFor[i] == this.planet.getNumber())
    		{
    			this.planetSpinner.setSelection(i);
    		}
    	}
    	
    }
    
    public void setSign(ZodiacSign sign)
    {
    	if(sign == null)
    	{
    		return;
    	}
    	
    	this.sign = sign; 	
    	
    	int selected = -1;
    	// A value of -1 from singleSign() means no single sign. In that case a one-entry
    	// symbolIndices is used, so {4} selects row 4, and larger sets leave selected at -1.
    	if(this.sign.singleSign() != -1)
    	{
    		selected = this.sign.singleSign();
    	}
    	else
    	{
    		if(this.sign.symbolIndices.length <= 1)
    		{
    			selected = this.sign.symbolIndices[0];
    		}
    	}
    	
    	this.signSpinner.setSelection(selected);
    }
}
