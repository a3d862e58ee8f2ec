/*
 * Drives HttpClient's register, login, news list and news detail calls end to end, each through
 * run, which hands the call a one-shot callback and blocks until it fires. Each call yields a
 * BaseJob whose obj holds the parsed reply (RegisterData, NewsData or NewsDetail). The job's
 * isSuccess covers whether the call and parsing worked, apart from the reply's own success flag.
 * The tests share one client and rely on the server keeping state between calls, such as an
 * account registered and then logged into.
 */
package com.zenvenor.sethmouth.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zenvenor.sethmouth.AppTest;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.NewsData;
import com.zenvenor.sethmouth.data.NewsDetail;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.util.Constants;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The app's calls through HttpClient and its managers to the replacement server, and their replies parsed. */
public class HttpClientTest extends AppTest {

	private final HttpClient client = new HttpClient();

	/** Submits a job through call and waits for its callback on the job thread. */
	private static BaseJob run(Consumer<JobCallback> call) throws InterruptedException {
		// A one-element array lets the lambda hand the job out; the latch's countDown, done before
		// await returns, makes that write visible here.
		final BaseJob[] done = new BaseJob[1];
		final CountDownLatch latch = new CountDownLatch(1);
		call.accept(job -> {
			done[0] = job;
			latch.countDown();
		});
		// Fails after 30 seconds instead of hanging when the callback never comes.
		assertTrue("no answer", latch.await(30, TimeUnit.SECONDS));
		return done[0];
	}

	private RegisterData login(String account, String password) throws InterruptedException {
		// Checks only the job: a refused login still gives a successful job whose RegisterData
		// reports the failure.
		BaseJob job = run(cb -> client.login(cb, account, password, Constants.LOGIN));
		assertTrue(job.isSuccess());
		return (RegisterData) job.obj;
	}

	@Test
	public void registerThenLoginAndWrongPasswordRefused() throws Exception {
		// Uses the clock's low eight digits so that repeated runs don't hit an account that is
		// already registered; nanoTime 1234567890123 gives "13967890123".
		String account = "139" + (System.nanoTime() % 100000000L);
		BaseJob job = run(cb -> client.register(cb, account, "张三", 1, account, "北京", "1234", "secret",
				Constants.REGISTER));
		assertTrue(job.isSuccess());
		RegisterData registered = (RegisterData) job.obj;
		assertTrue(registered.isSuccess());
		assertNotEquals(0, registered.getId());

		RegisterData user = login(account, "secret");
		assertTrue(user.isSuccess());
		assertEquals(registered.getId(), user.getId());
		assertEquals(account, user.getAccount());
		assertEquals("张三", user.getUsername());
		assertEquals(1, user.getSex());
		assertEquals("北京", user.getAddress());
		assertEquals("1234", user.getCardId());

		// A wrong password still completes the call; the refusal shows only in the parsed data, as
		// a message and id 0.
		RegisterData refused = login(account, "wrong");
		assertFalse(refused.isSuccess());
		assertFalse(refused.getMessage().isEmpty());
		assertEquals(0, refused.getId());
	}

	@Test
	public void newsPagedByRecordCountAndItsDetail() throws Exception {
		Set<Integer> ids = new HashSet<Integer>();
		NewsData first = null, page;
		int pageNum = 0;
		// Loads pages of 5 from page 0 and checks that every page repeats the same recordCount and
		// that no id comes twice; it stops once recordCount ids are seen or a page is empty.
		do {
			final int n = pageNum++;
			page = (NewsData) run(cb -> client.getNewsList(cb, 0, n, 5, Constants.NEWS_LIST)).obj;
			first = first == null ? page : first;
			assertEquals(first.getRecordCount(), page.getRecordCount());
			for (NewsData.NewsItemData item : page.getList()) {
				assertTrue("pages overlap", ids.add(item.getId()));
			}
		} while (ids.size() < page.getRecordCount() && !page.getList().isEmpty());
		// recordCount is the number of rows the pages hold: loading stops exactly there
		assertTrue(first.getRecordCount() > 5);
		assertEquals(first.getRecordCount(), ids.size());
		// Names the page after the last one loaded: with 12 records, pages 0-2 load (5, 5, 2) and
		// pageNum ends at 3.
		final int past = pageNum;
		assertTrue(((NewsData) run(cb -> client.getNewsList(cb, 0, past, 5, Constants.NEWS_LIST)).obj).getList().isEmpty());

		// The detail must repeat its list entry's id, title and content and must not be marked as
		// a favourite.
		NewsData.NewsItemData item = first.getList().get(0);
		BaseJob job = run(cb -> client.newsDetail(cb, 0, item.getId(), Constants.NEWS_INFO));
		assertTrue(job.isSuccess());
		NewsDetail detail = (NewsDetail) job.obj;
		assertTrue(detail.isSuccess());
		assertEquals(item.getId(), detail.getId());
		assertEquals(item.getTitle(), detail.getTitle());
		assertEquals(item.getContent(), detail.getContent());
		assertFalse(detail.isFav());
	}

	@Test
	public void unreachableOrUnparsableReplyFailsTheJob() throws Exception {
		int port;
		// Port 0 takes a free port, and closing the socket leaves nothing listening there when the
		// login connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String nobody = "http://127.0.0.1:" + port + "/sais/iface/user/login.shtml";
		assertFalse(run(cb -> client.login(cb, "13900000000", "secret", nobody)).isSuccess());
		// a content image: answered, but not JSON
		String image = Constants.URL + "/images/news/101.jpg";
		// Both the list parser and the detail parser must fail the job rather than give empty
		// data.
		assertFalse(run(cb -> client.getNewsList(cb, 0, 0, 10, image)).isSuccess());
		assertFalse(run(cb -> client.newsDetail(cb, 0, 101, image)).isSuccess());
	}
}
