/*
 * Edits a float preference between 0.0 and 2.0 with a seek bar. onBindDialogView reads the value
 * named by the "key" argument, scales it by 10 into progress steps 0 to 20, and tracks user moves
 * in sliderValue. On OK, onDialogClosed divides by 10 and writes the result back under the same
 * key.
 */
package app.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.pelnedor.astrotab.R;
import app.filter.AppPreferences;

public class SliderPreferenceFragment extends PreferenceDialogFragmentCompat {

    public static SliderPreferenceFragment newInstance(String key) {
        SliderPreferenceFragment fragment = new SliderPreferenceFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    public int sliderValue;

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        String key = getArguments().getString("key");
        // The cast truncates: a stored 1.5 becomes progress 15, but 1.25 becomes 12 and would be
        // saved back as 1.2.
        sliderValue = (int) (AppPreferences.getInstance(getContext()).getFloatSetting(key) * 10);
        SeekBar seekBar = view.findViewById(R.id.slider_preference_seekbar);
        seekBar.setMax(20);
        seekBar.setProgress(sliderValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update sliderValue, so the setProgress call above leaves it as
                // read.
                if (fromUser)
                    sliderValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String key = getArguments().getString("key");
            AppPreferences.getInstance(getContext());
            float value = (float) sliderValue / (float) 10;
            SharedPreferences.Editor editor = AppPreferences.prefs.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }
}
