/*
 * Runs the full-screen music visualizer. On each start it builds a SpaceWarper2-driven
 * VisualizerView as the content view and lays a hidden control overlay over it, with play, next,
 * previous, playlist, speed, settings, radio and back buttons. Playback state is shared through
 * static fields of MainMenuActivity, MusicHandlerRadio and MyService. The button handlers,
 * onPause, onResume and onBackPressed all read and update those fields. The overlay appears on
 * touch or button use and hides itself 5 seconds later through mHandler and
 * mUpdateLayoutVisibility. While the activity exists, preference changes are forwarded to
 * SettingsHandlerSW.
 */
package mobile.visuals.inter.curvest.contexts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.biswagames.libiap.billing.InappHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.animation.SpaceWarper2;
import mobile.visuals.inter.curvest.animation.VisualizerView;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;
import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;
import mobile.visuals.inter.curvest.musicvisualization.VisualizerHandler;

/**
 * Implements IBaseActivity so the instance can be stored in MainMenuActivity.g_BaseActivity, which
 * onStart casts back to Activity for VisualizerHandler.
 */
@SuppressWarnings("ALL")
public class GLActivity extends AppCompatActivity implements View.OnKeyListener, IBaseActivity, View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	private SettingsHandlerSW settingsHandler;
	/**
	 * Static, so the delayed runnables from resetPlayButton can reach it. onDestroy clears it only
	 * when it still belongs to this instance, so a newer instance's button is kept.
	 */
	public static ImageButton imgBtnPlay;
	private VisualizerView visualizerView;
	private VisualizerHandler visualizerHandler;
	/**
	 * Set when the user pauses through playOrPause and cleared when the user plays again. While
	 * true, onPause does not auto-pause and onResume does not auto-resume.
	 */
	public static boolean pressedPause = false;
	/**
	 * When true, setListeners leaves the play icon as it is even if playback is not in the STARTED
	 * state; it is reset right after that check.
	 */
	static boolean newFile = false;
	private Handler handler;
	private InappHandler inappHandlerG;
	/**
	 * Runs only the overlay-hide runnable; every path that schedules it removes the pending one
	 * first, so at most one hide is queued.
	 */
	private final Handler mHandler = new Handler();
	private View secondLayerView;
	/**
	 * Set by the back button and onBackPressed so that the following onPause does not try to pause
	 * a player that onBackPressed has just released.
	 */
	private boolean backChosen = false;
	/**
	 * Set in onBackPressed just before the activity finishes; nothing in this class clears it.
	 */
	public static boolean backPressedAnimation = false;
	private boolean startingNewActivities = false;

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * When true at the end of setListeners, the play button is forced to the play icon and the
	 * flag is cleared.
	 */
	public static boolean setPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// onStart later passes this reference, cast to Activity, to VisualizerHandler.
		MainMenuActivity.g_BaseActivity = this;

		//Global switches
		SettingsHandlerSW.currentActivity = 1;

		// Hides the status bar and keeps the display awake while the visualizer runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final SharedPreferences preferences = getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE);
		// Unregistered in onDestroy; each change is handed to settingsHandler.valuesOnChange.
		preferences.registerOnSharedPreferenceChangeListener(this);

		handler = new Handler();
		// imgBtnPlay is only assigned in setListeners, which runs from onStart, so the icon is
		// refreshed twice after a delay. Each refresh does nothing while the button or the music
		// handler is still null.
		resetPlayButton(300);
		resetPlayButton(1000);

		//IN_APP
		if(!MainMenuActivity.paid)
		{
			// The billing handler exists only for unpaid users and is cleaned up in onDestroy.
			inappHandlerG = new InappHandler(this);
		}
		settingsHandler = new SettingsHandlerSW(this, this, true);
		// Loads the initial settings values before the first frame is built in onStart.
		settingsHandler.valuesOnCreate();

		MainMenuActivity.startOtherActivities = false;

		// Starts file playback only when music is allowed, the visualizer has not started yet and
		// a radio handler exists.
		if (SettingsHandlerSW.musicAllowed && (!MainMenuActivity.visualStarted) && MainMenuActivity.musicHandlerRadio!=null)
			MainMenuActivity.musicHandlerRadio.initializeFilePlaying();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

	}

	/**
	 * Schedules one check on handler after delay ms. It shows the pause icon when a file is
	 * playing and the state is STARTED, and the play icon otherwise.
	 */
	private void resetPlayButton(long delay)
	{
		Runnable resetPlayButton = () -> {
			if(imgBtnPlay != null && MainMenuActivity.musicHandlerRadio != null){
				if(MainMenuActivity.musicHandlerRadio.filePlaying && MusicHandlerRadio.state == MusicHandlerRadio.STARTED)
					imgBtnPlay.setImageResource(R.drawable.btn_pause);
				else
					imgBtnPlay.setImageResource(R.drawable.btn_play);
			}};

		handler.postDelayed(resetPlayButton, delay);
	}

	/**
	 * Must run after chooseGL, because every button is looked up in the overlay that chooseGL
	 * adds. Play, next and previous do nothing when the handler or song list is null and toast on
	 * an empty list. Each of them then calls setLayout to restart the overlay timer.
	 */
	private void setListeners()
	{
		// One Bundle is shared by both speed buttons; each click overwrites CONTENT_TYPE before
		// logging.
		final Bundle bundle = new Bundle();
		imgBtnPlay = findViewById(R.id.imgBtnPlay);

		ImageButton imageButtonNext = findViewById(R.id.imgBtnNext);
		ImageButton imageButtonPrev = findViewById(R.id.imgBtnPrev);
		ImageButton imageButtonMinus = findViewById(R.id.imageButtonMinus);
		ImageButton imageButtonPlus = findViewById(R.id.imageButtonPlus);
		ImageButton imgBtnPlaylist = findViewById(R.id.imgBtnPlist);
		ImageButton imgBtnSettings = findViewById(R.id.imgBtnSettings);
		imgBtnSettings.setImageResource(R.drawable.settings_icon);
		ImageButton imgBtnBack = findViewById(R.id.imgBtnBack);
		ImageButton imageRadio = findViewById(R.id.imageButtonRadio);

		//Configure widget
		if(MusicHandlerRadio.state != MusicHandlerRadio.STARTED && !newFile)
			imgBtnPlay.setImageResource(R.drawable.btn_play);

		newFile = false;

		if(imageRadio != null)
		{
			imageRadio.setOnClickListener(view -> {
				startingNewActivities = true;
				// Marks an activity switch; onResume clears it again, or, in its paused branch,
				// skips setting the pause icon while it is set.
				MyService.activityChanging = true;
				startActivity(new Intent(getApplicationContext(), RadioActivity.class));
				startingNewActivities = false;
			});
		}

		if(imgBtnPlay != null)
			imgBtnPlay.setOnClickListener(view -> {
				if (MainMenuActivity.musicHandlerRadio != null) {
					if (MainMenuActivity.musicHandlerRadio.songsList != null)
					{
						// check if songs list is empty
						if (MainMenuActivity.musicHandlerRadio.songsList.size() == 0) {
							Toast.makeText(getApplicationContext(), "No music files in sdcard", Toast.LENGTH_SHORT).show();
						} else
						{
							playOrPause();
						}
					}
				}
				setLayout();
			});

		//butNext
		if(imageButtonNext != null)
			imageButtonNext.setOnClickListener(view -> {
				if (MainMenuActivity.musicHandlerRadio != null) {

					if (MainMenuActivity.musicHandlerRadio.songsList != null)
					{
						// check if songs list is empty
						if (MainMenuActivity.musicHandlerRadio.songsList.size() == 0) {
							Toast.makeText(getApplicationContext(), "No music files in sdcard", Toast.LENGTH_SHORT).show();
						} else {
							// check for last song
							if (MainMenuActivity.musicHandlerRadio.currentSongIndex < (MainMenuActivity.musicHandlerRadio.songsList.size() - 1)) {
								MainMenuActivity.musicHandlerRadio.prepareFilePlaying(MainMenuActivity.musicHandlerRadio.currentSongIndex + 1, false);
								MainMenuActivity.musicHandlerRadio.currentSongIndex = MainMenuActivity.musicHandlerRadio.currentSongIndex + 1;
							} else {
								// play first song
								MainMenuActivity.musicHandlerRadio.prepareFilePlaying(0, false);
								MainMenuActivity.musicHandlerRadio.currentSongIndex = 0;
							}
							imgBtnPlay.setImageResource(R.drawable.btn_pause);
						}
					}

				}
				setLayout();
			});

		//butPrev
		if(imageButtonPrev != null)
			imageButtonPrev.setOnClickListener(view -> {
				if (MainMenuActivity.musicHandlerRadio != null) {

					if (MainMenuActivity.musicHandlerRadio.songsList != null)
					{
						// check if songs list is empty
						if (MainMenuActivity.musicHandlerRadio.songsList.size() == 0)
						{
							Toast.makeText(getApplicationContext(), "No music files in sdcard", Toast.LENGTH_SHORT).show();
						} else
						{
							// check if first song
							if (MainMenuActivity.musicHandlerRadio.currentSongIndex > 0)
							{
								MainMenuActivity.musicHandlerRadio.prepareFilePlaying(MainMenuActivity.musicHandlerRadio.currentSongIndex - 1, false);
								MainMenuActivity.musicHandlerRadio.currentSongIndex = MainMenuActivity.musicHandlerRadio.currentSongIndex - 1;
							} else
							{
								// play last song
								MainMenuActivity.musicHandlerRadio.prepareFilePlaying(MainMenuActivity.musicHandlerRadio.songsList.size() - 1, false);
								MainMenuActivity.musicHandlerRadio.currentSongIndex = MainMenuActivity.musicHandlerRadio.songsList.size() - 1;
							}
							imgBtnPlay.setImageResource(R.drawable.btn_pause);
						}
					}

				}
				setLayout();
			});

		//imgBtnPlaylist
		if(imgBtnPlaylist != null)
		{
			imgBtnPlaylist.setOnClickListener(view -> {
				// Cancels the pending hide so the overlay is not changed while the playlist opens;
				// onResume schedules a new hide on return.
				mHandler.removeCallbacks(mUpdateLayoutVisibility);

				if (MainMenuActivity.musicHandlerRadio != null) {
					if (MainMenuActivity.musicHandlerRadio.songsList != null)
					{
						// check if songs list is empty
						if (MainMenuActivity.musicHandlerRadio.songsList.size() == 0)
						{
							Toast.makeText(getApplicationContext(), "No music files in sdcard", Toast.LENGTH_SHORT).show();
						} else
						{
							Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
							try
							{
								MyService.activityChanging = true;
								// The chosen song comes back through onActivityResult, which
								// matches on a result code of 999, not on this request code.
								startActivityForResult(i, 999);
							}
							catch(ActivityNotFoundException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			});
		}

		//imgBtnBack
		imgBtnBack.setOnClickListener(view -> {
			backChosen = true;
			onBackPressed();
		});

		//imageButtonPlus
		imageButtonPlus.setOnClickListener(view -> {
			setLayout();
			// Speeds up by cutting each delay by 30% while it is above 0.4, for example 1.0 to 0.7
			// to 0.49 to 0.343, then it stops shrinking.
			if(SettingsHandlerSW.loopDelay>0.4f)
				SettingsHandlerSW.loopDelay *= 0.7f;
			if(SettingsHandlerSW.loopDelayVis>0.4f)
				SettingsHandlerSW.loopDelayVis *= 0.7f;
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Speed up");
			if(mFirebaseAnalytics != null)
			{
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		});

		//imageButtonMinus
		imageButtonMinus.setOnClickListener(view -> {
			setLayout();
			// Slows down: a zero delay jumps to 5.0, otherwise it grows by 35% while below 200.
			// For example 150 becomes 202.5 and then stays there.
			if(SettingsHandlerSW.loopDelay == 0.0f)
				SettingsHandlerSW.loopDelay = 5.0f;
			else if(SettingsHandlerSW.loopDelay<200)
				SettingsHandlerSW.loopDelay *= 1.35f;
			if(SettingsHandlerSW.loopDelayVis == 0.0f)
				SettingsHandlerSW.loopDelayVis = 5.0f;
			else if(SettingsHandlerSW.loopDelayVis<200)
				SettingsHandlerSW.loopDelayVis *= 1.35f;
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Speed down");
			if(mFirebaseAnalytics != null)
			{
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		});

		//imgBtnSettings
		imgBtnSettings.setOnClickListener(view -> goToSettings());

		if(setPlay)
		{
			imgBtnPlay.setImageResource(R.drawable.btn_play);
			setPlay = false;
		}
	}

	/**
	 * Rebuilds the view tree on every start, because onStop stops the previous view's drawing. A
	 * VisualizerHandler is created only when music is allowed, and is released in onStop.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		if (SettingsHandlerSW.musicAllowed)
		{
			visualizerHandler = new VisualizerHandler((Activity) MainMenuActivity.g_BaseActivity);
		}

		work();

		// The title and artist views live in the overlay inflated by chooseGL, so this must come
		// after work().
		if(MyService.instance != null)
			MyService.instance.SetTextViews(findViewById(R.id.song_title), findViewById(R.id.song_artist));
	}

	private void work()
	{
		chooseGL();
		setListeners();
	}

	private void chooseGL()
	{
		// The renderer is initialised before it is wrapped in the view that drives it.
		SpaceWarper2 core = new SpaceWarper2(this);
		core.onCreate();
		visualizerView = new VisualizerView(this, core);
		setContentView(visualizerView);
		visualizerView.setOnTouchListener(this);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT
		);

		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated without a parent; addContentView supplies MATCH_PARENT params so the overlay
		// covers the whole visualizer.
		secondLayerView = mInflater.inflate(R.layout.gl_layout_free, null, false);
		addContentView(secondLayerView, params);

		// Stays hidden until a touch or setLayout shows it.
		secondLayerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Returns false, leaving the key event to default handling.
		return false;
	}

	private void goToSettings()
	{
		//Opens the settings screen
		startingNewActivities = true;
		// The flag around startActivity is true only while the call itself runs.
		Intent i = new Intent(this, LiveWallpaperSettings.class);
		MyService.activityChanging = true;
		startActivity(i);
		startingNewActivities = false;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if(visualizerHandler != null)
			visualizerHandler.release();
		// onStart makes a new view, with its own drawing thread
		visualizerView.run = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Auto-pauses playback on leaving unless the user already paused, back was chosen or a new
		// activity is starting. If pausing throws IllegalStateException, the state becomes ERROR.
		Thread.yield();

		if (MainMenuActivity.musicHandlerRadio != null)
		{
			if ((!pressedPause) && (!backChosen) && (!startingNewActivities) && MusicHandlerRadio.state == MusicHandlerRadio.STARTED)
			{
				if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null)
				{
					try
					{
						MyService.instance.PauseExoplayer();
						MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
						if(imgBtnPlay != null)
							imgBtnPlay.setImageResource(R.drawable.btn_play);
					}
					catch(IllegalStateException e)
					{
						MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
					}
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resumes only playback that onPause paused, never one the user paused. The pause icon is
		// shown only when a file is playing and no activity switch is flagged. Any other case just
		// clears activityChanging.
		if(MainMenuActivity.musicHandlerRadio != null && !pressedPause)
		{
			if(MusicHandlerRadio.state == MusicHandlerRadio.PAUSED)
			{
				if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null)
				{
					try
					{
						if (MainMenuActivity.musicHandlerRadio.filePlaying && (!MyService.activityChanging)) imgBtnPlay.setImageResource(R.drawable.btn_pause);

						MyService.instance.ResumeExoplayer();
						MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
					}
					catch(IllegalStateException e)
					{
						MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
					}
				}
			}
			else
			{
				MyService.activityChanging = false;
			}
		}
		else
		{
			MyService.activityChanging = false;
		}
		Thread.yield();
		mHandler.removeCallbacks(mUpdateLayoutVisibility);
		// Removing before posting keeps a single 5-second hide pending.
		mHandler.postDelayed(mUpdateLayoutVisibility, 5000);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(inappHandlerG != null)
			inappHandlerG.cleanUp();
		getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		// The static button may already belong to a newer instance, so it is cleared only if its
		// context is this activity.
		if(imgBtnPlay != null && imgBtnPlay.getContext() == this)
			imgBtnPlay = null;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 means a song was picked. Missing extras make requireNonNull throw, and a
		// missing "songIndex" reads as 0. The index is stored before prepareFilePlaying uses it.
		if (resultCode == 999) {
			// song is selected from the list
			// back from play list
			MainMenuActivity.musicHandlerRadio.currentSongIndex = Objects.requireNonNull(data.getExtras()).getInt("songIndex");
			// play selected song
			imgBtnPlay.setImageResource(R.drawable.btn_pause);
			MainMenuActivity.musicHandlerRadio.prepareFilePlaying(MainMenuActivity.musicHandlerRadio.currentSongIndex, false);
		}
	}

	/**
	 * Hides the overlay; posted by setLayout, onResume and onTouch.
	 */
	private final Runnable mUpdateLayoutVisibility = new Runnable(){
		public void run(){
			secondLayerView.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the overlay and restarts its 5-second hide timer.
	 */
	private void setLayout()
	{
		if(secondLayerView != null)
			secondLayerView.setVisibility(View.VISIBLE);
		mHandler.removeCallbacks(mUpdateLayoutVisibility);
		mHandler.postDelayed(mUpdateLayoutVisibility, 5000);
	}

	/**
	 * On ACTION_DOWN it toggles the overlay; ACTION_MASK strips the pointer-index bits so
	 * multi-touch downs match too. Showing the overlay queues a 5-second hide; hiding it leaves
	 * none, because the pending one was removed first. Both branches of the paid check do the same
	 * thing. Returning true consumes every touch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent mEvent)
	{
		final int action = mEvent.getAction();

		if( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			mHandler.removeCallbacks(mUpdateLayoutVisibility);
			if(!MainMenuActivity.paid)
			{
				if(secondLayerView.getVisibility() == View.GONE)
				{
					secondLayerView.setVisibility(View.VISIBLE);
					mHandler.postDelayed(mUpdateLayoutVisibility, 5000);
				}
				else
				{
					secondLayerView.setVisibility(View.GONE);
				}
			}
			else
			{
				if(secondLayerView.getVisibility() == View.GONE)
				{
					secondLayerView.setVisibility(View.VISIBLE);
					mHandler.postDelayed(mUpdateLayoutVisibility, 5000);
				}
				else
				{
					secondLayerView.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key)
	{
		// Passes every changed preference set to the settings handler so values update while the
		// visualizer runs.
		settingsHandler.valuesOnChange(sharedpreferences);
	}

	/**
	 * Stops drawing and releases the player when an ExoPlayer instance exists. It then clears the
	 * file, radio and start flags so the radio handler reports nothing playing, sets
	 * backPressedAnimation, and lets the superclass finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
		backChosen = true;
		visualizerView.run = false;
		MyService.activityChanging = true;
		if (MainMenuActivity.musicHandlerRadio != null)
		{
			if (!(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() == null))
			{
				MainMenuActivity.musicHandlerRadio.releasePlayer();
			}
		}

		if (MainMenuActivity.musicHandlerRadio != null)
		{
			MainMenuActivity.musicHandlerRadio.filePlaying = false;
			SettingsHandlerSW.radioOn = false;
			MainMenuActivity.musicHandlerRadio.startRadio = false;
		}

		backPressedAnimation = true;
		super.onBackPressed();
	}

	/**
	 * Pauses when a file is playing in the STARTED state and records pressedPause. Otherwise it
	 * calls prepareFilePlaying with index 0; the boolean is true only when a file is playing and
	 * the radio is not starting. Pause failures set the state to ERROR.
	 */
	private void playOrPause()
	{
		//Pause song
		if ((MainMenuActivity.musicHandlerRadio.filePlaying) && (MusicHandlerRadio.state == MusicHandlerRadio.STARTED))
		{
			try
			{
				MyService.instance.PauseExoplayer();
				MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
				imgBtnPlay.setImageResource(R.drawable.btn_play);
				pressedPause = true;
			}
			catch(IllegalStateException e)
			{
				MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
			}
		} else
		{
			// Resume song
			if ((MainMenuActivity.musicHandlerRadio.filePlaying) && (!MainMenuActivity.musicHandlerRadio.startRadio))
			{
				MainMenuActivity.musicHandlerRadio.prepareFilePlaying(0, true);
			} else
			{
				// Restart song
				MainMenuActivity.musicHandlerRadio.prepareFilePlaying(0, false);
			}
			pressedPause = false;
			imgBtnPlay.setImageResource(R.drawable.btn_pause);
		}
	}
}
