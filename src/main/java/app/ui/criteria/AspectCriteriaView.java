/*
 * Edits one aspect search criterion: an aspect type, two planets and an include/exclude choice.
 * The aspect spinner lists the aspects enabled by the subscription plus extension entries, and
 * both planet spinners list the enabled planets. Spinner listeners write each choice into the
 * public fields, and getAspect or getCriteria copy the two planets into the held Aspect before
 * handing it out. The mode from setMode picks the planet labels and the dual-chart flag, and
 * decides whether the same planet may be picked twice.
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
import android.widget.Toast;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import app.billing.AstroMode;
import app.billing.SubscriptionManager;
import app.filter.Criteria;

public final class AspectCriteriaView extends FrameLayout
{
    /**
     * Created by the first aspect-spinner selection or set by setAspect, so getAspect and
     * getCriteria need one of those to have happened first.
     */
    public Aspect aspect;
    public Planet firstPlanet;
    public Planet secondPlanet;
    public boolean exclusive;
    public final Spinner aspectSpinner;
    public final Spinner firstPlanetSpinner;
    public final Spinner secondPlanetSpinner;
    /**
     * Indexed by aspect number: each enabled aspect's name sits at its own index, and the
     * extension names follow the highest one.
     */
    public String[] aspectNames;
    public final Context context;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final RadioGroup incExcGroup;
    /**
     * Label mode from setMode. Modes 0 and 1 forbid the same planet in both spinners, and
     * isDualChartModeId on this value sets the dual-chart flag.
     */
    public int mode;

    public AspectCriteriaView(Context context, Criteria criteria)
    {
        super(context);
        this.firstPlanet = null;
        this.secondPlanet = null;
        this.aspect = null;
        this.exclusive = false;
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.search_edit_triple_item, this, true);

        final TextView title = ((TextView) this.findViewById(R.id.ItemTitle));
        title.setText(context.getString(R.string.search_criteria_planet_title));

        final TextView label = ((TextView) this.findViewById(R.id.ParamLabel1));
        label.setText(context.getString(R.string.search_criteria_base));

        this.firstLabel = (TextView) this.findViewById(R.id.ParamLabel2);
        this.secondLabel = (TextView) this.findViewById(R.id.ParamLabel3);

        this.incExcGroup = (RadioGroup) this.findViewById(R.id.IncExcGroup);
        this.incExcGroup.setOnCheckedChangeListener(new ExclusiveCheckListener2(this));

        final int[] enabledAspectIndices = SubscriptionManager.getEnabledTabs(context);

        String[] extensionNames = this.getResources().getStringArray(R.array.aspects_extention);
        // Sized for every enabled aspect plus every extension. Example: enabled {0, 1, 2} and two
        // extensions give length 5, with names in slots 0 to 2 and extensions in 3 and 4.
        this.aspectNames = new String[enabledAspectIndices.length + extensionNames.length];
        // The extension entries follow the last enabled aspect index
        int position = 0;
        for(int c = 0; c<enabledAspectIndices.length; c++)
        {
            position = enabledAspectIndices[c];
            // The slot is the aspect's own index, not the loop counter, so the spinner row equals
            // the index into the aspects array.
            this.aspectNames[position] =  context.getResources().getStringArray(R.array.aspects)[position];
        }

        for(String s : extensionNames)
        {
            // Pre-increment places the first extension just after the last enabled index rather
            // than over it.
            this.aspectNames[++position] =  s;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, 
    		android.R.layout.simple_spinner_item, this.aspectNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.aspectSpinner = (Spinner) this.findViewById(R.id.ParamSpinner1);
        this.aspectSpinner.setAdapter(adapter);
        this.aspectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
	    	@Override
	    	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
	    	{
	    		// The dual-chart flag is read from mode only when the Aspect is first built; later
	    		// selections only pass the new name to setTypeByName.
	    		if(AspectCriteriaView.this.aspect == null)
	    		{
	    			AspectCriteriaView.this.aspect = new Aspect(AspectCriteriaView.this.context,
	        		AspectCriteriaView.this.aspectNames[position], AstroMode.isDualChartModeId(mode));
	    		}
	    		else 
	    		{
	    			// Changes the existing Aspect in place, including one handed in through
	    			// setAspect, instead of replacing it.
	    			AspectCriteriaView.this.aspect.setTypeByName(
	        			AspectCriteriaView.this.context, 
	            		AspectCriteriaView.this.aspectNames[position]);
				}
	    	}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}    	
        });
        
        String[] planetNames;
        final int[] ids = SubscriptionManager.getEnabledTabsFor(this.context, true);
        planetNames = new String[ids.length];
        
        for(int c = 0; c < ids.length; c++)
        {
            final int j = ids[c];
            planetNames[c] = new Planet(j, this.context, false).name;
        }
        
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, planetNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.firstPlanetSpinner = ((Spinner) this.findViewById(R.id.ParamSpinner2));
        this.firstPlanetSpinner.setAdapter(arrayAdapter);
        this.firstPlanetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> adapterView, View view, int n, long n2)
            {
                // Kept so that a refused pick can be undone below.
                final Planet firstPlanet = AspectCriteriaView.this.firstPlanet;
                // A row index beyond the id list falls back to planet number 100 instead of
                // reading past ids.
                if(n >= ids.length)
                {
                    AspectCriteriaView.this.firstPlanet = new Planet(100, AspectCriteriaView.this.context, false);
                }
                else
                {
                    final Context context = AspectCriteriaView.this.context;
                    int j = ids[n];
                    AspectCriteriaView.this.firstPlanet = new Planet(j, context, false);
                }

                // A refused pair, meaning equal planets in mode 0 or 1, puts the field back to the
                // planet it held before this pick.
                if(checkPlanetError(AspectCriteriaView.this))
                {
                	AspectCriteriaView.this.firstPlanet = firstPlanet;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        // Default rows 2 and 3 start the two spinners on different rows of the shared list.
        this.firstPlanetSpinner.setSelection(2);

        this.secondPlanetSpinner = ((Spinner) this.findViewById(R.id.ParamSpinner3));
        // Both spinners share one adapter, so row n means planet id ids[n] in each.
        this.secondPlanetSpinner.setAdapter(arrayAdapter);
        this.secondPlanetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            public void onItemSelected(AdapterView<?> adapterView, View view, int n, long n2) {
        		final Planet secondPlanet = AspectCriteriaView.this.secondPlanet;
                if(n >= ids.length)
                {
                    final Context context = AspectCriteriaView.this.context;
                    // Unlike the first planet, the second is built with the dual-chart flag
                    // derived from mode.
                    final boolean b = AstroMode.isDualChartModeId(mode);
                    AspectCriteriaView.this.secondPlanet = new Planet(100, context, b);
                }
                else
                {
                    final Context context2 = AspectCriteriaView.this.context;
                    int j = ids[n];
                    final boolean b2 = AstroMode.isDualChartModeId(mode);
                    AspectCriteriaView.this.secondPlanet = new Planet(j, context2, b2);
                }
                if(checkPlanetError(AspectCriteriaView.this))
                {
                    AspectCriteriaView.this.secondPlanet = secondPlanet;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.secondPlanetSpinner.setSelection(3);
        
        // Type 2 marks an aspect criterion. setMode runs first, so mode and the labels are in
        // place before the aspect and its planets are selected.
        if(criteria != null && criteria.type == 2)
        {
        	setMode(criteria.uid);
        	setAspect(criteria.aspect);
        	setExclusive(criteria.negated);
        }
    }
    
    /**
     * Stores the planet, then selects the row whose enabled id equals its number. With no match
     * the spinner keeps its row, and null changes nothing.
     */
    private void setFirstPlanet(Planet planet)
    {
    	if(planet == null)
    	{
    		return;
    	}
    	
    	this.firstPlanet = planet;
    	
        final int[] enabledTabsFor = SubscriptionManager.getEnabledTabsFor(this.context, true);
    	for(int i = 0; i<enabledTabsFor.length; i++)
    	{
    		if(enabledTabsFor[i] == this.firstPlanet.getNumber())
    		{
    			this.firstPlanetSpinner.setSelection(i);
    		}
    	}
    	
    }
    
    private void setSecondPlanet(Planet planet)
    {
    	if(planet == null)
    	{
    		return;
    	}
    	
    	this.secondPlanet = planet;
    	
        final int[] enabledTabsFor = SubscriptionManager.getEnabledTabsFor(this.context, true);
    	for(int i = 0; i<enabledTabsFor.length; i++)
    	{
    		if(enabledTabsFor[i] == this.secondPlanet.getNumber())
    		{
    			this.secondPlanetSpinner.setSelection(i);
    		}
    	}
    	
    }
    
    /**
     * Spinner listeners only update the view's fields, so the current planets are copied into the
     * aspect here. Aspect must be non-null.
     */
    public Aspect getAspect()
    {
    	this.aspect.firstPlanet = this.firstPlanet;
    	this.aspect.secondPlanet = this.secondPlanet;
    	return this.aspect;
    }
    
    /**
     * Makes the same copy as getAspect, then wraps the view's own Aspect object with the exclusive
     * flag.
     */
    public Criteria getCriteria()
    {
    	this.aspect.firstPlanet = this.firstPlanet;
    	this.aspect.secondPlanet = this.secondPlanet;
    	return new Criteria(this.exclusive, this.aspect);
    }
    
    /**
     * Selects the row whose name equals the aspect's label, with the last match winning, then
     * restores its planets. Any later aspect selection retypes this same object.
     */
    public void setAspect(Aspect aspect)
    {
    	if(aspect == null)
    	{
    		return;
    	}
    	
    	this.aspect = aspect;
    	
    	for(int i = 0; i<this.aspectNames.length; i++)
    	{
    		if(this.aspectNames[i].equals(aspect.label))
    		{
    			this.aspectSpinner.setSelection(i);
    		}
    	}
    	
        this.setFirstPlanet(this.aspect.firstPlanet);
        this.setSecondPlanet(this.aspect.secondPlanet);
    }
    
    /**
     * Checking a button also fires the group's listener registered in the constructor.
     */
    public void setExclusive(boolean exclusive)
    {
    	this.exclusive = exclusive;
    	
    	if(this.exclusive)
    	{
    		this.incExcGroup.check(R.id.ExclusiveButton);
    	}
    	else
    	{
    		this.incExcGroup.check(R.id.InclusiveButton);
    	}
    }
    
    /**
     * Modes 0 and 1 share the first/second labels, mode 2 uses natal/transit and mode 3 uses
     * primary/secondary. Any other value is stored but leaves the labels unchanged.
     */
    public void setMode(int mode)
    {
    	this.mode = mode;
    	
    	switch(mode)
    	{    	
    	    case 0:
    	    case 1:
    	    {
    	    	this.firstLabel.setText(this.context.getString(R.string.search_criteria_first_planet));
    	    	this.secondLabel.setText(this.context.getString(R.string.search_criteria_second_planet));
    	    }
    	    break;

    	    case 2:
    	    {
    	    	this.firstLabel.setText(this.context.getString(R.string.search_criteria_natal_planet));
    	    	this.secondLabel.setText(this.context.getString(R.string.search_criteria_transit_planet));
    	    }
    	    break;

    	    case 3:
    	    {
    	       	this.firstLabel.setText(this.context.getString(R.string.search_criteria_primary_planet));
    	    	this.secondLabel.setText(this.context.getString(R.string.search_criteria_secondary_planet));
    	    }
    	    break;
    	}    	
    }
    
    /**
     * Returns true, after a long toast, only when both planets are equal and the mode is 0 or 1.
     * In other modes the same planet may fill both roles. The spinner listeners treat true as a
     * signal to restore the previous pick.
     */
    public static boolean checkPlanetError(AspectCriteriaView view)
    {
		if(view.firstPlanet.equals(view.secondPlanet))
		{
			if(view.mode == 0 ||
			   view.mode == 1)
			{
				//Warning
				Toast.makeText(view.context, R.string.search_criteria_planet_error, Toast.LENGTH_LONG).show();
				return true;
			}
		}
		
		return false;
    }
}
