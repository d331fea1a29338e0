/*
 * Shows a dialog listing the apps that can receive a plain-text share of the chart title and share
 * text. onCreateDialog builds the intent first, because the list adapter queries the package
 * manager with that same intent when it is constructed. Each row shows an app's icon and label and
 * gets click listeners built from the adapter and the row position. shareWithTarget logs the
 * chosen package and starts the intent limited to that package.
 */
package app.chart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnedor.astrotab.R;

import app.billing.AnalyticsLogger;
import app.billing.DisplayHelper;

public class ShareDialogFragment extends DialogFragment {
    /**
     * Built in onCreateDialog. It is shared by the adapter's query and by shareWithTarget, which
     * narrows it to one package.
     */
    public Intent shareIntent;
    
    @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The intent must exist before the adapter below is created, because the adapter's
        // constructor reads it.
        this.shareIntent = new Intent(Intent.ACTION_SEND);
        this.shareIntent.setType("text/plain");
        this.shareIntent.putExtra(Intent.EXTRA_SUBJECT, DisplayHelper.chartTitle(requireContext()));
        this.shareIntent.putExtra(Intent.EXTRA_TEXT, DisplayHelper.shareHtml(requireContext()));

        ListView list = new ListView(getContext());
        list.setAdapter(new ShareTargetAdapter(requireActivity()));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.menu_share_action));
        builder.setView(list);
        
        return builder.create();
    }
    
    
    //***** VIEW CLASSES ***********************************************
    public final class ShareTargetAdapter extends ArrayAdapter<ResolveInfo> {
        public final LayoutInflater inflater;
        public final ShareDialogFragment dialog = ShareDialogFragment.this;

        public ShareTargetAdapter(FragmentActivity activity) {
            super(activity, 0);

            this.inflater = LayoutInflater.from(activity);
            // The list is filled once, when the adapter is built, with the activities the package
            // manager reports for shareIntent, using flags 0.
            addAll(activity.getPackageManager().queryIntentActivities(shareIntent, 0));
        }
        
        @Override
        public final View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            
            // A row is inflated only when no recycled view is passed in. A recycled row reuses the
            // holder stored in its tag.
            if ( contentView == null ) {
                contentView = inflater.inflate(R.layout.sharing_target_row, parent, false);
                
                holder = new ViewHolder();
                holder.icon = contentView.findViewById(R.id.icon);
                holder.label = contentView.findViewById(R.id.label);
                
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            
            // Listeners are replaced on each bind because a recycled row may now stand for a
            // different position.
            holder.label.setOnClickListener(new ItemActionClickListener(this, position));
            holder.icon.setOnClickListener(new ItemActionClickListenerAlt(this, position));
            
            // The icon and label are loaded from the package manager again on each bind, for the
            // ResolveInfo at this position.
            holder.icon.setImageDrawable(
                    getItem(position).loadIcon(ShareDialogFragment.this.requireContext().getPackageManager()));
            holder.label.setText(
                    getItem(position).loadLabel(ShareDialogFragment.this.requireContext().getPackageManager()));
            
            return contentView;
        }
        
        //***** SUBCLASSES *****************************************************
        public final class ViewHolder {
            public ImageView icon;
            public TextView  label;
        }
    }
    
    
    // Logs the chosen share target and starts the share intent restricted to its package
    public static void shareWithTarget(final ShareDialogFragment fragment, final ResolveInfo target) {
        // The target's package name is logged as a "share" event under the key "value" before the
        // share starts.
        AnalyticsLogger logger = AnalyticsLogger.getInstance(fragment.getContext());
        String packageName = target.activityInfo.packageName;
        Bundle bundle = new Bundle();
        bundle.putString("value", packageName);
        logger.firebaseAnalytics.logEvent("share", bundle);
        
        // setPackage limits the intent to the chosen app, and the package stays set on the shared
        // intent afterwards.
        fragment.shareIntent.setPackage(target.activityInfo.packageName);
        fragment.startActivity(fragment.shareIntent);
    }
}
