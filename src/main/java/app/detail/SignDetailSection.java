/*
 * Builds one detail card for a ZodiacSign the same way: setSectionType empties the content
 * container, moves parts of sign_detail_view into it and then calls refresh. The description type
 * shows the sign's texts and image and one or two OrderedPlanetView rows. refresh fills those rows
 * from the non-secondary builder and, when secondary is set, also from the secondary builder. The
 * interpretation type lists items from an InterpretationListAdapter. The settings type recolors
 * the sign and then opens AspectSignDialogFragment with the new color, and hasChanges reports that
 * recolor.
 */
package app.detail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.DisplayHelper;
import app.billing.TranslateClickListener;
import yuku.ambilwarna.AmbilWarnaDialog;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.interpretation.InterpretationListAdapter;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

import yuku.ambilwarna.widget.AmbilWarnaPrefWidgetView;

public final class SignDetailSection extends SectionView {

  public ZodiacSign sign;

  public LinearLayout container;
  
  public OrderedPlanetView primaryView;
  public OrderedPlanetView secondaryView;
  public InterpretationListAdapter aspectsAdapter;

  public boolean colorChanged;
  public AmbilWarnaPrefWidgetView colorPicker;
  public AmbilWarnaDialog colorDialog;
  public int sectionType;
  
  public SignDetailSection(final Context context, final ZodiacSign s) {
    super(context);
    sign = s;
    // Inflating with attachToRoot true puts the section layout under this view, and the content
    // container is looked up from the returned root.
    container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.detail_section, this, true).findViewById(R.id.content);
  }
  
  @Override
  public void setSectionType(final int type) {
    sectionType = type;
  
    TextView title = findViewById(R.id.section_title);
    ImageView img = findViewById(R.id.section_image);
  
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View mainView = inflater.inflate(R.layout.sign_detail_view, this, false);
  
    // Emptying the container first keeps a repeated setSectionType call from stacking old content.
    container.removeAllViews();
    
    // sign.singleSign() indexes both the SignInfo titles and the SignStaticDesc texts, so it must
    // be in range for both arrays.
    if (sectionType == 0) {
      final LinearLayout signDescView = mainView.findViewById(R.id.HouseDescriptionView);
      
      /* change titles */
      title.setText(getResources().getStringArray(R.array.SignInfo)[sign.singleSign()]);
  
      /* modify image view */
      img.setImageBitmap(DisplayHelper.signBitmap(getResources(), sign));
      // The sign bitmap is tinted with sign.color through the color filter of DisplayHelper's tint
      // paint.
      img.setColorFilter(DisplayHelper.tintPaint(sign.color).getColorFilter());

      TextView descText = signDescView.findViewById(R.id.SignStaticText);
      descText.setText(getResources().getStringArray(R.array.SignStaticDesc)[sign.singleSign()]);

      primaryView = signDescView.findViewById(R.id.PrimaryPlanetView);
      primaryView.setContainer(sign);
      primaryView.showBadges = true;
      
      secondaryView = signDescView.findViewById(R.id.SecondaryPlanetView);
      // The secondary row is shown and set up only when secondary is true, and refresh populates
      // it under the same condition.
      if (secondary) {
        secondaryView.setVisibility(View.VISIBLE);
        secondaryView.setContainer(sign);
        secondaryView.showBadges = true;
      } else {
        secondaryView.setVisibility(View.GONE);
      }

      ((ViewGroup) signDescView.getRootView()).removeView(signDescView);
      container.addView(signDescView);
      
    } else if (sectionType == 4) {
      title.setText(getResources().getString(R.string.intp_title));
  
      RecyclerView list = new RecyclerView(getContext(), null);
      list.setLayoutParams(new RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT,
          RecyclerView.LayoutParams.WRAP_CONTENT));
      LinearLayoutManager llm = new LinearLayoutManager(getContext());
      list.setLayoutManager(llm);
  
      // The adapter gets primaryResult from the builder chosen by secondary; refresh reloads its
      // items.
      ZodiaCompute.ComputeResult result = ZodiaCompute.ComputeBuilder.getBuilder(secondary).primaryResult;

      aspectsAdapter = new InterpretationListAdapter(getContext(), result, sign, 0);
      list.setAdapter(aspectsAdapter);
  
      container.addView(list);
    } else if (sectionType == 5) {
      img.setImageBitmap(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_preferences));
      title.setText(getResources().getString(R.string.menu_settings));
  
      // The settings block is taken out of the inflated sign_detail_view and moved into container
      // after it is removed from its old parent.
      LinearLayout settings = mainView.findViewById(R.id.signSetting);
      colorPicker = settings.findViewById(R.id.ambilWarnaPrefWidgetView);
      colorPicker.setBackgroundColor(sign.color);
      colorPicker.setOnClickListener(new TranslateClickListener(this, 1));
      // Confirming stores the color in sign.color, repaints the swatch, marks a change and opens
      // AspectSignDialogFragment with the sign and the new color through activity's support
      // fragment manager.
      colorDialog = new AmbilWarnaDialog(getContext(), sign.color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
          colorChanged = true;
          sign.color = color;
          colorPicker.setBackgroundColor(color);

          ZodiacSign currentSign = sign;
          AspectSignDialogFragment scopeDialog = new AspectSignDialogFragment();

          Bundle args = new Bundle();
          args.putSerializable("sign", currentSign);
          args.putInt("color", currentSign.color);
          scopeDialog.setArguments(args);
          scopeDialog.show(activity.getSupportFragmentManager(), "color_dialog");
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        }
      });
  
      ((ViewGroup) settings.getRootView()).removeView(settings);
      container.addView(settings);
    }
    
    refresh();
  }
  
  @Override
  public final void refresh() {
    // Type 0 fills the primary row from builder false and, when secondary is set, the second row
    // from builder true, both with getPlanets(true).
    if (sectionType == 0) {
      PlanetList planets = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true);
      primaryView.populate(planets, null);
      
      if (secondary) {
        planets = ZodiaCompute.ComputeBuilder.getBuilder(true).getPlanets(true);
        secondaryView.populate(planets, null);
      }
    } else if (sectionType == 4) {
      // aspectsAdapter exists only after setSectionType(4) has run.
      aspectsAdapter.loadItems();
    }
  }
  
  @Override
  public final void release() {
  }
  
  @Override
  public final boolean hasChanges() {
    // Only a confirmed recolor sets this flag, and it is never cleared in this class.
    return colorChanged;
  }
}
