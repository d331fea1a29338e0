/*
 * Shows a row of playback-style controls in a Fragment. onCreateView inflates the remote_view
 * layout, keeps its six image buttons and the play label in public fields, and then fills the
 * preferences and service-intent fields. Only after that does it give each button a listener, and
 * each listener receives this fragment. Through that reference a listener can reach every field
 * set here.
 */
package com.pelnedor.astrotab.gui.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.filter.AppPreferences;
import app.billing.ViewClickHandler;
import app.detail.ActionClickListener;

import app.listeners.DateClickListener;
import timedate.ui.PlayPauseClickListener;
import timedate.ui.StepClickListener;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;

public class remoteView extends Fragment{
	


	public ImageView playButton,rewindButton,nextButton,previousButton,fastForwardButton,gotoButton;
	public TextView playText;
	/**
	 * These two stay null until onCreateView runs. The click listeners rely on onCreateView having
	 * filled them first.
	 */
	public AppPreferences preferences;
	public Intent serviceIntent;
	public static final int IDLE=0;
	
    
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
    	// attachToRoot is false because the Fragment adds the returned view to its container
    	// itself; attaching it here as well would add it twice.
    	View view = inflater.inflate(R.layout.remote_view, container, false);
    	 
    	playButton=(ImageView)view.findViewById(R.id.play);
    	rewindButton=(ImageView)view.findViewById(R.id.rew);
    	nextButton=(ImageView)view.findViewById(R.id.next);
    	previousButton=(ImageView)view.findViewById(R.id.previous);
    	fastForwardButton=(ImageView)view.findViewById(R.id.ff);
    	gotoButton=(ImageView)view.findViewById(R.id.Goto);
    	playText=(TextView)view.findViewById(R.id.textPlay);
    	// Both fields are assigned before any listener is created, so a click can never see them
    	// still null.
    	preferences = AppPreferences.getInstance(getContext());
		serviceIntent = new Intent(getContext(), ZodiaComputeService.class);
    	
		// Each listener gets this fragment rather than single views, so it can read any of the
		// public fields filled above.
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		
		nextButton.setOnClickListener(new StepClickListener(this));
		

		
		previousButton.setOnClickListener(new PreviousStepClickListener(this));
		
		// The constant int arguments go unchanged to the listener constructors; only those
		// constructors give them meaning.
		fastForwardButton.setOnClickListener(new ViewClickHandler(2,this));
		
		
		rewindButton.setOnClickListener(new ActionClickListener(2,this));
		
		gotoButton.setOnClickListener(new DateClickListener(1,this));
		
		// The buttons keep their listeners on this view, so recreating the view replaces every
		// field and listener.
		return view;
    }

	




}
