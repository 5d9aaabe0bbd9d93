/*
 * Network task that loads offers for activation. The constructor collects cached award files
 * through PreFileFilter. process first handles awards reported by the server, deleting matched
 * local files and setting pendingReturn. It then either settles activation offline or fetches the
 * offer list and starts an OfferSession, which is stored on the activity in place of any earlier
 * one.
 */
package net.prisanex.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferLoadTask extends NetworkTask {
	final BaseActivity activity;
	final boolean forceCheck;
	ArrayList cachedAwards = new ArrayList();
	PreFile currentAward;

	public OfferLoadTask(BaseActivity activity, boolean force) {
		super(activity);
		this.activity = activity;
		this.forceCheck = force;
		// The filter rejects every file, so listFiles is called only for its side effect of
		// filling cachedAwards.
		Utils.getOfferDir(activity).listFiles(new PreFileFilter(this, activity));
	}

	@Override
	protected final void process() {
		JSONObject awardsResp = fetch(Endpoint.AWARD);
		JSONArray awards = awardsResp.optJSONArray("awards");
		if (awards != null) {
			for (int i = 0, l = awards.length(); i < l; i++) {
				JSONObject o = awards.optJSONObject(i);
				if (o != null) {
					String pkg = o.optString("pkg_name", "");
					if (Strings.isNotEmpty(pkg)) {
						File f = Utils.getOfferFile(activity, pkg);
						// Only awards with an existing local file count, and the last one that
						// loads becomes currentAward.
						if (f.exists()) {
							PreFile pre = PreFile.load(activity, f);
							if (pre != null) {
								activity.pendingReturn = true;
								this.currentAward = pre;
								AdUnit.markInstalled(pkg, activity);
								// Deleting the file means the same award is not matched again by
								// the exists check.
								Streams.deleteFile(f);
							}
						}
					}
				}
			}
		}
		if (isOffline()) {
			// Offline, a result of 2 unlocks and 1 leaves a launched offer pending. A result of 0
			// writes a record: count 1 with the award, or count 2 (the default required count)
			// without one, and in that case launched is also set.
			byte result = activity.checkActivation();
			if (result == 2) {
				activity.onUnlocked();
			} else if (result != 1) {
				if (this.currentAward != null) {
					ActivationStore.write(activity, 1L, this.currentAward);
				} else {
					ActivationStore.write(activity, 2L, this.currentAward);
					activity.launched = true;
				}
			}			
		} else {
			JSONObject json = fetch(Endpoint.GET_OFFERS);
			OfferList list = new OfferList(host, json);
			// Statuses 1 and 2 build a session over all unshown units; any other status picks a
			// single offer.
			if (list.status == 1 || list.status == 2) {
				// With forceCheck set, an incomplete list is skipped and nothing is shown.
				if (!forceCheck || list.complete) {
					ArrayList adList = new ArrayList();
					for (Iterator iter = list.groups.iterator(); iter.hasNext();) {
						AdGroup group =	(AdGroup)iter.next();
						for (Iterator iter2 = group.items.iterator(); iter2.hasNext();) {
							AdUnit au = (AdUnit)iter2.next();
							if (!au.shown) {
								adList.add(au);
							}
						}
					}
					// If every unit was already shown, the fallback runs on this thread's looper
					// instead of a session.
					if (adList.isEmpty()) {
						new Handler().post(new NoAdRunnable(this));
					} else {
						activity.releaseSession();
						activity.offerSession = new OfferSession(host, list.status, list, adList);
						activity.offerSession.start();
					}
				}
				
			} else if (!forceCheck || list.complete) {
				Offer offer = list.pick(this.host);
				if (offer == null) {
					new Handler().post(new NoOfferRunnable(this));
				} else {
					activity.releaseSession();
					activity.offerSession = new OfferSession(host, offer);
					Config config = activity.getCurrentConfig();
					if (config != null && config.allowDownload) {
						String message = "请按提示安装软件，永久激活本软件，感谢您的支持！";
						if (config.requireWifi) {
							boolean wifi = false;
							ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
							if (cm != null) {
								NetworkInfo n = cm.getActiveNetworkInfo();
								if (n != null && n.isAvailable()) {
									wifi = n.getType() == ConnectivityManager.TYPE_WIFI;
								}
							}
							// The size note is added only when not on Wi-Fi (including no active
							// network) and the offer has neither a bonus nor a backup. For
							// example, on mobile data with both null, the formatted unit weight is
							// appended.
							message = wifi || (offer.bonus != null || offer.backup != null) ?
								message : 
								(message + " (约需下载" + Strings.formatSize(offer.unit.weight) + 
										",推荐在Wifi环境下激活)");
						}
						new AlertDialog.Builder(activity)
							.setIcon(activity.getPackageManager().getApplicationIcon(
									activity.getApplicationInfo()
							))
							.setTitle("欢迎使用")
							.setMessage(message)
							.setCancelable(true)
							.setOnCancelListener(activity.offerSession)
							.setPositiveButton("下一步", activity.offerSession)
							.show();
					} else {
						// Without download permission, the session shows its own prompt instead of
						// this dialog.
						activity.offerSession.showPrompt();
					}
				}
			}
		}
	}
	
	/**
	 * Returns three requests in order: one built from cachedAwards, an app request, and GET_OFFERS
	 * with an empty JSON body.
	 */
	public final Request[] buildRequests() {
		return new Request[] {
			buildRequest(true, this.cachedAwards),
			NetworkTask.requestFor("apk:YOUR_APP_ID"),
			new Request(Endpoint.GET_OFFERS, new JSONObject())
		};
	}
	
}
