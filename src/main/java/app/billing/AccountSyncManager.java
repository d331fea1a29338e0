/*
 * Keeps one shared manager that runs a Google one-tap sign-in, stores the chosen account in the
 * app preferences and draws the navigation header. startSync checks the sync setting, builds a
 * BeginSignInRequest and attaches listeners that either launch the sign-in UI or log the failure.
 * persistAccount writes the static accountName and the picture URL to preferences, redraws the
 * header and tells the listener. updateNavigationHeader sets the name text, loads the picture as a
 * circle with Glide, and colours the header and the mode spinner's popup with a gradient toward
 * the picture's dominant colour. The activity is held weakly throughout.
 */
package app.billing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.navigation.NavigationView;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import com.pelnedor.astrotab.R;

import app.filter.AppPreferences;

import i7.a0_2;
import i7.b0_2;
import i7.c0_2;
import i7.u_2;
import i7.v_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/** Signs in with a Google account and shows the account in the navigation header. */
public final class AccountSyncManager
{
    /**
     * Static, so every instance and caller share the current name; it starts empty and shows as
     * blank until set.
     */
    public static String accountName = "";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static AccountSyncManager instance;
    public String accountEmail;
    /**
     * Only a value equal to "" skips the picture load; null is not equal to it, so a load is still
     * attempted.
     */
    public String accountPictureUrl;
    /** Google ID token of the last sign-in. */
    public String idToken;
    /**
     * Replaced on every startSync call with a client built for the current activity.
     */
    public t6.d_2 syncClient;
    /**
     * Weak, so this long-lived singleton does not keep a finished activity alive; every use must
     * allow for get() returning null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Taken from the application context, so the logger never holds the activity.
     */
    public final AnalyticsLogger analytics;
    /**
     * Must be assigned by a caller first; while it is null, updateNavigationHeader does nothing.
     */
    public NavigationView navigationView;
    /**
     * Set by startSync and told about the account name in persistAccount.
     */
    public AccountSyncListener listener;

    public AccountSyncManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.analytics = AnalyticsLogger.getInstance(activity.getApplicationContext());
    }

    /**
     * Returns the one shared instance. A new activity is adopted once the old one has been
     * destroyed or collected, not merely because a different activity is passed.
     */
    public static AccountSyncManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AccountSyncManager(activity);
        }
        else if (instance.activityRef.get() == null || instance.activityRef.get().isDestroyed()) {
            // always update command handler when activity recreates
            instance.activityRef = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * Writes the account name into the header, then starts an asynchronous picture load whose
     * listener recolours the header once the image arrives.
     */
    public final void updateNavigationHeader() {
        if (navigationView != null) {
            // Assumes the navigation view has at least one header view at index 0.
            View headerView = navigationView.getHeaderView(0);
            TextView textViewName = headerView.findViewById(R.id.AccountNameTextView);
            textViewName.setText(accountName);
            if (!Objects.equals(accountPictureUrl, "")) {
                try {
                    ImageView backgroundImage = headerView.findViewById(R.id.AccountPictureView);
                    Activity activity = activityRef.get();
                    // Throwing here lands in the catch below, so a lost activity only skips the
                    // picture; the name text is already set.
                    if (activity == null) {
                        throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    }
                    RequestManager requestManager = Glide.with(activity);
                    RequestBuilder requestBuilder =
                            requestManager.asDrawable();
                    requestBuilder.load(accountPictureUrl);
                    // load() also marks the model as set
                    com.bumptech.glide.load.resource.bitmap.CircleCrop circleCrop = new com.bumptech.glide.load.resource.bitmap.CircleCrop();
                    // The circle crop is applied as a bitmap transformation, so the drawable
                    // handed to the listener is expected to wrap a bitmap.
                    RequestBuilder requestBuilder2 = requestBuilder.apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(circleCrop));

                    // Colors the header background from the picture's dominant color.
                    com.bumptech.glide.request.RequestListener<Drawable> headerColorListener = new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> t, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Assumes the loaded drawable is a BitmapDrawable; any other type
                            // throws ClassCastException inside the callback.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            ArrayList targets = new ArrayList<>();
                            if (bitmap == null || bitmap.isRecycled()) {
                                throw new IllegalArgumentException("Bitmap is not valid");
                            }
                            // the builder below keeps its own default filter

                            // add default targets
                            targets.add(Target.LIGHT_VIBRANT);
                            targets.add(Target.VIBRANT);
                            targets.add(Target.DARK_VIBRANT);
                            targets.add(Target.LIGHT_MUTED);
                            targets.add(Target.MUTED);
                            targets.add(Target.DARK_MUTED);

                            // scale the bitmap down to at most 12544 pixels
                            double scaleRatio = -1.0;
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapArea = bitmap.getHeight() * bitmapWidth;
                            // For a 200x200 picture the area is 40000, so the ratio is sqrt(12544
                            // / 40000) = 0.56 and the copy becomes 112x112 = 12544 pixels.
                            // Pictures at or under the limit keep a ratio of -1 and are used as
                            // is.
                            if (bitmapArea > 12544) {
                                scaleRatio = Math.sqrt((double) 12544 / bitmapArea);
                            }
                            Bitmap scaledBitmap;
                            if (scaleRatio <= 0.0) {
                                scaledBitmap = bitmap;
                            }
                            else {
                                // Rounding up keeps each side at least one pixel, and filtering is
                                // off for speed, since only colours matter.
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                                        (int) Math.ceil(bitmap.getWidth() * scaleRatio),
                                        (int) Math.ceil(bitmap.getHeight() * scaleRatio),
                                        false);
                            }
                            int scaledWidth = scaledBitmap.getWidth();
                            int scaledHeight = scaledBitmap.getHeight();
                            int[] pixels = new int[scaledWidth * scaledHeight];
                            scaledBitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                            // Quantises the picture down to at most 16 colour swatches.
                            Palette palette = Palette.from(scaledBitmap).maximumColorCount(16).generate();
                            // Only the temporary scaled copy is recycled; the original bitmap
                            // stays with Glide, which still shows it.
                            if (scaledBitmap != bitmap) {
                                scaledBitmap.recycle();
                            }
                            ArrayList swatches = new ArrayList<>(palette.getSwatches());
                            // Keyed by RGB value; it records colours already taken by exclusive
                            // targets.
                            SparseBooleanArray usedColors = new SparseBooleanArray();
                            androidx.collection.SimpleArrayMap selectedSwatches = new androidx.collection.ArrayMap<>();

                            // the most populous swatch is the dominant one
                            int swatchCount = swatches.size();
                            // Starting at Integer.MIN_VALUE lets the first swatch always win, and
                            // the strict comparison keeps the earlier swatch on a tie.
                            int maxPopulation = Integer.MIN_VALUE;
                            Palette.Swatch dominantSwatch = null;
                            for (int i = 0; i < swatchCount; i++) {
                                Palette.Swatch swatch = (Palette.Swatch) swatches.get(i);
                                int population = swatch.getPopulation();
                                if (population > maxPopulation) {
                                    dominantSwatch = swatch;
                                    maxPopulation = population;
                                }
                            }

                            // Targets are handled in the order they were added, so earlier targets
                            // get first pick of exclusive colours.
                            int targetCount = targets.size();
                            for (int i = 0; i < targetCount; i++) {
                                Target target = (Target) targets.get(i);

                                // normalize the target's weights
                                float[] targetWeights = {target.getSaturationWeight(), target.getLightnessWeight(), target.getPopulationWeight()}; int weightCount = targetWeights.length;
                                float sumWeight = 0.0F;
                                for (int j = 0; j < weightCount; j++) {
                                    float weight = targetWeights[j];
                                    if (weight > 0.0F) {
                                        sumWeight += weight;
                                    }
                                }
                                // Weights of 1, 2 and 1 sum to 4 and become 0.25, 0.5 and 0.25. If
                                // no weight is positive they stay as they are, every term below
                                // scores 0, and the first swatch in range wins.
                                if (sumWeight != 0.0F) {
                                    int length = targetWeights.length;
                                    for (int j = 0; j < length; j++) {
                                        float weight = targetWeights[j];
                                        if (weight > 0.0F) {
                                            targetWeights[j] = weight / sumWeight;
                                        }
                                    }
                                }

                                // pick the best scoring swatch that is in range and not used yet
                                int candidateCount = swatches.size();
                                Palette.Swatch targetSwatch = null;
                                float bestScore = 0.0F;
                                for (int j = 0; j < candidateCount; j++) {
                                    Palette.Swatch swatch = (Palette.Swatch) swatches.get(j);
                                    float[] hsl = swatch.getHsl();
                                    float saturation = hsl[1];
                                    float[] saturationRange = {target.getMinimumSaturation(), target.getTargetSaturation(), target.getMaximumSaturation()};
                                    boolean accepted;
                                    // A swatch must lie inside both the saturation and the
                                    // lightness range of the target, and its colour must not be
                                    // taken yet.
                                    if (saturation >= saturationRange[0] && saturation <= saturationRange[2]) {
                                        float lightness = hsl[2];
                                        float[] lightnessRange = {target.getMinimumLightness(), target.getTargetLightness(), target.getMaximumLightness()};
                                        accepted = lightness >= lightnessRange[0] && lightness <= lightnessRange[2]
                                                && !usedColors.get(swatch.getRgb());
                                    }
                                    else {
                                        accepted = false;
                                    }
                                    if (accepted) {
                                        float[] swatchHsl = swatch.getHsl();
                                        int dominantPopulation;
                                        if (dominantSwatch != null) {
                                            dominantPopulation = dominantSwatch.getPopulation();
                                        }
                                        else {
                                            // Falls back to 1 so the population ratio never
                                            // divides by zero; with no dominant swatch there are
                                            // no candidates anyway.
                                            dominantPopulation = 1;
                                        }
                                        float saturationWeight = targetWeights[0];
                                        // Each term rewards closeness to the target value. With
                                        // weight 0.25, saturation 0.7 and target 0.6, the term is
                                        // 0.25 * (1 - 0.1) = 0.225.
                                        float saturationScore = saturationWeight > 0.0F
                                                ? saturationWeight * (1.0F - Math.abs(swatchHsl[1] - target.getTargetSaturation())) : 0.0F;
                                        float lightnessWeight = targetWeights[1];
                                        float lightnessScore;
                                        if (lightnessWeight > 0.0F) {
                                            lightnessScore = (1.0F - Math.abs(swatchHsl[2] - target.getTargetLightness())) * lightnessWeight;
                                        }
                                        else {
                                            lightnessScore = 0.0F;
                                        }
                                        float populationWeight = targetWeights[2];
                                        // The population term compares against the dominant
                                        // swatch, so it ranges from above 0 up to the weight
                                        // itself.
                                        float score = saturationScore + lightnessScore + (populationWeight > 0.0F
                                                ? populationWeight * ((float) swatch.getPopulation() / dominantPopulation) : 0.0F);
                                        // The first accepted swatch is always taken; later ones
                                        // replace it only with a strictly higher score.
                                        if (targetSwatch == null || score > bestScore) {
                                            bestScore = score;
                                            targetSwatch = swatch;
                                        }
                                    }
                                }

                                // When the target is exclusive, the chosen color is marked used, so later
                                // targets skip it. Otherwise later targets may pick the same
                                // color.
                                if (targetSwatch != null && target.isExclusive()) {
                                    usedColors.append(targetSwatch.getRgb(), true);
                                }

                                // A target with no acceptable swatch is stored with a null value.
                                selectedSwatches.put(target, targetSwatch);
                            }

                            // Cleared once all targets are handled, so this load's marks do not
                            // carry over.
                            usedColors.clear();

                            RectShape iconBounds = new RectShape();
                            ShapeDrawable backDrawable = new ShapeDrawable(iconBounds);
                            Paint drawablePaint = backDrawable.getPaint();
                            // The gradient spans the header's size at the moment the picture is
                            // ready, running diagonally from the top-left to the bottom-right
                            // corner.
                            float backgroundWidth = headerView.getWidth();
                            float backgroundHeight = headerView.getHeight();
                            int darkColor = AccountSyncManager.this.activityRef.get().getResources()
                                    .getColor(R.color.gradient_dark);
                            int primaryColor = AccountSyncManager.this.activityRef.get().getResources()
                                    .getColor(R.color.gradient_primary);
                            // Without any swatch, the gradient ends in the app's primary gradient
                            // colour instead.
                            int endColor = dominantSwatch != null ? dominantSwatch.getRgb() : primaryColor;

                            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                            drawablePaint.setShader(new LinearGradient(0.0F, 0.0F, backgroundWidth, backgroundHeight,
                                    darkColor, endColor, tileMode));

                            // The same drawable also becomes the mode spinner's popup background,
                            // so both show one gradient.
                            headerView.setBackground(backDrawable);
                            ((Spinner) headerView.findViewById(R.id.ModeSelector)).setPopupBackgroundDrawable(backDrawable);
                            // Returning false lets Glide still put the picture into the ImageView.
                            return false;
                        }

                        @Override
                        public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> t, boolean isFirstResource) {
                            // False leaves failure handling to Glide, and the header keeps its
                            // previous background.
                            return false;
                        }
                    };
                    // Clearing first makes the colour listener the only one on this request, even
                    // if the builder carried one before.
                    requestBuilder2.listener(null);
                    // addListener() makes the listener list
                    requestBuilder2.addListener(headerColorListener);

                    // Starts the load; the listener runs later, after this method has returned.
                    requestBuilder2.into(backgroundImage);
                } catch (Exception e) {
                    // Catches only failures while setting up the request, such as the missing
                    // activity, and does not catch errors inside the listener.
                    Log.w("c", "mainActivity is destroyed, cannot load image", e);
                }
            }
        }
    }

    /**
     * Starts the Google sign-in flow if synchronization is enabled in the settings.
     *
     * @param accountSyncListener
     *            AccountSyncListener that is told the account name once the account is stored.
     * @return 'false' if synchronization is disabled, 'true' once the sign-in was started.
     */
    public final boolean startSync(AccountSyncListener accountSyncListener) {
        // Every preference read in this class is preceded by getInstance with the current
        // activity.
        AppPreferences.getInstance(activityRef.get());
        // With sync disabled, the user sees a long toast and no sign-in client is created.
        if (!AppPreferences.getBooleanSetting("SyncEnabled")) {
            Toast.makeText(activityRef.get(),
                    R.string.pref_synchronization_disabled, Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        AppPreferences.getInstance(activityRef.get());
        // Defaults to false, which turns auto-select on in the request below.
        boolean userSynchronized = AppPreferences.prefs.getBoolean("user_synchronized", false);
        // Stored before sign-in starts, so persistAccount can report the account to this listener
        // later.
        this.listener = accountSyncListener;

        // configure Google Sign In
        Activity activity = activityRef.get();
        Preconditions.checkNotNull(activity);
        y5.h_2 signInOptions = new y5.h_2(null);
        syncClient = new t6.d_2(activity, signInOptions);
        BeginSignInRequest.PasswordRequestOptions passwordRequest = new BeginSignInRequest.PasswordRequestOptions(false);
        new BeginSignInRequest.GoogleIdTokenRequestOptions(false, null, null,
                true, null, null);
        String webClientId = activityRef.get().getString(R.string.default_web_client_id);
        // The web client ID from the resources must not be empty, or the check throws before any
        // request is built.
        Preconditions.checkNotEmpty(webClientId);
        BeginSignInRequest.GoogleIdTokenRequestOptions idTokenRequest = new BeginSignInRequest.GoogleIdTokenRequestOptions(true,
                webClientId, null, false,
                null, null);
        // Auto-select is the inverse of the stored flag. A user not yet synchronized gets true,
        // and one already synchronized gets false.
        BeginSignInRequest signInRequest = new BeginSignInRequest(passwordRequest, idTokenRequest, null, !userSynchronized);

        d6.c_2 signInClient = syncClient;
        new BeginSignInRequest.PasswordRequestOptions(false);
        new BeginSignInRequest.GoogleIdTokenRequestOptions(false, null, null,
                true, null, null);
        BeginSignInRequest.GoogleIdTokenRequestOptions idTokenOptions = signInRequest.getGoogleIdTokenRequestOptions();
        Preconditions.checkNotNull(idTokenOptions);
        BeginSignInRequest.PasswordRequestOptions passwordOptions = signInRequest.getPasswordRequestOptions();
        Preconditions.checkNotNull(passwordOptions);
        // Despite the variable name, this holds the request's auto-select flag, which is carried
        // into the rebuilt request unchanged.
        boolean notSynchronized = signInRequest.isAutoSelectEnabled();
        String clientOptionsId = ((y5.h_2) signInClient.d).q;

        // Rebuilds the request from the same password and ID token options, adding the string held
        // in the client's options field q.
        BeginSignInRequest beginSignInRequest = new BeginSignInRequest(passwordOptions, idTokenOptions, clientOptionsId,
                notSynchronized);

        e6.m_2.a_2 apiCallBuilder = new e6.m_2.a_2<>();

        apiCallBuilder.c = new Feature[]{t6.h_2.a};

        apiCallBuilder.a = new w2.t_2(signInClient, beginSignInRequest);
        apiCallBuilder.b = false;
        // Returns a task; the listeners below are attached to it rather than waiting for it.
        c0_2 signInTask = signInClient.d(0, apiCallBuilder.a());

        // callback on success and failure, both removed when the activity stops
        Activity successActivity = activityRef.get();
        SignInSuccessListener successListener = new SignInSuccessListener(this);
        a0_2 executor = i7.k_2.a;
        {
            v_2 successCompletion = new v_2<>(executor, successListener);
            // Registered on the task's listener queue first, then tracked in the activity's
            // lifecycle fragment.
            signInTask.b.a(successCompletion);
            e6.g_2 lifecycleFragment = LifecycleCallback.getFragment(successActivity);
            b0_2 stopCallback = (b0_2) lifecycleFragment.f(b0_2.class, "TaskOnStopCallback");
            // Reuses the callback already stored under "TaskOnStopCallback" on this activity, and
            // creates one only when none is found.
            if (stopCallback == null) {
                stopCallback = new b0_2(lifecycleFragment);
            }

            // The tracked list is guarded by its own lock, so adding here cannot race with the
            // stop callback going through it.
            synchronized (stopCallback.t) {
                stopCallback.t.add(new WeakReference(successCompletion));
            }

            signInTask.x();
        }

        // The failure listener goes through the same steps, so both listeners follow the same
        // lifecycle.
        Activity failureActivity = activityRef.get();
        SignInFailureListener failureListener = new SignInFailureListener(this);
        {
            u_2 failureCompletion = new u_2<>(executor, failureListener);
            signInTask.b.a(failureCompletion);
            e6.g_2 lifecycleFragment = LifecycleCallback.getFragment(failureActivity);
            b0_2 stopCallback = (b0_2) lifecycleFragment.f(b0_2.class, "TaskOnStopCallback");
            if (stopCallback == null) {
                stopCallback = new b0_2(lifecycleFragment);
            }

            synchronized (stopCallback.t) {
                stopCallback.t.add(new WeakReference(failureCompletion));
            }

            signInTask.x();
        }

        // True means the request was sent, not that sign-in succeeded; the result comes through
        // the two listeners.
        return true;
    }

    /**
     * Reads the static accountName and the current picture URL, so both should be set before this
     * is called.
     */
    public final void persistAccount() {
        AppPreferences.getInstance(activityRef.get());
        // Storing the same account again resets user_synchronized to false, so the next startSync
        // requests auto-select; a new account leaves the flag as it was.
        if (AppPreferences.prefs.getString("google_account", "")
                .equals(accountName)) {
            AppPreferences.setBooleanSetting("user_synchronized", false);
        }
        AppPreferences.setStringSetting("google_account", accountName);
        AppPreferences.setStringSetting("google_picture", this.accountPictureUrl);
        // Redraws the header from the values just saved, which starts a new picture load.
        this.updateNavigationHeader();
        if (this.listener != null) {
            this.listener.onAccountNameChanged(accountName);
        }
    }

    /**
     * Callback for code that has to follow the signed-in account's name.
     */
    public interface AccountSyncListener {
        void onAccountNameChanged(String accountName);
    }
}
