/*
 * Exercises sending and receiving trackback pings. A loopback HTTP server, started once for the
 * class, records each incoming ping's method and form fields in a shared list. It answers with an
 * XML error flag that is 1 only for paths ending in /ng. The send test clears that list, pings
 * through three beans and inspects what arrived. The receive test stores pings through Util, then
 * lists, edits, adds and deletes them through PCUser, checking the entry's trackback count and the
 * new-trackback list.
 */
package prisavia.ejb;

import static org.junit.Assert.assertEquals;
import static prisavia.ejb.EntryPostingTest.date;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import prisavia.ContainerTestCase;
import prisavia.data.Trackback;
import prisavia.util.Encoder;

/** Trackbacks received through ejb/Util, managed through ejb/PCUser, sent by PCUser, Backend and Util to a loopback server. */
public class TrackbackTest extends ContainerTestCase {

	/**
	 * Started in startTrackbackServer and stopped after the class.
	 */
	static HttpServer server;
	/**
	 * Base URL ending in /tb/; tests append ok or ng to choose the reply.
	 */
	static String base;
	/** What each ping carried: the method, then the form fields. */
	static final List<Map<String, String>> pings = new ArrayList<Map<String, String>>();

	@BeforeClass
	public static void startTrackbackServer() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tb/", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads the request body until read returns 0 or less; a GET body is empty and ends at
			// once.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			// POST fields come from the body and GET fields from the raw query string, so one
			// parser serves both.
			String form = ex.getRequestMethod().equals("POST") ? body.toString("UTF-8") : ex.getRequestURI().getRawQuery();
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("method", ex.getRequestMethod());
			// Keeps only pairs whose name is lower-case letters or underscores, such as title or
			// blog_name, and URL-decodes the values as UTF-8.
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).matches("[a-z_]+")) {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			// The handler runs on the server's threads, so each addition takes the list's own
			// lock.
			synchronized (pings) {
				pings.add(fields);
			}
			// A path ending in /ng gets error 1 with a refused message; any other path gets error
			// 0.
			String error = ex.getRequestURI().getPath().endsWith("/ng") ? "1" : "0";
			byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n<error>" + error + "</error>\n"
					+ (error.equals("1") ? "<message>refused</message>\n" : "") + "</response>\n").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The fixed length declares the body size before it is written, and closing the stream
			// ends the exchange.
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/tb/";
	}

	@AfterClass
	public static void stopTrackbackServer() {
		server.stop(0);
	}

	@Test
	public void sendTrackbackPings() throws Exception {
		int owner = signUp("t1owner");
		int blogId = publicBlog(owner, "送り手");
		StringBuilder body = new StringBuilder();
		// Twenty repeats of a ten-character sentence give a 200-character body, longer than the
		// excerpt.
		for (int i = 0; i < 20; i++) {
			body.append("とても長い本文です。");
		}
		int src = postEntry(blogId, owner, "トラックバック元", body.toString(), date(2024, 7, 1));

		pings.clear();
		// Each of the three beans sends one ping and returns 0 on a success reply, so three pings
		// arrive.
		assertEquals(0, pcUser().sendTrackback(src, base + "ok"));
		assertEquals(0, backend().sendTrackback(src, base + "ok"));
		assertEquals(0, util().sendTrackback(src, base + "ok"));
		assertEquals(3, pings.size());
		Map<String, String> ping = pings.get(0);
		assertEquals("POST", ping.get("method"));
		assertEquals("トラックバック元", ping.get("title"));
		// The excerpt is the first 127 characters of the body.
		assertEquals(body.substring(0, 127), ping.get("excerpt"));
		assertEquals("送り手", ping.get("blog_name"));
		assertEquals("http://localhost/pcuser/viewEntry.do?entryId=" + Encoder.encode(src), ping.get("url"));

		// an error reply is tried once more by GET, and reported
		pings.clear();
		// The /ng reply makes the sender retry by GET, so two pings arrive and the call returns 1.
		assertEquals(1, pcUser().sendTrackback(src, base + "ng"));
		assertEquals(list("POST", "GET"), list(pings.get(0).get("method"), pings.get(1).get("method")));
		assertEquals("トラックバック元", pings.get(1).get("title"));
	}

	/**
	 * Builds an unsaved trackback whose excerpt is 抜粋 followed by the title.
	 */
	static Trackback trackback(int entryId, String title, String url, String blogName) {
		Trackback tb = new Trackback();
		tb.setEntryId(new Integer(entryId));
		tb.setTitle(title);
		tb.setUrl(url);
		tb.setExcerpt("抜粋 " + title);
		tb.setBlogName(blogName);
		return tb;
	}

	/**
	 * Finds a trackback by title because the list order is not fixed; fails the test when none
	 * matches.
	 */
	static Trackback byTitle(List tbs, String title) {
		for (Object o : tbs) {
			if (((Trackback) o).getTitle().equals(title)) {
				return (Trackback) o;
			}
		}
		throw new AssertionError("no trackback " + title);
	}

	/**
	 * Same link form the service gives its entries; pings whose url has this form count as coming
	 * from this service.
	 */
	static String entryUrl(int entryId) {
		return "http://localhost/pcuser/viewEntry.do?entryId=" + Encoder.encode(entryId);
	}

	@Test
	public void receiveListUpdateAndDeleteTrackbacks() throws Exception {
		int owner = signUp("t2owner");
		int other = signUp("t2other");
		int blogId = publicBlog(owner, "受け手");
		int otherBlog = publicBlog(other, "言及する側");
		int target = postEntry(blogId, owner, "話題の記事", "b", date(2024, 7, 2));
		int from1 = postEntry(otherBlog, other, "言及その一", "b", date(2024, 7, 3));
		int from2 = postEntry(otherBlog, other, "言及その二", "b", date(2024, 7, 4));
		PCUser pc = pcUser();

		// Two pings from the other blog's entries raise the target's trackback count to 2.
		util().setTrackback(trackback(target, "言及その一", entryUrl(from1), "言及する側"));
		util().setTrackback(trackback(target, "言及その二", entryUrl(from2), "言及する側"));
		List tbs = pc.getTrackBackList(target);
		assertEquals(list("言及その一", "言及その二"), EntryPostingTest.sorted(ids(tbs, "getTitle").toArray()));
		Trackback tb = byTitle(tbs, "言及その一");
		assertEquals("抜粋 言及その一", tb.getExcerpt());
		// Both received pings start with status id 1.
		assertEquals(list(new Integer(1), new Integer(1)), ids(pc.getTrackBack(target), "getTrackbackStatusId"));
		assertEquals(new Integer(2), pc.getEntry(target).getTrackbackNum());
		// a ping from another site is stored, but only pings from this service's shown entries are new
		util().setTrackback(trackback(target, "よそから", "http://blog.example.org/2024/07/post.html", "外のブログ"));
		assertEquals(list("言及その二", "言及その一"), ids(pc.getNewTrackBackList(blogId, 0, 10), "getTitle"));
		// only trackbacks whose source entry is still shown are listed as new
		pc.deleteEntry(from2);
		assertEquals(list("言及その一"), ids(pc.getNewTrackBackList(blogId, 0, 10), "getTitle"));

		tb.setTitle("言及その一（改）");
		// The changed title is saved under the trackback's existing id.
		pc.updateTrackBack(tb);
		Trackback added = trackback(target, "手で追加", entryUrl(from1), "言及する側");
		added.setTrackbackStatusId(new Integer(1));
		pc.addTrackBack(added);
		// the list has no order of its own
		assertEquals(list("よそから", "手で追加", "言及その一（改）", "言及その二"), EntryPostingTest.sorted(ids(pc.getTrackBackList(target), "getTitle").toArray()));

		// Deletion takes encoded trackback ids; after removing the edited ping and the second one,
		// the entry's count reads 2.
		pc.deleteTrackBack(new String[] {Encoder.encode(tb.getTrackbackId().intValue()), Encoder.encode(byTitle(tbs, "言及その二").getTrackbackId().intValue())});
		assertEquals(list("よそから", "手で追加"), EntryPostingTest.sorted(ids(pc.getTrackBackList(target), "getTitle").toArray()));
		assertEquals(new Integer(2), pc.getEntry(target).getTrackbackNum());
		// nor is a ping whose address has a query shorter than "entryId="
		util().setTrackback(trackback(target, "短いURL", "http://blog.example.org/?p=7", "外のブログ"));
		// Only the hand-added ping from from1 is still new: the other from1 ping and the from2
		// ping are gone, and the outside pings fail the address check.
		assertEquals(list("手で追加"), ids(pc.getNewTrackBackList(blogId, 0, 10), "getTitle"));
	}
}
