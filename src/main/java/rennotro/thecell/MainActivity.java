/*
 * Shows nine pages of sound tracks in a swipeable flipper, each page with one play button, and
 * drives playback through a bound SoundPlayerService. A button's tag, "play_btn" or "pause_btn",
 * decides whether a tap plays or stops. currentBtn tracks the page in view so that shaking the
 * phone toggles that page's sound. When a track file is missing, the user can start
 * DownloadService; its progress comes back as a broadcast, becomes a Handler message and drives a
 * progress dialog. A second broadcast reports which sound stopped so its button can return to the
 * play state.
 */
package rennotro.thecell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.io.File;

public class MainActivity extends Activity implements
		GestureDetector.OnGestureListener
{

	/**
	 * Name of the private preferences file that holds the shake switch and the play duration; the
	 * three keys below index into it.
	 */
	public static final String PREFERENCE_FILE_NAME = "obama.preferences";
	public static final String SETTINGS_SHAKE_KEY = "shake";
	public static final String SETTINGS_HOUR_KEY = "hour";
	public static final String SETTINGS_MINUTE_KEY = "minute";

	/**
	 * Limit on each accelerometer axis, compared after truncating to int; readings are in m/s², so
	 * a phone lying still (about 9.8 on one axis) stays under it.
	 */
	private static final int SHAKE_SPEED = 15;
	/**
	 * Minimum gap in milliseconds between two shake toggles, so one shake does not fire play and
	 * then stop in a row.
	 */
	private static final long IGNORE_TIME = 2000;

	/**
	 * Read on every sensor event, so a change takes effect at once; onCreate loads it from the
	 * shake key with true as the default.
	 */
	public static boolean NEEDSHAKE = false;

	/* 滑动至少的距离 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/* 滑动最小速度 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector mGestureDetector;

	private ViewFlipper vf;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private LinearLayout dotLayout;
	private SensorManager sensorMgr;
	private Sensor sensor;
	private SensorEventListener lsn;
	private SharedPreferences sp;
	private Animation leftArrow, rightArrow;

	private AlertDialog ad;
	private ListView lv;
	private ProgressDialog progressDialog;
	private AlertDialog notFoundDialog;

	private int mHour;
	private int mMinute;

	private float x, y, z;

	private ImageButton playBrain;
	private ImageButton playSleep;
	private ImageButton playVitality;
	private ImageButton playMemory;
	private ImageButton playMan;
	private ImageButton playWoman;
	private ImageButton playHeadache;
	private ImageButton playWeight;
	private ImageButton playRock;
	/**
	 * The button a shake acts on; onCreate sets it to the brain button, flingWindow sets it to the
	 * visible page's button, and playSound and stopSound set it to the button they handled.
	 */
	private View currentBtn = null;

	/**
	 * Null until the service connection reports in and again after it drops; playSound and
	 * stopSound do nothing while it is null.
	 */
	private SoundPlayerService sps;

	/**
	 * Forwards each "main_activity_receiver" broadcast to the handler with what left at 0, so the
	 * handler reads it as a report of which sound stopped.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle data = intent.getExtras();
			Message msg = handler.obtainMessage();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Forwards "download_receiver" broadcasts as what 11, the handler's download-progress case;
	 * the extras carry currOffSet.
	 */
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle data = intent.getExtras();
			Message msg = handler.obtainMessage();
			msg.what = 11;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the main thread, so the data from both receivers reaches the dialogs and buttons
	 * through here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			if (msg.what == 11)
			{
				// Progress in percent: 100 or more means done and -1 means an error.
				int currOffSet = msg.getData().getInt("currOffSet");
				// Example: currOffSet 100 dismisses the progress dialog and shows the success
				// dialog; 42 falls through both branches and only moves the bar.
				if (currOffSet >= 100)
				{
					// 已经下载完成
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					new AlertDialog.Builder(MainActivity.this).setTitle(
							R.string.download_dialog_success).setPositiveButton(
							R.string.comfirm_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							}).show();
				}
				else if (currOffSet == -1)
				{
					// 下载出错
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					new AlertDialog.Builder(MainActivity.this).setTitle(
							R.string.download_dialog_failed).setPositiveButton(
							R.string.comfirm_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							}).show();
				}
				// Also runs after either branch above, so a finished or failed download still
				// passes its value to the dismissed dialog.
				if (progressDialog != null)
				{
					progressDialog.setProgress(currOffSet);
				}
			}
			else
			{

				// sound type ids: 1 sleep, 2 brain, 3 man, 4 woman, 5 vitality, 6 rock, 7 memory,
				// 8 headache, 9 weight
				int soundType = msg.getData().getInt("previous_sound");
				// The button of the sound that stopped is reset. Any other id leaves every
				// button as it is.
				switch (soundType)
				{
					case SoundPlayerService.SLEEP_SOUND:
						playSleep.setBackgroundResource(R.drawable.play);
						playSleep.setTag("play_btn");
						break;
					case SoundPlayerService.BRAIN_SOUND:
						playBrain.setBackgroundResource(R.drawable.play);
						playBrain.setTag("play_btn");
						break;
					case SoundPlayerService.MAN_SOUND:
						playMan.setBackgroundResource(R.drawable.play);
						playMan.setTag("play_btn");
						break;
					case SoundPlayerService.WOMAN_SOUND:
						playWoman.setBackgroundResource(R.drawable.play);
						playWoman.setTag("play_btn");
						break;
					case SoundPlayerService.VITALITY_SOUND:
						playVitality.setBackgroundResource(R.drawable.play);
						playVitality.setTag("play_btn");
						break;
					case SoundPlayerService.ROCK_SOUND:
						playRock.setBackgroundResource(R.drawable.play);
						playRock.setTag("play_btn");
						break;
					case SoundPlayerService.MEMORY_SOUND:
						playMemory.setBackgroundResource(R.drawable.play);
						playMemory.setTag("play_btn");
						break;
					case SoundPlayerService.HEADACHE_SOUND:
						playHeadache.setBackgroundResource(R.drawable.play);
						playHeadache.setTag("play_btn");
						break;
					case SoundPlayerService.WEIGHT_SOUND:
						playWeight.setBackgroundResource(R.drawable.play);
						playWeight.setTag("play_btn");
						break;
				}
			}
		}
	};

	/**
	 * A tag of "play_btn" means this button is idle; any other tag ("pause_btn" after playSound)
	 * means it is playing, and the tap stops it.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			if ("play_btn".equals(v.getTag()))
			{
				// Another sound is playing, so the user confirms before it is replaced.
				if (SoundPlayerService.ISPLAYING)
				{
					showConfirmStop2PlayDialog(v);
				}
				else
				{
					playSound(v);
				}
			}
			else
			{
				stopSound(v);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requestWindowFeature only works before content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sp = getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);

		// When nothing has been saved, the defaults give a play duration of 0 hours 15 minutes.
		mHour = sp.getInt(SETTINGS_HOUR_KEY, 0);
		mMinute = sp.getInt(SETTINGS_MINUTE_KEY, 15);

		// The receivers are registered before any sound or download can start and are removed in
		// onDestroy.
		registerReceiver(mReceiver,
				new IntentFilter("main_activity_receiver"));
		registerReceiver(downloadReceiver, new IntentFilter(
				"download_receiver"));
		setContentView(R.layout.main);

		vf = (ViewFlipper) findViewById(R.id.flipper);
		// Receives the activity's touch events through onTouchEvent and calls back onFling.
		mGestureDetector = new GestureDetector(this);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils
				.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		leftArrow = AnimationUtils.loadAnimation(this, R.anim.left_arrow);
		rightArrow = AnimationUtils.loadAnimation(this, R.anim.right_arrow);

		playSleep = (ImageButton) findViewById(R.id.play_sleep);
		playSleep.setOnClickListener(mOnClickListener);
		// The tag holds the button's play/stop state, and every button starts in the play state.
		playSleep.setTag("play_btn");
		playMan = (ImageButton) findViewById(R.id.play_man);
		playMan.setOnClickListener(mOnClickListener);
		playMan.setTag("play_btn");
		playBrain = (ImageButton) findViewById(R.id.play_brain);
		playBrain.setOnClickListener(mOnClickListener);
		playBrain.setTag("play_btn");
		playWoman = (ImageButton) findViewById(R.id.play_woman);
		playWoman.setOnClickListener(mOnClickListener);
		playWoman.setTag("play_btn");
		playVitality = (ImageButton) findViewById(R.id.play_vitality);
		playVitality.setOnClickListener(mOnClickListener);
		playVitality.setTag("play_btn");
		playRock = (ImageButton) findViewById(R.id.play_rock);
		playRock.setOnClickListener(mOnClickListener);
		playRock.setTag("play_btn");
		playMemory = (ImageButton) findViewById(R.id.play_memory);
		playMemory.setOnClickListener(mOnClickListener);
		playMemory.setTag("play_btn");
		playHeadache = (ImageButton) findViewById(R.id.play_headache);
		playHeadache.setOnClickListener(mOnClickListener);
		playHeadache.setTag("play_btn");
		playWeight = (ImageButton) findViewById(R.id.play_weight);
		playWeight.setOnClickListener(mOnClickListener);
		playWeight.setTag("play_btn");

		findViewById(R.id.left_arrow).startAnimation(leftArrow);
		findViewById(R.id.right_arrow).startAnimation(rightArrow);

		// Binding is asynchronous, so sps stays null until onServiceConnected runs.
		bindService();

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		lsn = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e)
			{
				// The values are truncated to int before the shake check, so a reading of 15.9
				// counts as 15.
				x = e.values[SensorManager.DATA_X];
				y = e.values[SensorManager.DATA_Y];
				z = e.values[SensorManager.DATA_Z];
				sensorStateCheck((int) x, (int) y, (int) z);
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy)
			{
			}
		};

		NEEDSHAKE = sp.getBoolean(SETTINGS_SHAKE_KEY, true);
		// Removed again in onDestroy.
		sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_NORMAL);

		// Until the user swipes, shakes act on the brain button.
		if (currentBtn == null)
		{
			currentBtn = playBrain;
		}
		
		initButton();
	}
	
	private void initButton(){
	}

	/**
	 * Toggles the sound of currentBtn when any axis exceeds SHAKE_SPEED and more than IGNORE_TIME
	 * has passed since the last toggle. Example: after a toggle at 4000 ms, a reading of 17 at
	 * 5000 ms is ignored; the same reading at 6500 ms toggles and stamps 6500.
	 */
	private void sensorStateCheck(int x, int y, int z)
	{
		if (NEEDSHAKE)
		{
			if (	(Math.abs(x) > SHAKE_SPEED || Math.abs(y) > SHAKE_SPEED || Math.abs(z) > SHAKE_SPEED) && 
					(lastShakeTime == 0 || (System.currentTimeMillis() - lastShakeTime) > IGNORE_TIME) )
			{
				// Stops or plays whatever button is current, whatever its tag says.
				if (SoundPlayerService.ISPLAYING)
				{
					stopSound(currentBtn);
				}
				else
				{
					playSound(currentBtn);
				}
				// Stamped only when a toggle happens, so readings below the limit do not delay the
				// next toggle.
				lastShakeTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * A value of 0 means no shake yet, which lets the first strong reading through at once.
	 */
	private long lastShakeTime = 0;

	private void bindService()
	{
		// The implicit action is pinned to this app's package, and BIND_AUTO_CREATE creates the
		// service if it is not running.
		bindService(new Intent("obama.superman.soundplayerservice")
				.setPackage(getPackageName()),
				sc, Context.BIND_AUTO_CREATE);
	}

	private void unBindService()
	{
		unbindService(sc);
	}

	/**
	 * Takes the service instance from its binder; the binder must be a
	 * SoundPlayerService.ServiceBinder, or the cast fails.
	 */
	ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			sps = ((SoundPlayerService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			sps = null;
		}
	};

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Opens a 24-hour picker seeded with the stored duration; picking a time saves it through
	 * setPlayDuration.
	 */
	private void showTimePicker()
	{
		TimePickerDialog tpd = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker arg0, int hour,
							int minute)
					{
						setPlayDuration(hour, minute);
					}
				}, mHour, mMinute, true);
		tpd.setTitle(R.string.settings_software_play_duration_time_picker_meg);
		tpd.show();
	}

	/**
	 * commit saves both values synchronously, then the fields are updated so the next picker opens
	 * on the new time.
	 */
	private void setPlayDuration(int h, int m)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SETTINGS_HOUR_KEY, h);
		editor.putInt(SETTINGS_MINUTE_KEY, m);
		editor.commit();
		mHour = h;
		mMinute = m;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_duration_setting:
				showTimePicker();
				break;
			case R.id.menu_share_setting:
				showCopyDialog();
				break;
		}
		// Both handled items still pass to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{

		// Both the horizontal distance in pixels and the speed must pass. Example: a drag from x
		// 400 to 250 at 300 px/s gives 150 > 120 and pages forward.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		{
			// left flip
			flingWindow("left");

		}
		else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		{
			// right flip
			flingWindow("rigth");

		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to the gesture detector, which calls onFling for swipes.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Asks before replacing the current sound; cancel leaves everything as it is.
	 */
	private void showConfirmStop2PlayDialog(final View v)
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.comfirm_title)
				.setPositiveButton(R.string.comfirm_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which)
							{
								playSound(v);
							}
						})
				.setNegativeButton(R.string.comfirm_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton)
							{

							}
						}).show();
	}

	/**
	 * Stops any current sound, maps the tapped button to a sound type after checking that its
	 * track file exists, plays it and switches the button to the pause state. The button that was
	 * playing is not reset here; the handler resets a button only when a broadcast names its
	 * sound.
	 */
	private void playSound(View v)
	{
		// Nothing can play until the service is bound.
		if (sps == null)
		{
			return;
		}
		// Stopped before the file check, so a missing file still ends the current sound.
		sps.stop();
		// An id outside the nine cases leaves 0, which is passed to the service as it is.
		int soundType = 0;
		int btnId = v.getId();

		// Track folder; each case checks its own file under it.
		String baseUri = "/sdcard/RennoTro/The Cell/";

		// sound type ids understood by SoundPlayerService and DownloadService
		switch (btnId)
		{
			case R.id.play_brain:
				if (!new File(baseUri + "Smart up/smart.mp3").exists())
				{
					// The sound type also serves as the song id for a later download.
					showFileNotFoundDialog(SoundPlayerService.BRAIN_SOUND);
					return;
				}
				soundType = SoundPlayerService.BRAIN_SOUND;
				break;
			case R.id.play_vitality:
				if (!new File(baseUri + "Energy drive up/energy.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.VITALITY_SOUND);
					return;
				}
				soundType = SoundPlayerService.VITALITY_SOUND;
				break;
			case R.id.play_memory:
				if (!new File(baseUri + "Brain memory/memory.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.MEMORY_SOUND);
					return;
				}
				soundType = SoundPlayerService.MEMORY_SOUND;
				break;
			case R.id.play_sleep:
				if (!new File(baseUri + "Sleep deeper/sleep.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.SLEEP_SOUND);
					return;
				}
				soundType = SoundPlayerService.SLEEP_SOUND;
				break;
			case R.id.play_man:
				if (!new File(baseUri + "Man up/man.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.MAN_SOUND);
					return;
				}
				soundType = SoundPlayerService.MAN_SOUND;
				break;
			case R.id.play_headache:
				if (!new File(baseUri + "Headache/headache.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.HEADACHE_SOUND);
					return;
				}
				soundType = SoundPlayerService.HEADACHE_SOUND;
				break;
			case R.id.play_woman:
				if (!new File(baseUri + "Sex drive up/sex.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.WOMAN_SOUND);
					return;
				}
				soundType = SoundPlayerService.WOMAN_SOUND;
				break;
			case R.id.play_weight:
				if (!new File(baseUri + "Weight loss/loss.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.WEIGHT_SOUND);
					return;
				}
				soundType = SoundPlayerService.WEIGHT_SOUND;
				break;
			case R.id.play_rock:
				if (!new File(baseUri + "Audio drugs/drugs.mp3").exists())
				{
					showFileNotFoundDialog(SoundPlayerService.ROCK_SOUND);
					return;
				}
				soundType = SoundPlayerService.ROCK_SOUND;
				break;
		}
		sps.playSound(soundType);
		v.setBackgroundResource(R.drawable.pause);
		v.setTag("pause_btn");
		// Makes the tapped button the shake target.
		currentBtn = v;
	}

	/**
	 * Offers to download the missing track; song is the sound type passed on to
	 * showDownloadDialog.
	 */
	private void showFileNotFoundDialog(final int song)
	{
		notFoundDialog = new AlertDialog.Builder(this).setTitle(
				R.string.file_not_found_title).setMessage(
				getText(R.string.file_not_found)).setPositiveButton(
				R.string.download_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						showDownloadDialog(song);
					}
				}).setNegativeButton(R.string.comfirm_cancel, null).create();
		notFoundDialog.show();
	}

	/**
	 * Stops the service and puts v back in the play state; it does not check that v is the button
	 * that was playing.
	 */
	private void stopSound(View v)
	{
		if (sps == null)
		{
			return;
		}
		sps.stop();
		v.setBackgroundResource(R.drawable.play);
		v.setTag("play_btn");
		currentBtn = v;
	}

	/**
	 * Slides the flipper by one page and points currentBtn at the new page's button, so shakes
	 * follow the visible page.
	 */
	private void flingWindow(String direction)
	{
		// 判断左右点率，动画切换

		if (dotLayout != null)
		{
			// Runs before the switch, while the page that holds the dot layout is still the
			// current view.
			dotLayout.setAnimation(null);
			((RelativeLayout) vf.getCurrentView()).removeView(dotLayout);
			dotLayout = null;
		}
		if ("left".equals(direction))
		{
			vf.setInAnimation(slideLeftIn);
			vf.setOutAnimation(slideLeftOut);
			vf.showNext();
		}
		else
		{
			// Any direction string other than "left" pages backward.
			vf.setInAnimation(slideRightIn);
			vf.setOutAnimation(slideRightOut);
			vf.showPrevious();
		}

		// Each page's layout id maps to its button; an unknown id keeps the previous currentBtn.
		View layout = vf.getCurrentView();
		int layoutId = layout.getId();
		switch (layoutId)
		{
			case R.id.layout_brain:
				currentBtn = playBrain;
				break;
			case R.id.layout_vitality:
				currentBtn = playVitality;
				break;
			case R.id.layout_memory:
				currentBtn = playMemory;
				break;
			case R.id.layout_sleep:
				currentBtn = playSleep;
				break;
			case R.id.layout_man:
				currentBtn = playMan;
				break;
			case R.id.layout_headache:
				currentBtn = playHeadache;
				break;
			case R.id.layout_woman:
				currentBtn = playWoman;
				break;
			case R.id.layout_weight:
				currentBtn = playWeight;
				break;
			case R.id.layout_rock:
				currentBtn = playRock;
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rtn = false;
		switch (keyCode)
		{
			// Back is consumed so it does not finish the activity by itself; confirmExit decides.
			case KeyEvent.KEYCODE_BACK:
				confirmExit();
				rtn = true;
				break;
			default:
				rtn = super.onKeyDown(keyCode, event);
				break;
		}
		return rtn;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private NotificationManager getNotificationManager()
	{
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * On confirm it stops playback, finishes the activity and then ends the whole process; cancel
	 * does nothing.
	 */
	private void confirmExit()
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.comfirm_exit)
				.setPositiveButton(R.string.comfirm_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which)
							{
								if (sps != null)
								{
									sps.stop();
								}
								finish();
								// Ends the process right after finish is requested.
								System.exit(0);
							}
						})
				.setNegativeButton(R.string.comfirm_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton)
							{

							}
						}).show();
	}

	/**
	 * Undoes the bind, both receivers and the sensor listener set up in onCreate.
	 */
	public void onDestroy()
	{
		unBindService();
		unregisterReceiver(mReceiver);
		unregisterReceiver(downloadReceiver);
		sensorMgr.unregisterListener(lsn);
		super.onDestroy();
	}

	/**
	 * Shows a progress bar from 0 to 100 and starts DownloadService with the song id in the "song"
	 * extra; the handler closes the bar when a broadcast reports 100 or more, or -1.
	 */
	private void showDownloadDialog(int song)
	{

		if (notFoundDialog != null)
		{
			notFoundDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setMessage(getResources().getText(
				R.string.download_dialog_message));
		// Not cancelable, so only the handler's done or error case dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		Intent service = new Intent(this, DownloadService.class);
		Bundle d = new Bundle();
		d.putInt("song", song);
		service.putExtras(d);

		startService(service);
	}

	/**
	 * Builds the about dialog with the installed version name; its buttons open the share list or
	 * a store search for this package.
	 */
	public void showCopyDialog()
	{

		PackageManager pm = getPackageManager();
		// Fallback text shown if the package lookup fails.
		String versionName = "版本 1.2";
		try
		{
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			versionName = "版本 " + pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ScrollView layout = (ScrollView) inflater.inflate(
				R.layout.copyright_dialog, null);
		((TextView) layout.findViewById(R.id.version_text))
				.setText(versionName);
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
				R.string.app_name).setView(layout).setPositiveButton(
				R.string.share_about_share_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						showShareDialog();
					}
				}).setNegativeButton(R.string.share_about_pingfen,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Uri uri = Uri
								.parse("market://search?q=pname:rennotro.thecell");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}).show();
	}

	public void showShareDialog()
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.share_list, null);
		lv = (ListView) layout.findViewById(R.id.list);
		lv.setAdapter(new MArrayAdapter(this));
		// The cancel listener dismisses ad itself; the adapter's rows dismiss it after starting
		// their intent.
		ad = new AlertDialog.Builder(this).setView(layout).setTitle(
				R.string.share_dialog_title).setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						ad.dismiss();
					}
				}).create();
		ad.show();
	}

	/**
	 * Fixed two-row list for the share dialog: row 0 shares by email and row 1 by SMS.
	 */
	public class MArrayAdapter extends ArrayAdapter
	{
		Context ctx;

		public MArrayAdapter(Context context)
		{
			super(context, R.layout.share_item);
			this.ctx = context;
		}

		public int getCount()
		{
			// Fixed count; the base ArrayAdapter is given no items.
			return 2;
		}

		public Object getItem(int position)
		{
			// The position itself stands for the item.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Inflates a new row on each call, fills it by position and tags it so the click
			// listener knows which channel to use.
			View v = ((LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.share_item, null);
			if (position == 0)
			{
				((ImageView) v.findViewById(R.id.img))
						.setImageResource(R.drawable.gmail);
				((TextView) v.findViewById(R.id.text))
						.setText(R.string.share_dialog_gmail);
				v.setTag("gmail");
			}
			else
			{
				((ImageView) v.findViewById(R.id.img))
						.setImageResource(R.drawable.sms);
				((TextView) v.findViewById(R.id.text))
						.setText(R.string.share_dialog_sms);
				v.setTag("sms");
			}
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					String tag = (String) v.getTag();
					// Sends the share text through a chooser for the message/rfc822 type, then
					// closes the share dialog.
					if ("gmail".equals(tag))
					{
						Intent it = new Intent(Intent.ACTION_SEND);
						it.putExtra(Intent.EXTRA_TEXT, ctx
								.getText(R.string.share_msg).toString());
						it.setType("message/rfc822");
						startActivity(Intent.createChooser(it, "Choose Email Client"));
						ad.dismiss();
					}
					else
					{
						// The smsto URI has no number, so the user picks the recipient; the text
						// goes in the sms_body extra.
						Uri smsToUri = Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_VIEW,
								smsToUri);
						sendIntent.putExtra("sms_body", ctx.getText(
								R.string.share_msg).toString());
						sendIntent.setType("vnd.android-dir/mms-sms");
						startActivity(sendIntent);
						ad.dismiss();
					}
				}
			});
			return v;
		}
	};
}
