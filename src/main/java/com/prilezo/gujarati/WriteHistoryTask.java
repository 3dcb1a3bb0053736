/*
 * Serializes ActivityResolveHistoryModel's history list to XML. The list is copied while
 * model.mLock is held, and the lock is released before any file work, so it is never held during
 * I/O. Each ComponentTimeWeight becomes one record element in list order, with the component
 * flattened to a string and time and weight written with String.valueOf. Each failure is logged
 * under the model's tag, and the stream is closed in finally.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the model's executor. Writes a snapshot of the whole history, oldest first, to the
 * model's file in the app's files dir. The XML is the one ABS's ShareActionProvider writes:
 * {@code <historical-records><historical-record activity= time= weight= /></historical-records>}.
 */
final class WriteHistoryTask implements Runnable
{
	static final String TAG_RECORDS = "historical-records";
	static final String TAG_RECORD = "historical-record";
	static final String ATTRIBUTE_ACTIVITY = "activity";
	static final String ATTRIBUTE_TIME = "time";
	static final String ATTRIBUTE_WEIGHT = "weight";

	final ActivityResolveHistoryModel model;

	WriteHistoryTask(ActivityResolveHistoryModel model) {
		this.model = model;
	}

	@Override
	public final void run() {
		List records;
		synchronized (model.mLock) {
			// The copy gives the loop a fixed list even if mHistory changes on another thread in
			// the meantime.
			records = new ArrayList(model.mHistory);
		}

		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file, so each run rewrites the whole history
			// rather than appending to it.
			out = model.mContext.openFileOutput(model.mFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// Boolean.TRUE writes standalone="yes" in the XML declaration.
			serializer.startDocument("UTF-8", Boolean.TRUE);
			serializer.startTag(null, TAG_RECORDS);
			for (int i = 0; i < records.size(); i++) {
				ComponentTimeWeight record = (ComponentTimeWeight) records.get(i);
				serializer.startTag(null, TAG_RECORD);
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_RECORD);
			}
			serializer.endTag(null, TAG_RECORDS);
			serializer.endDocument();
		} catch (FileNotFoundException e) {
			Log.e(ActivityResolveHistoryModel.LOG_TAG, "Error writing historical record file: " + model.mFileName, e);
		} catch (IOException e) {
			Log.e(ActivityResolveHistoryModel.LOG_TAG, "Error writing historical record file: " + model.mFileName, e);
		} catch (RuntimeException e) {
			// XmlSerializer reports a bad state or argument this way.
			Log.e(ActivityResolveHistoryModel.LOG_TAG, "Error writing historical record file: " + model.mFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}
}
