/*
 * Base activity that binds an offer service in onCreate, builds its layout from subclass hooks,
 * and gates content behind an activation check. tryAccess reads the service's config and the
 * signed activation record on disk. A count at or above the required level unlocks, a lower count
 * launches the recorded offer and bumps the count, and no record starts either an ActivationTask
 * or an OfferLoadTask. The launched and pendingReturn flags carry state between these steps, and
 * onResume rechecks activation while pendingReturn is set, so returning from a launched offer can
 * unlock.
 */
package net.prisanex.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity 
	implements ServiceConnection, View.OnClickListener {
	/**
	 * Cached lazily by dpToPx; -1 means the density has not been read yet.
	 */
	float density = -1;
	float scaleFactor = -1;
	/**
	 * Time of the last back press in ms; 0 means none, so the next press only arms the
	 * double-press exit.
	 */
	long lastBackPress = 0;
	
	OfferService service;	
	OfferSession offerSession = null;
	SessionTimer lifecycle;
	/**
	 * Once true, tryAccess grants access without any further checks.
	 */
	boolean launched = false;
	/**
	 * Set after an offer is launched or an award is found, so that onResume repeats the activation
	 * check.
	 */
	boolean pendingReturn = false;
	
	private void setFullScreen(boolean full) {
		Window win = getWindow();
		boolean isFull = (win.getAttributes().flags 
			& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		// The window is touched only when its current fullscreen flag differs from the requested
		// state.
		if (isFull != full) {
			if (full) {
				win.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 		               
					WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
			} else {
				// Passing 0 with the fullscreen mask clears just that flag and leaves the other
				// window flags alone.
				win.setFlags(
					0,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
				);				
			}
		}		
	}
	
	private void bindClicks(int... ids) {
		if (ids != null) {
			for (int id : ids) {
				View v = findViewById(id);
				if (v != null) {
					v.setOnClickListener(this);
				}
			}
		}
	}
	
	protected abstract int getLayoutId();

	public final int dpToPx(float value) {
		if (density < 0) {
			density = getResources().getDisplayMetrics().density;
		}
		// Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5+0.5 =
		// 5.0, which becomes 5.
		return (int)(value * density + 0.5f);
	}

	final Intent getLaunchIntent(String pkg) {
		Intent launch = null;
		try {
			// Any failure leaves null, which launchWithToast then ignores.
			launch = getPackageManager().getLaunchIntentForPackage(pkg);
		} catch (Throwable e) {}
		return launch;
	}
	
	final void launchWithToast(Intent action, String toast) {
		if (action != null) {
			startActivity(action);
			if (Strings.hasText(toast)) {
				Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	protected final void resetBackTimer() {
		this.lastBackPress = 0;
	}
	
	protected abstract boolean handleAction(int id);
	
	/**
	 * Returns true to let the caller proceed. Nothing is checked once launched is set, or when
	 * minIndex is below the config's minIndex (a missing or negative value counts as 0). For
	 * example, with a config minIndex of 3, indices 0 to 2 pass freely.
	 */
	public final boolean tryAccess(int minIndex, boolean forceCheck) {
		boolean result = true;
		if (!launched) {
			Config config = getCurrentConfig();
			int level = (config != null) ? config.minIndex : -1;
			if (minIndex >= (level >= 0 ? level : 0)) {
				// A result of 2 unlocks and posts onResumeReady to this thread's looper. A result
				// of 1 means an offer was just launched, so access waits. A result of 0 means
				// there is no usable record.
				byte check = checkActivation();
				if (check == 2) {
					launched = true;
					new Handler().post(new RetryTask(this));
				} else if (check == 1) {
					result = false;
				} else if (config == null || config.active) {
					if (config == null) {
						// Without a service, no config can arrive, so access is denied until the
						// service connects.
						if (service == null) {
							result = false;
						} else {
							result = false;
							// ActivationTask saves the reply and then calls tryAccess again
							// itself.
							new ActivationTask(this, forceCheck).execute(Utils.getKey(this));
						}
					} else {
						result = false;
						OfferLoadTask task = new OfferLoadTask(this, forceCheck);
						// The task receives the requests from buildRequests through showDialog,
						// together with a title and a network-failure message.
						task.showDialog("准备中", "激活失败，请检查网络是否正常连接再重试", task.buildRequests());
					}
				}
			}
		}
		return result;
	}
	
	protected final JSONObject readJsonAsset(String name) {
		JSONObject result;
		try {
			// Both the asset name and its bytes go through Utils decoding before JSON parsing; any
			// failure yields null.
			byte[] data = Utils.decode(Streams.readAsset(getAssets(), Utils.decodeName(name)));
			result = new JSONObject(new String(data, "UTF-8"));
		} catch (Throwable e) {
			result = null;
		}
		return result;		
	}
	
	protected abstract void setupViews();
	
	protected abstract int getHeaderId();
	
	protected abstract int[] getClickIds();
	
	protected abstract void onUnlocked();
	
	protected abstract Class getServiceClass();
	
	protected void beforeCreate() {
	}
	
	protected void onServiceReady() {
	}
	
	protected void onFallback() {
		this.launched = true;
	}
	
	protected void onResumeReady() {
	}
	
	protected final boolean hasService() {
		return service != null;
	}
	
	/**
	 * Empty values are dropped, so the map holds only non-empty strings. A missing or unreadable
	 * asset gives an empty map.
	 */
	public final ThemeApplier loadStrings() {
		HashMap mapStrings = new HashMap();
		JSONObject json = readJsonAsset("s");
		if (json != null) {
			for (Iterator iter = json.keys(); iter.hasNext();) {
				String key = iter.next().toString();
				String value = json.optString(key);
				if (value.length() > 0) {
					mapStrings.put(key, value);
				}
			}
		}
		return new ThemeApplier(mapStrings);
	}
	
	final void releaseSession() {
		// Nulling the field after release keeps a second call from releasing the same session
		// again.
		if (this.offerSession != null) {
			this.offerSession.release();
			this.offerSession = null;
		}		
	}
	
	public final int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	public final int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public final DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	protected final void toggleFullscreen() {
		Window win = getWindow();		
		// Flips the fullscreen state: if the flag is currently clear, fullscreen is requested.
		setFullScreen((win.getAttributes().flags 
			& WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
	}

	public final Config getCurrentConfig() {
		return this.service != null ? 
			this.service.getConfig(false) : null;
	}
	
	public final boolean isOfferValid() {
		Config config = getCurrentConfig();
		return config != null && config.active;
	}
	
	/**
	 * When no config is available, the required count defaults to 2. For example, a record count
	 * of 1 without a config launches the recorded offer and writes count 2, which unlocks on the
	 * next check.
	 */
	final byte checkActivation() {
		byte result = 0;
		ActivationRecord rec = ActivationStore.load(
			this, Utils.getActivationFile(this)
		);
		if (rec != null) {
			Config config = getCurrentConfig();
			int requiredCount = (config != null) ? config.requiredLevel : 2;
			if (rec.count >= requiredCount) {
				result = 2;
				pendingReturn = false;
				launched = true;
			} else {
				JSONObject f = rec.getOffer();
				if (f != null) {
					String pkg = f.optString("pkg_name");
					JSONObject intent = f.optJSONObject("o_intent");
					Intent action = null;
					if (intent != null) {
						// A stored intent is preferred; the package's launcher intent is the
						// fallback.
						action = AdUnit.fromJson(pkg, intent);
					}
					if (action == null) {
						action = getLaunchIntent(pkg);
					}					
					// If neither intent exists, the result stays 0 and the stored count is
					// unchanged.
					if (action != null) {						
						String toast = f.optString("o_active_toast", "");
						launchWithToast(action, toast);						
						long newCount = rec.count + 1;
						Chunk payload = rec.payload;
						File file = Utils.getActivationFile(this);
						byte[] countBytes = new byte[8];
						Chunk countChunk = new Chunk(countBytes);
						ByteUtils.putLong(countBytes, newCount);
						byte[] key = Strings.toBytes(Utils.getDeviceKey(this));
						// Signs the new 8-byte count together with the old payload, keyed by the
						// bytes of Utils.getDeviceKey.
						byte[] signature = Signer.sign(countChunk, payload, new Chunk(key));
						// the record is stored as count, payload and signature
						try {
							// The file is written as count, payload and signature in that order,
							// with the parent directory created first.
							file.getParentFile().mkdirs();
							Chunk[] chunks = {countChunk, payload, new Chunk(signature)};
							OutputStream out = null;
							try {
								out = new FileOutputStream(file);
								for (Chunk chunk : chunks) {
									out.write(chunk.data, chunk.offset, chunk.length);
								}
							} finally {
								Streams.closeQuietly(out);
							}
						} catch (Throwable e) {}
						pendingReturn = true;
						result = 1;
					}
				}
			}
		} 		
		return result;
	}

	public final boolean handleBackPress() {
		long now = System.currentTimeMillis();
		// Two presses within 2000 ms exit. Otherwise the time is stored and a hint toast is shown.
		if (now - this.lastBackPress < 2000) {
			finish();
		} else {
			this.lastBackPress = now;
			Toast.makeText(this, "快速再按一次返回键将退出", Toast.LENGTH_SHORT).show();
		}
		// The press is always consumed, and onBackPressed never calls the superclass.
		return true;
	}

	
	/// Override functions
	
	public boolean useFullscreen() {
		return false;
	}

	public void onClick(View view) {
		resetBackTimer();
		int id = view.getId();
		// Views without an id report View.NO_ID (-1) and are ignored, as is an id of 0.
		if (id > 0) {
			handleAction(id);
		}
	}
	
	/// End override functions
	
	
	/// Activity override functions
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return handleAction(item.getItemId());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleAction(item.getItemId());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beforeCreate();
		this.lifecycle = new SessionTimer();
		// bindService delivers onServiceConnected later on the main thread, so setupViews runs
		// while service is still null.
		bindService(new Intent(this, getServiceClass()), this, Context.BIND_AUTO_CREATE);
		setFullScreen(useFullscreen());
		int layoutId = getLayoutId();
		// A layout id of 0 skips setting content and binding clicks, but setupViews still runs.
		if (layoutId != 0) {
			setContentView(layoutId);
			bindClicks(getClickIds());
		}
		setupViews();
	}

	@Override
	protected void onDestroy() {
		// The session and the service binding are released before the superclass tears the
		// activity down.
		releaseSession();
		unbindService(this);
		if (this.lifecycle != null) {
			this.lifecycle.stop();
			this.lifecycle = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}	


	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks only after a launch or an award set pendingReturn; a result of 2 means the
		// return unlocked access.
		if (this.pendingReturn) {
			if (checkActivation() == 2) {
				onUnlocked();
			}
		}
	}
	
	/// Service override functions
	
	public void onServiceConnected(ComponentName className, IBinder service) {
		// A binder that is not an OfferBinder throws ClassCastException here.
		this.service = ((OfferBinder)service).getService();
		if (this.service != null) {
			// getConfig is called with true right after connecting, before subclasses react in
			// onServiceReady.
			this.service.getConfig(true);
		}
		onServiceReady();
	}
	
	public void onServiceDisconnected(ComponentName className) {
		// Clearing service makes getCurrentConfig return null, so tryAccess denies until a
		// reconnect.
		this.service = null;		
	}


	@Override
	protected void onStop() {
		// Stops the timer but keeps it; onDestroy also drops it.
		if (this.lifecycle != null) {
			this.lifecycle.stop();
		}
		super.onStop();
	}
	
	protected final boolean isBlocked() {
		return Blocker.check(this);
	}
	
	public final void showAbout() {
		AboutListener listener = new AboutListener();
		new AlertDialog.Builder(this)
			.setTitle("关于")
			.setMessage(Utils.getAboutText(this))
			.setCancelable(true)
			.setPositiveButton("关闭", listener)
			.setOnCancelListener(listener)
			.show();
	} 

}
