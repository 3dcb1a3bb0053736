/*
 * Loads the saved activity choice history into ActivityResolveHistoryModel. It parses the XML
 * records file into ComponentTimeWeight records, merges those not already in memory into mHistory
 * under mLock, and then posts a step that trims and persists the history. A read or parse failure
 * is logged, and records parsed before it are still merged.
 */
package com.prilezo.gujarati;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the model's executor. Reads the history file written by WriteHistoryTask, in file
 * order, then re-sorts the activities on the model's handler.
 */
final class ReadHistoryTask implements Runnable
{
	final ActivityResolveHistoryModel model;

	ReadHistoryTask(ActivityResolveHistoryModel model) {
		this.model = model;
	}

	@Override
	public final void run() {
		List records = new ArrayList();
		FileInputStream in = null;
		try {
			in = model.mContext.openFileInput(model.mFileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			int type = XmlPullParser.START_DOCUMENT;
			// This skips the prolog to the first start tag. An empty file reaches END_DOCUMENT,
			// where getName() is null, so the check below throws and nothing is loaded.
			while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
				type = parser.next();
			}
			if (!WriteHistoryTask.TAG_RECORDS.equals(parser.getName())) {
				throw new XmlPullParserException("Share records file does not start with " + WriteHistoryTask.TAG_RECORDS + " tag.");
			}
			// Text and end tags between records are skipped, while any start tag other than a
			// record aborts the read.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (!WriteHistoryTask.TAG_RECORD.equals(parser.getName())) {
					throw new XmlPullParserException("Share records file not well-formed.");
				}
				// Time and weight are parsed before the record exists, so a bad value ends the
				// whole read instead of skipping one record.
				ComponentTimeWeight record = new ComponentTimeWeight(
						parser.getAttributeValue(null, WriteHistoryTask.ATTRIBUTE_ACTIVITY),
						Long.parseLong(parser.getAttributeValue(null, WriteHistoryTask.ATTRIBUTE_TIME)),
						Float.parseFloat(parser.getAttributeValue(null, WriteHistoryTask.ATTRIBUTE_WEIGHT)));
				// A record whose activity is not "package/class" would break the ranker.
				if (record.activity != null) {
					records.add(record);
				}
			}
		} catch (FileNotFoundException e) {
			// No history written yet.
		} catch (XmlPullParserException e) {
			Log.e(ActivityResolveHistoryModel.LOG_TAG, "Error reading historical record file: " + model.mFileName, e);
		} catch (IOException e) {
			Log.e(ActivityResolveHistoryModel.LOG_TAG, "Error reading historical record file: " + model.mFileName, e);
		} catch (RuntimeException e) {
			// Missing or malformed time/weight attribute.
			Log.e(ActivityResolveHistoryModel.LOG_TAG, "Error reading historical record file: " + model.mFileName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}

		synchronized (model.mLock) {
			// The file holds older records than any chosen since get(), so they go in front.
			// Records already in memory (a re-read) are not added twice.
			int at = 0;
			// Example: with file records A, B, C and mHistory [B, D], A goes to index 0, B is
			// skipped because contains() matches it by equals, and C goes to index 1, which gives
			// [A, C, B, D].
			for (int i = 0; i < records.size(); i++) {
				Object record = records.get(i);
				if (!model.mHistory.contains(record)) {
					model.mHistory.add(at++, record);
				}
			}
		}

		model.mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (model.mLock) {
					// Trimming holds mLock because it changes mHistory, while persistHistory is
					// called after the lock is released.
					model.trimHistory();
				}
				model.persistHistory();
			}
		});
	}
}
