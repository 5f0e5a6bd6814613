/*
 * Pages through the shared countdown event list and keeps a home-screen widget, background song
 * playback, ads and screenshot sharing in step with the page on screen. The pager position is used
 * directly as an index into CountDownUtils.getEventList(), and getCurrentItem reads the same list,
 * so the adapter and that list must stay aligned. Other code can set the static flags
 * isUpdateRequired and isCalendarUpdateRequired and the target mLastPosition, and onResume applies
 * them. A song plays through the chain releaseMediaPlayer, a new player, playSong, prepareAsync
 * and onPrepared. Sharing first saves a screenshot into the static mSSBitmap, and every share path
 * reads it from there.
 */
package countdown.app;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ravindu1024.indicatorlib.ViewPagerIndicator;

import countdown.app.adapters.ViewPagerAdapter;
import countdown.app.fragments.FragmentDrawer;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as the drawer listener and as all three MediaPlayer listeners, so every player this class
 * builds calls back into this activity.
 */
public class MainActivity extends AppCompatActivity
        implements FragmentDrawer.FragmentDrawerListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private Toolbar mToolbar;
    private FragmentDrawer mFragmentDrawer;
    private ViewPager mEventViewPager;
    /**
     * When true, the next onResume refreshes the adapter, jumps to mLastPosition and clears the
     * flag. onCreate sets it when a widget launch matches an event.
     */
    public static boolean isUpdateRequired = false;
    /**
     * When true, the next onResume refreshes the adapter, shows the last page and clears the flag.
     */
    public static boolean isCalendarUpdateRequired = false;
    /**
     * Index of the last selected page. onPageSelected updates it, and it is the page onResume
     * jumps to for isUpdateRequired. It is static, so it outlives this activity instance.
     */
    public static int mLastPosition = 0;
    private LoginManager mLoginManager;
    private CallbackManager mCallbackManager;
    /**
     * Static so the static releaseMediaPlayer can free it. It is null whenever nothing is loaded.
     */
    private static MediaPlayer mMediaPlayer;
    private AdView mAdView;
    private InterstitialAd mInterstitial = null;
    /**
     * Screenshot taken by showShareDialog and read by the gallery, email and every social share
     * path. It is null until the share dialog has opened once.
     */
    public static Bitmap mSSBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_drawer);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4c4c4c")));

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A widget_id extra means the launch came from a widget tap. Its id goes into
            // mSelectedWidgetId, so page changes from then on rewrite that widget.
            if (b.containsKey("widget_id")) {
                int widgetId = b.getInt("widget_id");
                CountDownUtils.v("Selected Widget Id : " + widgetId);
                CountDownUtils.mSelectedWidgetId = widgetId;
                // A null result means no event is saved for this widget. In that case
                // mLastPosition and the flag stay as they were.
                CountDownEventModel model = CountDownUtils.getSelectedWidgetPreference(widgetId, getApplicationContext());
                if (model != null) {
                    CountDownUtils.v("Widget Event Id : " + model.getEventId());
                    // Open the pager on the event shown by the tapped widget
                    List<CountDownEventModel> modelList = CountDownUtils.getEventList();
                    for (int i = 0; i < modelList.size(); i++) {
                        CountDownEventModel mModel = modelList.get(i);
                        if (mModel != null) {
                            CountDownUtils.v("Event Id : " + mModel.getEventId());
                            // Events are matched by id, not by reference. The first match wins and
                            // sets isUpdateRequired, so onResume moves the pager to that index.
                            if (model.getEventId() == mModel.getEventId()) {
                                mLastPosition = i;
                                isUpdateRequired = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();

        mAdView = (AdView) findViewById(R.id.ad_view);

        // The banner starts loading before its listener is attached. The listener only toggles
        // visibility afterwards: failure sets GONE so the banner takes no space.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                CountDownUtils.v("AD Success");
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int erroCode) {
                CountDownUtils.v("AD Fail");
                mAdView.setVisibility(View.GONE);
            }
        });

        // The interstitial is not loaded here. onUserInteraction loads it, and onAdLoaded shows it
        // as soon as it arrives.
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getString(R.string.interstitial_key));
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                CountDownUtils.v("Error Code : " + errorCode);
            }
        });

        mFragmentDrawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer is bound to the layout and toolbar before this activity registers as its
        // listener, which is what makes drawer picks reach onDrawerItemSelected.
        mFragmentDrawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        mFragmentDrawer.setDrawerListener(this);

        ViewPagerIndicator viewpagerIndicator = (ViewPagerIndicator) findViewById(R.id.pager_indicator);
        mEventViewPager = (ViewPager) findViewById(R.id.vpPager);

        ViewPagerAdapter adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        mEventViewPager.setAdapter(adapterViewPager);
        viewpagerIndicator.setPager(mEventViewPager);
        mEventViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CountDownUtils.v("Position : " + position);
                mLastPosition = position;
                // The position indexes the event list directly, so the adapter count must match
                // the list size.
                CountDownEventModel model = CountDownUtils.getEventList().get(position);
                if (model != null) {
                    // -1 means no widget is tied to this session. Otherwise the widget choice is
                    // saved, and a fresh RemoteViews is filled by updateTimer and setTap and
                    // pushed with updateAppWidget, so the widget shows this event at once.
                    if (CountDownUtils.mSelectedWidgetId != -1) {
                        CountDownUtils.saveWidgetPreference(CountDownUtils.mSelectedWidgetId, model, getApplicationContext());
                        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                        CountDownUtils.updateTimer(model, remoteViews, getApplicationContext());
                        WidgetProvider.setTap(CountDownUtils.mSelectedWidgetId, remoteViews, getApplicationContext());
                        appWidgetManager.updateAppWidget(CountDownUtils.mSelectedWidgetId, remoteViews);
                    }

                    // Playback needs the flag to equal 1 and both url and name to be non-null and
                    // not "NA". If url or name is null, nothing is touched and any current player
                    // keeps going. Any other case releases the player.
                    if (model.getIsSongPlaying() == 1) {
                        if (model.getSongUrl() != null && model.getSongName() != null) {
                            if (!(model.getSongUrl().equalsIgnoreCase("NA")) && !(model.getSongName().equalsIgnoreCase("NA"))) {
                                // The old player is released first so that no more than one track
                                // plays at a time.
                                releaseMediaPlayer();
                                mMediaPlayer = new MediaPlayer();
                                // The partial wake lock keeps the CPU running while the screen is
                                // off. It needs the WAKE_LOCK permission.
                                mMediaPlayer.setWakeMode(MainActivity.this, PowerManager.PARTIAL_WAKE_LOCK);
                                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mMediaPlayer.setOnPreparedListener(MainActivity.this);
                                mMediaPlayer.setOnCompletionListener(MainActivity.this);
                                mMediaPlayer.setOnErrorListener(MainActivity.this);
                                playSong();
                            } else {
                                releaseMediaPlayer();
                            }
                        }
                    } else {
                        releaseMediaPlayer();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                CountDownUtils.v("onPageScrollStateChanged Called");
            }
        });

        Appirater.appLaunched(this);

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        releaseMediaPlayer();
    }

    private void displayView(int position) {
        mEventViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUpdateRequired) {
            mEventViewPager.getAdapter().notifyDataSetChanged();
            isUpdateRequired = false;
            // Clamps the target when the list has shrunk. For example, if mLastPosition is 5 and
            // the count is 3, the pager goes to page 0.
            if (mLastPosition > mEventViewPager.getAdapter().getCount()) {
                mLastPosition = 0;
            }
            displayView(mLastPosition);

        }
        if (isCalendarUpdateRequired) {
            mEventViewPager.getAdapter().notifyDataSetChanged();
            isCalendarUpdateRequired = false;
            // Goes to the final page. For example, with 4 events it goes to page 3.
            displayView(mEventViewPager.getAdapter().getCount() - 1);
        }
        if (mAdView != null) {
            mAdView.resume();
        }

        // getCurrentItem needs the event list to have an entry at the pager's current index.
        CountDownEventModel model = getCurrentItem();
        if (model != null) {
            // The same playback rules as onPageSelected. Because onPause released the player, the
            // track starts again from its beginning.
            if (model.getIsSongPlaying() == 1) {
                if (model.getSongUrl() != null && model.getSongName() != null) {
                    if (!(model.getSongUrl().equalsIgnoreCase("NA")) && !(model.getSongName().equalsIgnoreCase("NA"))) {
                        releaseMediaPlayer();
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setWakeMode(MainActivity.this, PowerManager.PARTIAL_WAKE_LOCK);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setOnPreparedListener(MainActivity.this);
                        mMediaPlayer.setOnCompletionListener(MainActivity.this);
                        mMediaPlayer.setOnErrorListener(MainActivity.this);
                        playSong();
                    } else {
                        releaseMediaPlayer();
                    }
                }
            } else {
                releaseMediaPlayer();
            }

            // Writes the widget again on each resume, so edits made in other screens reach the
            // widget when the user returns.
            if (CountDownUtils.mSelectedWidgetId != -1) {
                CountDownUtils.saveWidgetPreference(CountDownUtils.mSelectedWidgetId, model, getApplicationContext());
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                CountDownUtils.updateTimer(model, remoteViews, getApplicationContext());
                WidgetProvider.setTap(CountDownUtils.mSelectedWidgetId, remoteViews, getApplicationContext());
                appWidgetManager.updateAppWidget(CountDownUtils.mSelectedWidgetId, remoteViews);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public CountDownEventModel getCurrentItem() {
        // Maps the pager's current index into the shared event list. List.get throws if that index
        // is beyond the list, for example when the list is empty.
        List<CountDownEventModel> models = CountDownUtils.getEventList();
        int position = mEventViewPager.getCurrentItem();
        return models.get(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Every branch falls through to return true, so the menu reports any item, even an unknown
        // one, as handled.
        switch (id) {
            case R.id.add_event:
                addEventDialog();
                break;
            case R.id.edit_event:
                CountDownEventModel model = getCurrentItem();
                if (model != null) {
                    Intent intent1 = new Intent(MainActivity.this, EditEventActivity.class);
                    // The editor receives its model through a static field, so the field must be
                    // set before startActivity.
                    EditEventActivity.sEventModel = model;
                    startActivity(intent1);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
                break;
            case R.id.filter_event:
                CountDownEventModel model1 = getCurrentItem();
                if (model1 != null) {
                    // The filter screen takes the current model from CountDownUtils. If
                    // getCurrentItem gives null, the previously stored model stays.
                    CountDownUtils.setCurrentCountDownModel(model1);
                }
                Intent in = new Intent(MainActivity.this, ImageFilterActivity.class);
                startActivity(in);
                break;
            case R.id.share_event:
                // The toolbar slides up 112 px over 600 ms, and only then is the bar hidden and
                // the share dialog opened. If the action bar is already hidden, this item does
                // nothing.
                final android.support.v7.app.ActionBar ab = getSupportActionBar();
                if (ab != null && ab.isShowing()) {
                    if (mToolbar != null) {
                        mToolbar.animate().translationY(-112.0F).setDuration(600)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        ab.hide();
                                        showShareDialog();
                                    }
                                }).start();
                    } else {
                        ab.hide();
                        showShareDialog();
                    }
                }
                break;
            case R.id.setting:
                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

        return true;
    }

    private void addEventDialog() {
        // Offers two ways to add an event: import one from the calendar, or create a blank one and
        // edit it. Touches outside do not dismiss the dialog; only its cancel button or a choice
        // closes it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_choose_event_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        LinearLayout calEventLL = (LinearLayout) dialog.findViewById(R.id.calender_event_linearlayout);
        calEventLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, CalendarEventActivity.class);
                // The fromClass extra tells the calendar screen that this activity opened it.
                intent.putExtra("fromClass", "MainActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        LinearLayout createEventLL = (LinearLayout) dialog.findViewById(R.id.manual_event_linearlayout);
        createEventLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Music stops before the new event is created and the editor opens.
                releaseMediaPlayer();
                // A null model means creation failed, and nothing else happens.
                CountDownEventModel model = CountDownUtils.createNewCountdownEvent(getApplicationContext(), CountDownUtils.getDataBaseHelper());
                if (model != null) {
                    List<CountDownEventModel> mList = CountDownUtils.getEventList();
                    // The event is appended to the shared list, then the pager and drawer are
                    // refreshed so both show it before the editor opens.
                    mList.add(model);
                    mEventViewPager.getAdapter().notifyDataSetChanged();
                    FragmentDrawer.updateDrawer();
                    Intent intent = new Intent(MainActivity.this, EditEventActivity.class);
                    EditEventActivity.sEventModel = model;
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Toggles the bar: hides it when showing and shows it when hidden. It does nothing if there is
     * no support action bar.
     */
    public void setActionBarVisibility() {
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                hideActionBar();
            } else {
                showActionBar();
            }
        }
    }

    /**
     * The bar is hidden only at the end of the 600 ms slide, so it stays visible while it moves.
     */
    protected void hideActionBar() {
        final android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            if (mToolbar != null) {
                mToolbar.animate().translationY(-112.0F)
                        .setDuration(600).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ab.hide();
                    }
                }).start();
            } else {
                ab.hide();
            }
        }
    }

    /**
     * Runs in the reverse order of hideActionBar: the bar is shown first, then the toolbar slides
     * from its offset back to 0.
     */
    protected void showActionBar() {
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null && !ab.isShowing()) {
            ab.show();
            if (mToolbar != null) {
                mToolbar.animate().translationY(0).setDuration(600).start();
            }
        }
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            mp.reset();
            if (!getCurrentItem().getSongUrl().equalsIgnoreCase("NA")) {
                playSong();
            }
        }
    }

    /**
     * Returning true keeps MediaPlayer from also calling onCompletion, which would prepare the
     * same unplayable song again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resetting returns the player to idle with no source. Nothing restarts it until the next
        // page change or resume.
        mp.reset();
        CountDownUtils.v("MediaPlayer OnError Called");
        return true;
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        CountDownUtils.v("MainActivity onDestroy Called");
        releaseMediaPlayer();
        CountDownUtils.mSelectedWidgetId = -1;
        CountDownUtils.getDataBaseHelper().close();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * Needs mMediaPlayer to be non-null and the current event's song url to be a decimal number.
     * The parse sits before the try, so a non-numeric url throws to the caller, while data-source
     * failures are only logged.
     */
    public void playSong() {
        mMediaPlayer.reset();
        // The stored song url is the media store id of the track
        Uri trackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(getCurrentItem().getSongUrl()));
        try {
            mMediaPlayer.setDataSource(this, trackUri);
            // When prepareAsync succeeds, onPrepared starts playback. Playback errors reach
            // onError.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            CountDownUtils.v("Error setting data source : " + e.getMessage());
        }
    }

    /**
     * Releases and clears the player in whatever state it is: playing, prepared, preparing or
     * stopped.
     */
    public static void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void showShareDialog() {
        // Opens the share picker over a screenshot of the activity window. The dialog has its own
        // window, so it is not part of the captured decor view.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_share_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ImageView shareIM = ((ImageView) dialog.findViewById(R.id.share_imageview));

        // Screenshot of the current screen, bottom cut off
        View screen = getWindow().getDecorView().getRootView();
        // The cache is read and copied while caching is on; switching it off afterwards drops the
        // cached bitmap.
        screen.setDrawingCacheEnabled(true);
        Bitmap image = Bitmap.createBitmap(screen.getDrawingCache());
        screen.setDrawingCacheEnabled(false);

        // Crops 100 px from the bottom. For example, a 1080x1920 capture becomes 1080x1820. The
        // screen must be taller than 100 px.
        mSSBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight() - 100);

        shareIM.setImageBitmap(mSSBitmap);

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView shareFBIV = (ImageView) dialog.findViewById(R.id.facebook_imageview);
        shareFBIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With the app installed, sharing goes through the SDK login flow. Otherwise its
                // store page opens instead.
                if (CountDownUtils.isPackageInstalled("com.facebook.katana", MainActivity.this.getApplicationContext())) {
                    shareOnFacebook();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
                    startActivity(i);
                }
            }
        });

        ImageView shareTwetterIV = (ImageView) dialog.findViewById(R.id.twitter_imageview);
        shareTwetterIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToTwitter();
            }
        });

        ImageView shareInstagramIV = (ImageView) dialog.findViewById(R.id.instagram_imageview);
        shareInstagramIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToInstagram();
            }
        });

        ImageView shareEmailIV = (ImageView) dialog.findViewById(R.id.email_imageview);
        shareEmailIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToEmail();
            }
        });

        ImageView shareSaveGalleryIV = (ImageView) dialog.findViewById(R.id.gallery_imageview);
        shareSaveGalleryIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null path means the insert failed, and no toast is shown.
                String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), mSSBitmap, "Countdown", "Share happy !");
                if (bitmapPath != null) {
                    Toast.makeText(getApplicationContext(), "Save to gallery successfully", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    private void shareOnFacebook() {
        // Only starts a login asking for publish permission. The photo is shared later, in
        // onActivityResult, once the login returns RESULT_OK. A new callback manager replaces the
        // old one on each call.
        mCallbackManager = CallbackManager.Factory.create();
        List<String> permissionNeeds = Arrays.asList("publish_actions");
        mLoginManager = LoginManager.getInstance();
        mLoginManager.logInWithPublishPermissions(this, permissionNeeds);

        mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                CountDownUtils.v("Login Sucsess");
            }

            @Override
            public void onCancel() {
                CountDownUtils.v("Login Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                CountDownUtils.v("Login Error");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after shareOnFacebook has created a callback manager.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            CountDownUtils.v("Result Code : " + resultCode);
            CountDownUtils.v("Request Code : " + requestCode);
            // Only a successful login result starts the share. The share dialog's own result also
            // comes through here and is forwarded to the callback manager, but its request code
            // differs, so it does not trigger another share.
            if (resultCode == RESULT_OK && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
                sharePhotoToFacebook();
            }
        }
    }

    private void sharePhotoToFacebook() {
        // Shares mSSBitmap as a single photo through the native share dialog. The outcome
        // (success, cancel or error) is reported to the user in an alert.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(mSSBitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.NATIVE);

        // These request codes are only logged.
        int loginRequest = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        int shareRequest = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
        CountDownUtils.v("Login Request Code : " + loginRequest);
        CountDownUtils.v("Share Request Code : " + shareRequest);

        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                CountDownUtils.v("Share onSuccess");
                CountDownUtils.showAlertDialog(MainActivity.this, getString(R.string.facebook_share_success_alert));
            }

            @Override
            public void onCancel() {
                CountDownUtils.v("Share onCancel");
                CountDownUtils.showAlertDialog(MainActivity.this, getString(R.string.facebook_share_error_alert));
            }

            @Override
            public void onError(FacebookException error) {
                CountDownUtils.showAlertDialog(MainActivity.this, error.getMessage());
            }
        });
    }

    private void shareToInstagram() {
        // A null launch intent means the target app is not installed, and its store page opens
        // instead.
        Intent instagramIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");

        if (instagramIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            // The screenshot goes into the image media store to get a content uri to attach. If
            // the insert fails, the method returns without sharing.
            String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), mSSBitmap, "Countdown", "Share happy !");
            if (bitmapPath == null) {
                return;
            }
            Uri bmpUri = Uri.parse(bitmapPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
            startActivity(i);
        }
    }

    private void shareToTwitter() {
        // Same flow as the other social share: save the screenshot to the gallery, then send it to
        // the target package, or open the store page if that package is missing.
        if (CountDownUtils.isPackageInstalled("com.twitter.android", getApplicationContext())) {
            String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), mSSBitmap, "Countdown", "Share happy !");
            if (bitmapPath == null) {
                return;
            }
            Uri bmpUri = Uri.parse(bitmapPath);

            Intent tweetIntent = new Intent();
            tweetIntent.setAction(Intent.ACTION_SEND);
            tweetIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            tweetIntent.setType("image/jpeg");
            tweetIntent.setPackage("com.twitter.android");
            startActivity(tweetIntent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android"));
            startActivity(i);
        }
    }

    /**
     * Sends the screenshot through EXTRA_STREAM with the app name as subject; the mailto selector
     * offers only email apps.
     */
    private void shareToEmail() {
        // Each email share inserts another copy of the screenshot into the gallery.
        String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), mSSBitmap, "Countdown", "Share happy !");
        if (bitmapPath == null) {
            return;
        }
        Uri bmpUri = Uri.parse(bitmapPath);

        Intent emIntent = new Intent(Intent.ACTION_SEND);
        // The subject is also placed in the mailto data used for the selector.
        Uri data = Uri.parse("mailto:?subject=" + getString(R.string.app_name));

        emIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        emIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        emIntent.setType("image/jpeg");
        emIntent.setSelector(new Intent(Intent.ACTION_SENDTO, data));
        startActivity(emIntent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        int counter = CountDownUtils.getPageCount();
        CountDownUtils.v("Page Count : " + counter);
        // Show an interstitial after a few interactions
        if (counter > 2 && CountDownUtils.sFromSplashActivty) {
            CountDownUtils.sFromSplashActivty = false;
            if (mInterstitial != null) {
                // Loading is enough to show the ad, because the onAdLoaded listener set in
                // onCreate shows it as soon as it is ready.
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
        } else if (counter > 9) {
            if (mInterstitial != null) {
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
            CountDownUtils.setPageCount(false);
        }
    }

}
