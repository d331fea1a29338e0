/*
 * Shows one aspect as a vertical stack of sections and keeps them current through a bound compute
 * service. The aspect and the secondary flag come from saved state or creation arguments. onAttach
 * binds the service, and on connection the fragment sends a message with what 1 carrying its reply
 * Messenger and a label. Replies with what 8 or 9 reach IncomingHandler, which refreshes the
 * sections while bound. onDetach sends what 2, unbinds and releases the graph section.
 */
package app.detail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.billing.AstroMode;
import app.billing.SubscriptionManager;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;

import java.lang.ref.WeakReference;

public class AspectDetailFragment extends Fragment
{
   /**
    * Also forms the end of the label the fragment sends to the service.
    */
   public static final String TAG = AspectDetailFragment.class.getSimpleName();
   /**
    * Built in onCreateView and null before it; graphSection stays null outside chart mode, which
    * refreshSections checks for.
    */
   public SectionView primarySection;
   public SectionView graphSection;
   public SectionView interpretationSection;
   public Aspect aspect;
   /**
    * Saved and restored with the aspect, passed to the primary and interpretation sections, and
    * picks the primary or secondary prefix of the service label.
    */
   public boolean secondary;
   /**
    * Handed to the service as replyTo so its replies land on IncomingHandler, which holds this
    * fragment only weakly.
    */
   public final Messenger replyMessenger = new Messenger(new IncomingHandler(this));
   public boolean isBound = false;
   /**
    * Null until the service connects and again after it disconnects; onDetach sends its final
    * message only when this is set.
    */
   public Messenger serviceMessenger = null;
   public final ServiceConnection serviceConnection = new ServiceConnection()
   {
      @Override
      public final void onServiceConnected(ComponentName className,
                                           IBinder service)
      {
         serviceMessenger = new Messenger(service);

         // Create and send a message to the service, using a supported 'what' value
         Message msg = Message.obtain(null, 1);
         msg.replyTo = replyMessenger;
         Bundle bundle = new Bundle();
         // Example: with secondary false the label reads "primary AspectDetailFragment".
         bundle.putString("class", (!secondary ? "primary" : "secondary") + " " + AspectDetailFragment.TAG);
         msg.setData(bundle);
         try
         {
            serviceMessenger.send(msg);
         }
         catch (RemoteException e)
         {
            // service failed to connect
            Log.w(TAG, "failed to connect service");
         }
      }

      @Override
      public final void onServiceDisconnected(ComponentName className)
      {
         // This is called when the connection with the service has been
         // unexpectedly disconnected -- that is, its process crashed.
         serviceMessenger = null;
      }
   };

   /**
    * onCreate reads them back under the same keys: "aspect", "secondary" and "orientation".
    */
   public static AspectDetailFragment newInstance(Aspect aspect, boolean secondary, int requestedOrientation)
   {
      AspectDetailFragment frag = new AspectDetailFragment();
      Bundle args = new Bundle();
      args.putSerializable("aspect", aspect);
      args.putBoolean("secondary", secondary);
      args.putInt("orientation", requestedOrientation);
      frag.setArguments(args);
      return frag;
   }

   /**
    * Refreshes primary, graph when present, then interpretation; if a section is still null, as
    * before onCreateView or when it built no view, the NullPointerException is logged and the
    * remaining sections are skipped.
    */
   public final void refreshSections()
   {
      try
      {
         primarySection.refresh();

         if (graphSection != null)
         {
            graphSection.refresh();
         }

         interpretationSection.refresh();
      }
      catch (NullPointerException e) {
         Log.w(TAG, "unable to refresh", e);
      }
   }

   @Override
   public final void onAttach(Activity activity)
   {
      super.onAttach(activity);
      // isBound records whether binding succeeded. onDetach unbinds only when it is true, and
      // IncomingHandler refreshes only while it is true.
      isBound = activity.bindService(new Intent(activity, ZodiaComputeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Saved state takes precedence over the arguments; with neither, aspect stays null.
      if (savedInstanceState != null)
      {
         aspect = (Aspect)savedInstanceState.getSerializable("aspect");
         secondary = savedInstanceState.getBoolean("secondary");
      }
      else
      {
         Bundle args = getArguments();
         if (args != null)
         {
            secondary = args.getBoolean("secondary");
            args.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // fill with data
            aspect = (Aspect)args.getSerializable("aspect");
         }
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState)
   {
      // With no container no view is built, so the section fields stay null and later refreshes
      // only log.
      if (container == null)
      {
         return null;
      }

      View view = inflater.inflate(R.layout.detail_view, container, false);
      ViewGroup contentContainer = (LinearLayout)view.findViewById(com.pelnedor.astrotab.R.id.scroll_layout);

      // Sections stack in the order they are added: type 0, then 4, then 6 in chart mode, then 5
      // when hasAccess with 3 returns true.
      primarySection = SectionView.create(this.getContext(), aspect);
      primarySection.setSecondary(secondary);
      primarySection.setSectionType(0);
      contentContainer.addView(primarySection);

      interpretationSection = SectionView.create(this.getContext(), aspect);
      interpretationSection.setSecondary(secondary);
      interpretationSection.setSectionType(4);
      contentContainer.addView(interpretationSection);

      // set up graph section
      AstroMode.init(getActivity());
      // AstroMode.init runs before its instance is read.
      if (AstroMode.instance.isChartMode())
      {
         graphSection = SectionView.create(this.getContext(), aspect);
         graphSection.setSectionType(6);
         graphSection.setActivity(this.getActivity());
         contentContainer.addView(graphSection);
      }

      // set settings section
      if (SubscriptionManager.hasAccess(this.getActivity(), 3))
      {
         SectionView settingsSection = SectionView.create(this.getContext(), aspect);
         settingsSection.setSectionType(5);
         // we need a parent activity since we using a dialog
         settingsSection.setActivity(this.getActivity());
         contentContainer.addView(settingsSection);
      }

      // refresh sections
      refreshSections();

      return view;
   }

   @Override
   public final void onDetach()
   {
      super.onDetach();
      // Unbind from the service
      if (isBound)
      {
         // The what 2 message goes out before unbinding, while the connection is still open; a
         // failed send is logged and unbinding still happens.
         if (serviceMessenger != null)
         {
            try
            {
               Message msg = Message.obtain(null, 2);
               msg.replyTo = replyMessenger;
               serviceMessenger.send(msg);
            }
            catch (RemoteException e)
            {
               // there is nothing special we need to do
               Log.w(TAG, "failed to detach");
            }
         }
         // Detach our existing connection.
         requireActivity().unbindService(serviceConnection);
         // Cleared so a later onDetach without a new onAttach does not unbind a second time.
         isBound = false;
      }
      if (graphSection != null)
      {
         // release model observer
         graphSection.release();
      }
   }

   @Override
   public final void onSaveInstanceState(Bundle savedState)
   {
      // Only the aspect and the secondary flag are saved; onCreate reads them back under the same
      // keys.
      savedState.putSerializable("aspect", aspect);
      savedState.putBoolean("secondary", secondary);
   }

   /**
    * Handler of incoming messages from service.
    */
   public static final class IncomingHandler extends Handler
   {
      /**
       * A weak reference lets a finished fragment be collected while messages are still queued;
       * once it is cleared, messages are dropped.
       */
      public final WeakReference<AspectDetailFragment> fragmentRef;

      public IncomingHandler(AspectDetailFragment fragment)
      {
         fragmentRef = new WeakReference<AspectDetailFragment>(fragment);
      }

      @Override
      public final void handleMessage(Message msg)
      {
         AspectDetailFragment fragment = fragmentRef.get();
         if (fragment == null)
         {
            return;
         }
         switch (msg.what)
         {
            // Both values trigger the same refresh; any other value goes to the default Handler
            // handling.
            case 8:
            case 9:
               if (fragment.isBound)
               {
                  fragment.refreshSections();
               }
               break;
            default:
               super.handleMessage(msg);
         }
      }
   }
}
