/*
 * Resolves the activities that can handle an intent, keeps a bounded, oldest-first list of choice
 * records, and hands both lists to a ranking callback before notifying data-set observers.
 * Instances are shared per history file name through get(), which also queues a one-off read task
 * on one background executor used by all instances. Choosing an activity or making one the default
 * adds a weighted record, which trims the history, queues a write task and re-runs the ranking, so
 * observers see the new order. Callers must set an intent before choosing, since the index-based
 * methods read mActivities directly.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityResolveHistoryModel extends DataSetObservable {

	static final String								LOG_TAG					= ActivityResolveHistoryModel.class.getSimpleName();

	/**
	 * Guards sRegistry so that two threads calling get() with the same name end up sharing one
	 * model.
	 */
	private static final Object						LOCK					= new Object();
	/**
	 * Keyed by the name exactly as passed to get(), before any .xml suffix is added, so "a" and
	 * "a.xml" get separate models.
	 */
	private static final Map						sRegistry				= new HashMap();
	/**
	 * One worker thread for every instance, so read and write tasks run one at a time in the order
	 * they were queued.
	 */
	private static final Executor					sExecutor				= Executors.newSingleThreadExecutor();

	final Object									mLock					= new Object();
	/**
	 * Wrappers pairing each resolved activity with a weight; the entry at index 0 is what
	 * getDefaultActivity() reports.
	 */
	private final List								mActivities				= new ArrayList();
	/**
	 * Choice records, oldest first; trimHistory() removes from the front once the size passes
	 * mHistorySize.
	 */
	final List										mHistory				= new ArrayList();

	final Context									mContext;
	final String									mFileName;
	private Intent									mIntent;
	private ChooseActivityListener					mListener;
	/**
	 * Handed the activity list and a read-only view of the history on every persistHistory() call;
	 * when null, ranking and notification are skipped there.
	 */
	private ListPairCallback						mPersistence			= new PackageScoreRanker(this, (byte) 0);
	private int										mHistorySize			= 50;
	/**
	 * Both this flag and mHistoryChanged start true, so the first get() for a name queues a read;
	 * that read clears this flag until a later write sets it again.
	 */
	private boolean									mCanReadHistory			= true;
	private boolean									mReadCompleted			= false;
	boolean											mHistoryChanged			= true;

	/**
	 * Created in the constructor, so it binds to the looper of the thread that made the first
	 * get() call for this name.
	 */
	final Handler									mHandler				= new Handler();

	/**
	 * A read task is queued only when both flags are true and the file name is non-empty; with a
	 * null or empty name no read or write task is ever queued.
	 */
	public static ActivityResolveHistoryModel get(Context context, String historyFileName) {
		synchronized (LOCK) {
			ActivityResolveHistoryModel dataModel = (ActivityResolveHistoryModel) sRegistry.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ActivityResolveHistoryModel(context, historyFileName);
				sRegistry.put(historyFileName, dataModel);
			}
			// Locks are taken in the order LOCK, then mLock.
			synchronized (dataModel.mLock) {
				if (dataModel.mCanReadHistory && dataModel.mHistoryChanged) {
					dataModel.mCanReadHistory = false;
					dataModel.mReadCompleted = true;
					if (!TextUtils.isEmpty(dataModel.mFileName)) {
						sExecutor.execute(new ReadHistoryTask(dataModel));
					}
				}
			}
			return dataModel;
		}
	}

	/**
	 * Keeps the application context so the static registry does not hold the caller's context.
	 * Example: "share_history" becomes "share_history.xml", while "x.xml", null and "" are kept as
	 * given.
	 */
	private ActivityResolveHistoryModel(Context context, String historyFileName) {
		this.mContext = context.getApplicationContext();
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
			this.mFileName = historyFileName + ".xml";
		} else {
			this.mFileName = historyFileName;
		}
	}

	/**
	 * Only when the list accepted the record does it trim, queue a write and re-rank; returns
	 * whether the record was added.
	 */
	private boolean addHistoricalRecord(ComponentTimeWeight historicalRecord) {
		boolean added;
		synchronized (this.mLock) {
			added = this.mHistory.add(historicalRecord);
			if (added) {
				this.mHistoryChanged = true;
				trimHistory();
				// Re-entering mLock does not block because Java monitors are reentrant.
				synchronized (this.mLock) {
					if (!this.mReadCompleted) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					// True here since it was set just above; clearing it and re-arming
					// mCanReadHistory lets the next get() queue a fresh read.
					if (this.mHistoryChanged) {
						this.mHistoryChanged = false;
						this.mCanReadHistory = true;
						if (!TextUtils.isEmpty(this.mFileName)) {
							sExecutor.execute(new WriteHistoryTask(this));
						}
					}
				}
				// Re-runs the ranking with the new record and notifies observers, unless no
				// activities are loaded.
				persistHistory();
			}
			return added;
		}
	}

	public int getActivityCount() {
		synchronized (this.mLock) {
			return this.mActivities.size();
		}
	}

	public ResolveInfo getActivity(int index) {
		synchronized (this.mLock) {
			return ((ResolveInfoWeight) this.mActivities.get(index)).resolveInfo;
		}
	}

	/**
	 * Matches by reference, not equals(), so only a ResolveInfo obtained from this model is found;
	 * returns -1 otherwise.
	 */
	public int findActivityIndex(ResolveInfo activity) {
		List activities = this.mActivities;
		int activityCount = activities.size();

		for (int i = 0; i < activityCount; i++) {
			ResolveInfoWeight currentActivity = (ResolveInfoWeight) activities.get(i);

			if (currentActivity.resolveInfo == activity) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Builds a copy of the current intent aimed at the chosen component. A listener returning true
	 * consumes the choice: null is returned and nothing is recorded; otherwise a record of weight
	 * 1.0 is added.
	 */
	public Intent chooseActivity(int index) {
		ResolveInfoWeight chosenActivity = (ResolveInfoWeight) this.mActivities.get(index);
		ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName,
				chosenActivity.resolveInfo.activityInfo.name);
		Intent choiceIntent = new Intent(this.mIntent);
		choiceIntent.setComponent(chosenName);
		if (this.mListener != null) {
			Intent choiceIntentCopy = new Intent(choiceIntent);
			if (this.mListener.onChooseActivity()) {
				return null;
			}
		}
		ComponentTimeWeight historicalRecord = new ComponentTimeWeight(chosenName, System.currentTimeMillis(), 1.0F);

		addHistoricalRecord(historicalRecord);

		return choiceIntent;
	}

	/**
	 * Passing the same Intent object again is a no-op. An intent with no matching activity leaves
	 * the list empty, and since persistHistory() skips empty lists, no notification is sent; a
	 * null intent clears the list and notifies directly.
	 */
	public void setIntent(Intent intent) {
		synchronized (this.mLock) {
			if (this.mIntent == intent) {
				return;
			}
			this.mIntent = intent;
			this.mActivities.clear();
			if (this.mIntent != null) {
				List resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);

				int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++) {
					ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
					this.mActivities.add(new ResolveInfoWeight(this, resolveInfo));
				}
				persistHistory();
			} else {
				notifyChanged();
			}
		}
	}

	public void setChooseActivityListener(ChooseActivityListener listener) {
		this.mListener = listener;
	}

	/**
	 * Returns the first-ranked entry, or null when no activities are loaded.
	 */
	public ResolveInfo getDefaultActivity() {
		synchronized (this.mLock) {
			if (!this.mActivities.isEmpty()) {
				return ((ResolveInfoWeight) this.mActivities.get(0)).resolveInfo;
			}
		}
		return null;
	}

	/**
	 * The record's weight is the old default's weight minus the chosen one's plus 5; example: old
	 * 3.0 and chosen 1.0 give 7.0. An empty list makes get(0) throw.
	 */
	public void setDefaultActivity(int index) {
		ResolveInfoWeight newDefaultActivity = (ResolveInfoWeight) this.mActivities.get(index);
		ResolveInfoWeight oldDefaultActivity = (ResolveInfoWeight) this.mActivities.get(0);
		float weight;
		if (oldDefaultActivity != null)
			weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F;
		else {
			weight = 1.0F;
		}

		ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);

		ComponentTimeWeight historicalRecord = new ComponentTimeWeight(defaultName, System.currentTimeMillis(), weight);

		addHistoricalRecord(historicalRecord);
	}

	/**
	 * Example: 53 records with a limit of 50 removes three from index 0.
	 */
	final void trimHistory() {
		List records = this.mHistory;
		int historySize = records.size();
		int oversizedByCount = historySize - this.mHistorySize;
		if (oversizedByCount <= 0)
			return;
		this.mHistoryChanged = true;

		for (int i = 0; i < oversizedByCount; i++)
			records.remove(0);
	}

	static boolean markHistoryChanged(ActivityResolveHistoryModel model) {
		model.mHistoryChanged = true;
		return true;
	}

	/**
	 * The callback gets the live activity list but an unmodifiable view of the history, so it
	 * cannot add or remove records through that view.
	 */
	final void persistHistory() {
		synchronized (this.mLock) {
			if ((this.mPersistence == null) || (this.mActivities.isEmpty())) {
				return;
			}
			ListPairCallback persistence = this.mPersistence;
			Intent intent = this.mIntent;
			persistence.onListsChanged(this.mActivities, Collections.unmodifiableList(this.mHistory));
			// Observers run synchronously on the calling thread while mLock is still held.
			notifyChanged();
		}
	}

}
