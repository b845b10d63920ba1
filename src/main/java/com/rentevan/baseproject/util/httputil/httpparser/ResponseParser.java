package com.rentevan.baseproject.util.httputil.httpparser;

import android.content.Context;
import android.text.TextUtils;

import com.rentevan.baseproject.util.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Class <Code>ResponseParser</code> parse the HTTP response and provides the
 * <code>Response</code> entity. The HTTP response is parsed as an HTML
 * document.
 * 
 */
public class ResponseParser {

	private List<InputTag> result;
	private String response;
	private Response serve_resp;

	public ResponseParser() {
	}

	public ResponseParser(final String arg) {
		response = arg;
	}

	public void setResponse(String arg) {
		response = arg;
	}

	public void setServerresponse(Response arg) {
		serve_resp = arg;
	}

	public Response getServerresponse() {
		return serve_resp;
	}

	public List<InputTag> getResults() {
		return result;
	}

	/**
	 * Parses the response into a single <code>Response</code> entity.
	 * 
	 * @param context
	 * @return <code>True</code> if parsed, else <code>false</code>
	 */
	public boolean parse(final Context context) {

		boolean success = false;
		// An empty or null response skips parsing and returns false.
		if (!TextUtils.isEmpty(response)) {

			try {
				Serializer serializer = new Persister();
				if (null != response) {
					// Input elements are kept in document order; setresponseentity relies on that
					// order for field positions.
					HtmlTag html = serializer.read(HtmlTag.class, response);
					BodyTag body = html.getBody();
					if (null != body) {
						result = body.getInputTagList();
					}
				}
			} catch (Exception e) {
				// A read failure returns false before any entity is built, so the previous
				// serve_resp is kept.
				return success;
			}
			success = setresponseentity();
		}
		return success;
	}

	/**
	 * set the entity
	 */
	private boolean setresponseentity() {

		boolean success = false;
		// Exactly eight inputs form one entity; any other count, including several blocks, gives
		// false.
		if (null != result && 0 != result.size() && result.size() == 8) {
			Response obj = new Response();
			obj.setstatus(result.get(Response.STATUS).getValue());
			obj.setmalwarename(result.get(Response.MALWARE).getValue());
			obj.setadvLink(result.get(Response.ADVLINK).getValue());
			obj.setsummary(result.get(Response.SUMMARY).getValue());
			obj.setrank(getrank(result.get(Response.RANK).getValue(),
					obj.getstatus()));
			obj.seteventlist(parseevents(
					result.get(Response.EVENTNAME).getValue(), result.get(
							Response.EVENTDESC).getValue()));
			setServerresponse(obj);
			success = true;
		}
		return success;
	}

	/**
	 * parse the rank
	 * 
	 * @param arg
	 * @return <code>rank of the app as integer value.</code>
	 */
	private int getrank(final String arg, final String status) {

		// 100 is kept when the rank text cannot be parsed as an int.
		int rank = 100;
		try {
			rank = Integer.parseInt(arg);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.ic("unable to parse rank, declaring default " + rank
					+ " package is ");
		}
		// -1 is mapped from the status: "Malicious" in any case gives 0, anything else 100. A null
		// status here throws.
		if (rank == -1) {
			if (status.compareToIgnoreCase("Malicious") == 0)
				rank = 0;
			else
				rank = 100;
		}
		return rank;
	}

	/**
	 * Parses the response and keeps every result for <code>getall()</code>.
	 * 
	 * @Note This is similar to
	 *       <code>public boolean parse(final Context context)</code> but differs
	 *       in return objects.
	 */
	public boolean parseall(final Context context) {

		boolean success = false;
		if (!TextUtils.isEmpty(response)) {

			try {
				Serializer serializer = new Persister();

				if (null != response) {
					HtmlTag html = serializer.read(HtmlTag.class, response);
					BodyTag body = html.getBody();
					if (null != body) {
						result = body.getInputTagList();
					}
				}
				// True once the read succeeds, even if the body held no inputs; call getall for
				// the entities.
				success = true;
			} catch (Exception e) {
			}
		}
		return success;
	}

	/**
	 * All the results of the <code>ResultList </code> are evaluated
	 * 
	 * @return <Code>List</code> of the respienses.
	 */
	public List<Response> getall() {

		List<Response> list;
		if (null != result && 0 != result.size()) {
			list = new ArrayList<Response>();
			// Steps one block of eight at a time; a trailing partial block still yields an entity.
			for (int index = 0; index < result.size(); index += 8) {
				Response entity = getentity(index);
				if (null != entity) {
					list.add(entity);
				}
			}
		} else {
			list = new ArrayList<Response>();
		}
		return list;
	}

	/**
	 * get the enity from the result list
	 * 
	 * @param index
	 */
	private Response getentity(int index) {
		Response obj = new Response();
		// A missing index in a short last block stops filling there, so that entity keeps only the
		// fields set before it.
		try {
			obj.setstatus(result.get(index + Response.STATUS).getValue());
			obj.setmalwarename(result.get(index + Response.MALWARE).getValue());
			obj.setadvLink(result.get(index + Response.ADVLINK).getValue());
			obj.setdetail(result.get(index + Response.MD5).getValue());
			obj.setsummary(result.get(index + Response.SUMMARY).getValue());
			obj.setrank(getrank(result.get(index + Response.RANK).getValue(),
					obj.getstatus()));
			obj.seteventlist(parseevents(
					result.get(index + Response.EVENTNAME).getValue(), result
							.get(index + Response.EVENTDESC).getValue()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Parses the response into a device percentile <code>Response</code>.
	 * 
	 * @param context
	 * @return <code>True</code> if parsed, else <code>false</code>
	 */
	public boolean parsePercentile(final Context context) {
		boolean success = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				Serializer serializer = new Persister();
				if (null != response) {
					HtmlTag html = serializer.read(HtmlTag.class, response);
					BodyTag body = html.getBody();
					if (null != body) {
						result = body.getInputTagList();
					}
				}
			} catch (Exception e) {
				return success;
			}
			success = setPercentileEntity();
		}
		return success;
	}

	/**
	 * set the entity
	 */
	private boolean setPercentileEntity() {

		boolean success = false;
		// Only two inputs are read: status at 0 and the percentile at 1, so at least two are
		// needed.
		if (null != result && 1 < result.size()) {
			Response obj = new Response();
			obj.setstatus(result.get(Response.STATUS).getValue());
			obj.setrank(getdevicerank(result.get(1).getValue()));
			setServerresponse(obj);
			success = true;
		}
		return success;
	}

	/**
	 * parse the rank
	 * 
	 * @param arg
	 * @return <code>rank of the app as integer value.</code>
	 */
	private int getdevicerank(final String arg) {

		// -2 marks a percentile that could not be parsed.
		int rank = -2;
		try {
			// Parsed as a double and truncated toward zero, e.g. "87.9" gives 87.
			rank = (int) Double.parseDouble(arg);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.ic("unable to parse rank, declaring default " + rank
					+ " package is ");
		}
		return rank;
	}

	/**
	 * parse the events string and create a list
	 * 
	 * @param events
	 * @param des
	 */
	private Map<String, String> parseevents(String events, String des) {
		Map<String, String> list = new HashMap<String, String>();
		if (!TextUtils.isEmpty(events) && !TextUtils.isEmpty(des)) {
			// Names and descriptions are split on "." and paired by position; extra tokens on
			// either side are dropped, and a repeated name keeps the last description. E.g. "A.B"
			// with "x.y.z" gives {A=x, B=y}.
			StringTokenizer eventsToken = new StringTokenizer(events, ".");
			StringTokenizer desToken = new StringTokenizer(des, ".");
			while (eventsToken.hasMoreElements()
					&& desToken.hasMoreElements()) {
				String appevent = eventsToken.nextToken();
				String appeventdes = desToken.nextToken();
				list.put(appevent, appeventdes);
			}
		} else {
			Logs.is("Events are Empty");
		}
		return list;
	}
}
