/*
 * Computes a device's privacy percentile on a background thread. It reads the average privacy
 * score from the app database, picks the device id (its hash, or the raw id if the hash comes back
 * empty), and posts the score up to three times. The first successful post stores the server's
 * reply in the response field. processResponse then parses that reply, saves the percentile and
 * broadcasts the change. The response field links post and processResponse, so processResponse is
 * only meaningful after a successful post.
 */
package com.quavitra.rentevan.av.scanning;

import android.text.TextUtils;

import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.HttpPostResponse;
import com.rentevan.baseproject.util.httputil.ResponseStatus;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.util.Broadcast;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPercentile extends Thread {

	@Override
	public void run() {
		Logs.i("Privacy Percentile Thread Started");
		String id;
		ApplicationStatusDB db = ApplicationStatusDB
				.getAppdb(RentevanApplication.getRentevanContext());
		// A negative average means no score is available, and run returns without any network
		// call.
		int score = db.getAvgPrivacyscore();

		if (score >= 0) {
			id = AppUtil.getudid(RentevanApplication.getRentevanContext());
			// An empty id is logged and reported, and nothing is posted under it.
			if (TextUtils.isEmpty(id)) {
				Logs
						.is("Average pricacy score, device id is empty.. ignoring the request ");
				HttpPostResponse request = new HttpPostResponse(
						RentevanApplication.getRentevanContext());
				request.postErrorlog("NullID error", "UDID is null, PScore is "
						+ score);
				return;
			}
			String unhashedId = id;
			// The hashed id replaces the raw one; if hashing yields an empty string, the raw id is
			// posted instead.
			id = AppUtil.gethash(id);
			if (TextUtils.isEmpty(id)) {
				Logs.is("Average pricacy score, Hash is empty ");
				id = unhashedId;
			}
		} else {
			Logs
					.is("Average pricacy score is not available, Ignore the request ");
			return;
		}

		Logs.is("Average pricacy score of all apps is " + score);

		int nooftries = 0;
		boolean success = false;
		// At most three attempts, with no delay between them, stopping at the first post that
		// returns 1; e.g. fail, fail, succeed ends with nooftries 3 and success true.
		while (nooftries != 3) {
			nooftries++;
			Logs.is("Privacy Percentile Try number " + nooftries);

			if (post(id, score) == 1) {
				success = true;
				break;
			} else {
				continue;
			}

		}

		if (!success) {
			Logs.i("No of percentile tries completed");
			return;
		}

		processResponse();
	}

	/**
	 * Returns 1 and stores the reply in response when the status is true; returns 0 otherwise and
	 * leaves response untouched.
	 */
	private int post(String id, long value) {
		HttpPostResponse http = new HttpPostResponse(RentevanApplication
				.getRentevanContext());
		ResponseStatus rsp = http.postToServer(id, value);
		if (rsp.getStatus()) {
			response = rsp.getResponse();
			Logs.is("Privacy Percentile server response is " + response);
			return 1;
		}

		return 0;
	}

	private void processResponse() {

		int value = parsePercentile(response);
		// -2 is the only failure value; any other number, including a negative one, is stored and
		// broadcast.
		if (value == -2) {
			return; // Error
		} else {
			AppUtil.insertPrivacypercentile(RentevanApplication
					.getRentevanContext(), value);
			Broadcast.broadcastPrivacy(RentevanApplication.getRentevanContext());

			return; // Success
		}
	}

	/**
	 * Returns the value only when the JSON has no "Error" key and status equals "PERCENTILE"; e.g.
	 * {"status":"PERCENTILE","value":72} gives 72, another status gives -2, and a missing key
	 * throws JSONException and also gives -2.
	 */
	private int parsePercentile(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.has("Error")) {
				Logs.is("Privacy Percentile Error in parsing the resposn");
				return -2;
			}
			String status = obj.getString("status");
			int percentile = obj.getInt("value");
			Logs.is("Privacy Percentile Value is " + percentile);
			if (status.equals("PERCENTILE")) {
				return percentile;
			}

		} catch (JSONException e) {
			Logs.e(e);
		}

		return -2;
	}

	private String response;

}
