/*
 * Runs HTTP GET requests on background threads, a limited number at a time, and reports each
 * request's progress as events on a queue read by that request's worker thread. send on a
 * NetworkRequestTask starts its ResponseWorker, posts MSG_START and submits the task; submit
 * queues it and startPending launches a thread when a running slot is free. The task thread opens
 * an HttpConnection, runs the GET and posts MSG_RUNNING and then MSG_SUCCESS or MSG_ERROR, which
 * the worker turns into onResponse or onError. close fails every waiting task while running ones
 * finish.
 */
package com.ixredor.net;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class manages the HTTP interaction. Each call is managed inside a thread.
 * A RequestDispatcher is a thread scheduler.
 * For each new request a RequestDispatcher.NetworkRequestTask object is created and managed by the RequestDispatcher.
 * The HTTP request is queued with the method RequestDispatcher.NetworkRequestTask.send() and later executed
 * in a new thread.
 * The progress of the request is posted to the ResponseWorker object received as an argument from the NetworkRequestTask constructor.
 */
final class RequestDispatcher implements Closeable {

	/**
	 * Request types
	 */
	public static final int MSG_START = 0;
	public static final int MSG_RUNNING = 1;
	/**
	 * MSG_ERROR and MSG_SUCCESS are the only types that end a ResponseWorker's loop; the other
	 * types are read and skipped.
	 */
	public static final int MSG_ERROR = 2;
	public static final int MSG_RETRY = 3;
	public static final int MSG_SUCCESS = 4;

	/**
	 * States of the thread
	 */
	public static final int STATE_IDLE = 0;
	/**
	 * STATE_ACTIVE marks a task whose dispatch ran; run refuses any task still in STATE_IDLE.
	 */
	public static final int STATE_ACTIVE = 1;

	/**
	 * Request kinds
	 */
	public static final int KIND_CONFIG = 0;
	/**
	 * The kind picks the log line in run and, through executeGet, the User-Agent mode: only
	 * KIND_CONFIG sends the tagged agent.
	 */
	public static final int KIND_MESSAGE = 1;
	public static final int KIND_PENDING_TABLE = 2;
	public static final int KIND_TSV = 3;
	public static final int KIND_STATION_ID = 4;

	/**
	 * Initial value of maxConcurrent, which the constructor overwrites with its own argument.
	 */
	public static final int MAX_CONCURRENT = 2;

	private NetLogger logger = null;
	/**
	 * Every ResponseWorker adds itself under its thread name when constructed and removes itself
	 * when its run loop ends; the synchronized wrapper lets worker threads do this concurrently,
	 * and insertion order is kept.
	 */
	Map<String, RequestDispatcher.ResponseWorker> workersByName = Collections.synchronizedMap(new LinkedHashMap<String, ResponseWorker>());

	// our own configs
	private int maxConcurrent = MAX_CONCURRENT;
	/**
	 * Both lists are touched only inside synchronized methods of this dispatcher, so its monitor
	 * guards them. A task moves from pendingTasks to runningTasks when its thread starts and
	 * leaves runningTasks when run finishes.
	 */
	private ArrayList<Runnable> runningTasks = new ArrayList<Runnable>();
	private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

	String agent = "";
	/**
	 * Read from the http.agent system property once at construction, so it is null when that
	 * property is unset and later changes to the property are not seen.
	 */
	private String systemUserAgent = "";
	private String taggedUserAgent = "";

	/**
	 * Once true it never goes back: submit then rejects tasks and finished tasks start nothing
	 * new.
	 */
	private boolean closed = false;

	/**
	 * A maxConcurrent of zero or less means no task ever starts; submitted tasks wait until close
	 * fails them.
	 */
	public RequestDispatcher(int maxConcurrent, NetLogger logger) {
		this.logger = logger;
		closed = false;
		this.maxConcurrent = maxConcurrent;
		// keep the user agent on the system at the instance creation
		this.systemUserAgent = System.getProperty("http.agent");
	}

	/**
	 * Example: suffix "abc" gives the tagged agent "%%%abc%%%"; a null suffix gives "%%%null%%%"
	 * by string concatenation. The plain agent is kept as given.
	 */
	public final void setUserAgent(String agent, String suffix) {
		this.agent = agent;
		// wrap the suffix in markers to build the tagged user agent
		this.taggedUserAgent = "%%%" + suffix + "%%%";
	}

	/**
	 * Start any pending request thread
	 */
	private synchronized void startPending() {
		// Starts at most one task per call, which is enough because every submit adds one task and
		// every finished task frees one slot, each followed by a call here. For example with
		// maxConcurrent 2, three quick submits start two threads and the third task waits until
		// onRequestFinished runs for one of them.
		if (this.pendingTasks.isEmpty() == false && this.runningTasks.size() < this.maxConcurrent) {
			// Tasks leave the pending list in submission order.
			Runnable task = this.pendingTasks.get(0);
			this.pendingTasks.remove(0);
			// The task is counted as running before its thread starts, so a concurrent submit
			// already sees the slot as taken.
			this.runningTasks.add(task);

			/*create and start new thread*/
			Thread t = new Thread(task);
			t.start();
		}
	}

	/**
	 * Operations to be performed after every HTTP request
	 */
	private synchronized void onRequestFinished(Runnable task) {
		/*remove running task */
		this.runningTasks.remove(task);
		// After close the pending list is already empty, and skipping startPending keeps anything
		// from starting.
		if (this.closed == false) {
			/*start another request*/
			this.startPending();
		}
	}

	/**
	 * Queues a task and starts it as soon as a slot is free,
	 * so the set of running tasks is controlled in a global manner
	 */
	public final synchronized void submit(Runnable task) {
		// After close the task is not run; its worker receives MSG_ERROR instead.
		if (!this.closed) {
			// The task may wait here; it runs only when startPending finds a free slot.
			this.pendingTasks.add(task);
			this.startPending();
		} else {
			// Only a NetworkRequestTask that has a worker gets notified; any other Runnable is
			// dropped without a message.
			this.rejectTask(task);
		}
	}

	/**
	 * Ends the worker of a task that will never run by posting MSG_ERROR to it
	 */
	private void rejectTask(Runnable task) {
		if (task instanceof NetworkRequestTask) {
			NetworkRequestTask request = (NetworkRequestTask) task;
			if (request.worker != null) {
				// offer on the worker's unbounded LinkedBlockingQueue does not block; since
				// dispatch starts the worker before submitting, that worker reads this event and
				// calls onError.
				request.worker.getQueue().offer(new RequestEvent(MSG_ERROR, STATE_IDLE, request.name, NetUtils.now(), 0, 0,
						null, null, new IllegalStateException("Dispatcher is closed")));
			}
		}
	}

	@Override
	public final synchronized void close() {
		// Stops new starts and fails queued tasks. Threads already running complete and
		// still call onRequestFinished.
		this.closed = true;
		// Runs with the monitor held, so no task can move between the lists while they are being
		// failed.
		for (Runnable task : this.pendingTasks) {
			this.rejectTask(task);
		}
		this.pendingTasks.clear();
	}

	/**
	 * Instanciates and executes one HTTP request
	 */
	public final class NetworkRequestTask implements Runnable {
		/**
		 * Receives every event for this request; when null, dispatch returns false and run throws
		 * before posting anything.
		 */
		private ResponseWorker worker = null;
		/**
		 * Created anew in run, so it stays null until the task thread runs.
		 */
		private HttpConnection connection = null;
		/**
		 * Becomes STATE_ACTIVE in dispatch and is never reset; run requires that value.
		 */
		private int state = RequestDispatcher.STATE_IDLE;
		private int connectTimeoutMs = 0;
		private int readTimeoutMs = 0;
		/**
		 * Set by send; run hands it to executeGet, where KIND_CONFIG selects the tagged
		 * User-Agent.
		 */
		private int kind = KIND_CONFIG;
		private String name = "";
		private String url = "";
		private long deadline = 0;
		private int priority = 13;

		/**
		 * Stores the request settings
		 */
		public NetworkRequestTask(String methodName, ResponseWorker worker, int connectTimeout, int readTimeout) {
			// Only stores values; nothing is checked here, so a null worker surfaces later in
			// dispatch.
			try {
				this.connectTimeoutMs = connectTimeout;
				this.readTimeoutMs = readTimeout;
				this.name = methodName;
				this.worker = worker;
			} catch (Exception ex) {
				logger.logExceptionWithCode(ex, 9, "Failed to instantiate the meter request object");
			}
		}

		/**
		 * Prepares the request, starts the worker and queues the request for execution
		 */
		private boolean dispatch(int kind, String url, int priority, long deadline) {
			boolean sucess = false;
			try {
				this.url = url;
				this.deadline = deadline;
				this.priority = priority;
				// State is set before the worker check, so a send that fails for lack of a worker
				// still leaves the task marked active although it is never submitted.
				this.state = RequestDispatcher.STATE_ACTIVE;
				this.kind = kind;

				if (this.worker == null) {
					logger.logWithCode(9, 'E', "(%s) No callback object on create", this.name);
					return sucess;
				}

				// The worker thread must be running before events are posted. Thread.start throws
				// IllegalThreadStateException if the same worker was already started, which the
				// catch below turns into a false return.
				worker.start();
				BlockingQueue<RequestEvent> queue = worker.getQueue();

				if (queue == null) {
					logger.logWithCode(9, 'E', "(%s) Callback object has no queue", this.name);
					return sucess;
				}

				long timestamp = NetUtils.now();
				RequestEvent event = new RequestEvent(MSG_START, RequestDispatcher.STATE_ACTIVE, this.name, timestamp,
						0, 0, null, "", null);
				// MSG_START is queued before submit, so the worker always sees it ahead of
				// MSG_RUNNING from the task thread; the unbounded queue means put does not wait.
				queue.put(event);

				// Submit may run the task at once on a new thread or leave it pending; after close
				// it posts MSG_ERROR instead and this method still returns true.
				RequestDispatcher.this.submit(this);
				sucess = true;

			} catch (Exception ex) {
				logger.logExceptionWithCode(ex, 9, "(%s) Failed creating HTTP request (%s)", this.name, url);
			}

			return sucess;
		}

		/**
		 * Send function
		 */
		public final boolean send(int kind, String url, int priority, long deadline) {
			// True means the task reached submit, including a rejection by a closed dispatcher;
			// false means nothing was submitted.
			return this.dispatch(kind, url, priority, deadline);
		}

		/**
		 * Function executed inside the thread
		 */
		@Override
		public final void run() {
			// The local named priority holds the request kind, not the priority field; the switch
			// and executeGet both branch on it.
			int priority = this.kind;

			try {
				// Stays null until the worker's queue is known, so failures before that point are
				// only logged.
				BlockingQueue<RequestEvent> queue = null;
				try {
					// HTTP operation request was set
					if (this.worker == null) {
						throw new IllegalStateException("No request callback object on execution");
					}
			
					queue = worker.getQueue();
					if (queue == null) {
						throw new IllegalStateException("Callback object has no queue");
					}
					
					RequestEvent event = new RequestEvent(MSG_RUNNING, this.state, name, NetUtils.now(), 0, 0, null, null,
							null);
					queue.put(event);
			
					// The constructor logs and swallows URL or open errors, leaving its connection
					// null; executeGet then throws IllegalStateException and the catch below posts
					// MSG_ERROR.
					this.connection = new HttpConnection(this.url, this.connectTimeoutMs, this.readTimeoutMs);
			
					// Only a task that went through dispatch is in STATE_ACTIVE; a task submitted
					// directly stays idle and ends with MSG_ERROR.
					if (this.state == RequestDispatcher.STATE_ACTIVE) {
						switch (priority) {
						case RequestDispatcher.KIND_CONFIG:
							logger.log('I', "Config request. Sending message: %s", this.url);
							break;
						case RequestDispatcher.KIND_MESSAGE:
							logger.log('D', "Sending message: %s", this.url);
							break;
						case RequestDispatcher.KIND_PENDING_TABLE:
							logger.log('D', "Sending message (for pending table): %s", this.url);
							break;
						case RequestDispatcher.KIND_TSV:
							logger.log('D', "Sending message (TSV request): %s", this.url);
							break;
						case RequestDispatcher.KIND_STATION_ID:
							logger.log('D', "Sending message (Station Id request): %s", this.url);
							break;
						default:
							break;
						}
		
						// Any HTTP status, 404 or 500 included, comes back as a response, so
						// MSG_SUCCESS here means a status was received, not that it was 2xx.
						HttpResponse2 response = this.connection.executeGet(priority);
			
						if (response != null) {
							event = new RequestEvent(MSG_SUCCESS, this.state, this.name, NetUtils.now(), 0, 0, response, null,
									null);
							queue.put(event);
						} else {
							throw new IllegalStateException("Server response shouldn't be null here but it is.");
						}
					} else {
						throw new IllegalStateException("Invalid HTTP request type received");
					}
				} catch (Exception ex) {
					logger.logWithCode(9, 'E', "(%s) %s", this.name, ex.getMessage());
			
					// With no queue there is no worker to tell, so the error is only logged.
					if (queue != null) {
						RequestEvent event = new RequestEvent(MSG_ERROR, state, name, NetUtils.now(), 0, 0, null, null, ex);
						try {
							queue.put(event);
						} catch (Exception msgEx) {
							logger.logWithCode(9, 'E', "(%s) Could not put request handler to ERROR state", this.name);
						}
					}
				}
			} finally {
				try {
					// Runs on success and failure alike, so the running slot is always freed and
					// the next pending task can start.
					onRequestFinished(this);
				} catch (Exception e) {
					logger.logWithCode(9, 'E', "(%s) Could not complete request", this.name);
				}
			}
		}

	}

	/**
	 * Wraps one URLConnection for a single GET: the constructor opens and configures it,
	 * executeGet sets headers and connects, and readResponse turns the reply into an
	 * HttpResponse2. responseState makes reading valid only after a connect.
	 */
	final class HttpConnection {
		private static final String HEADER_DEVICE_USER_AGENT = "X-Device-User-Agent";
		private static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
		private static final String HEADER_USER_AGENT = "User-Agent";
		private static final String HEADER_CONTENT_TYPE = "Content-Type";

		private URLConnection connection = null;
		private static final String TEXT_PLAIN = "text/plain";
		private String charsetName = "";

		private int responseState = RequestDispatcher.STATE_IDLE;

		/**
		 *  Open the URL connection and apply the charset and the timeouts
		 */
		public HttpConnection(String url, int connectTimeout, int readTimeout) {
			try {
				// get the charset name
				this.charsetName = Charset.defaultCharset().displayName(Locale.getDefault());
				// Create the URL connection object and open connection
				URL meterUrl = new URL(url);
				// openConnection does not connect yet; the connection is wrapped by Firebase
				// Performance Monitoring instrumentation so the request can be recorded.
				this.connection = (URLConnection)FirebasePerfUrlConnection.instrument(meterUrl.openConnection());

				if (this.connection != null) {
					// Get the requested hostname
					String meterHost = meterUrl.getHost();
					// Get the hostname the connection actually uses
					URL actualUrl = this.connection.getURL();
					String connectionHost = null;
					if(actualUrl != null) {
						connectionHost = actualUrl.getHost();
					}
					// The check applies only when both host names are non-empty and differ; then
					// the constructor returns before the charset header and timeouts are set,
					// while the connection itself stays assigned.
					if(connectionHost != null
							&& meterHost != null
							&& !connectionHost.isEmpty()
							&& !meterHost.isEmpty()
							&& !connectionHost.equals(meterHost)) {  // They have to be the same
						logger.logWithCode(9, 'E',
								"HTTP connection was redirected. Verifiy connection sign in");
						return;
					}

					// Accept-Charset carries the default charset's display name in the default
					// locale, the same charset readResponse uses to decode the body.
					this.connection.setRequestProperty(HttpConnection.HEADER_ACCEPT_CHARSET, this.charsetName);
					// Timeouts are in milliseconds, and 0 means no timeout for URLConnection.
					this.connection.setConnectTimeout(connectTimeout);
					this.connection.setReadTimeout(readTimeout);
				}
			} catch (MalformedURLException ex1) {
				// Every failure is logged and swallowed, leaving connection null when the URL
				// could not be parsed or opened.
				logger.logExceptionWithCode(ex1, 9, "HTTP client creation failed. Malformated URL(%s)", url);
			} catch (IOException ex2) {
				logger.logExceptionWithCode(ex2, 9, "HTTP client creation failed");
			} catch (Exception ex) {
				logger.logExceptionWithCode(ex, 9, "HTTP client creation failed");
			}
		}

		/**
		 * meter is true only for KIND_CONFIG requests: the system agent then goes into
		 * X-Device-User-Agent and the tagged agent into User-Agent. Otherwise User-Agent is the
		 * system agent, or the application agent when http.agent was unset; for example with
		 * http.agent unset and agent "App/1", a non-config request sends "App/1". A header whose
		 * value is null or empty is not set.
		 */
		private void applyUserAgent(boolean meter) {
			if (this.connection != null) {
				if (meter) {
					if ((RequestDispatcher.this.systemUserAgent != null) && (RequestDispatcher.this.systemUserAgent.isEmpty() == false)) {
						this.connection.setRequestProperty(HttpConnection.HEADER_DEVICE_USER_AGENT, RequestDispatcher.this.systemUserAgent);
					}

					if ((RequestDispatcher.this.taggedUserAgent != null) && (RequestDispatcher.this.taggedUserAgent.isEmpty() == false)) {
						// use the tagged user agent
						this.connection.setRequestProperty(HttpConnection.HEADER_USER_AGENT, RequestDispatcher.this.taggedUserAgent);
					}
				} else {
					// standard device user agent
					if ((RequestDispatcher.this.systemUserAgent != null) && (RequestDispatcher.this.systemUserAgent.isEmpty() == false)) {
						this.connection.setRequestProperty(HttpConnection.HEADER_USER_AGENT, RequestDispatcher.this.systemUserAgent);
					} else if ((RequestDispatcher.this.agent != null) && (RequestDispatcher.this.agent.isEmpty() == false)) {
						// application user agent
						this.connection.setRequestProperty(HttpConnection.HEADER_USER_AGENT, RequestDispatcher.this.agent);
					}
				}
			} else {
				throw new IllegalStateException("No connection object to set User-Agent");
			}
		}

		/**
		 * The parameter is the request kind passed from run.
		 */
		final HttpResponse2 executeGet(int priority) throws IOException {
			// The cast to HttpURLConnection fails with ClassCastException for a URL whose
			// connection is not HTTP; run reports that as MSG_ERROR.
			if (this.connection != null) {
				try {
					((HttpURLConnection) this.connection).setRequestMethod("GET");

					if (priority == RequestDispatcher.KIND_CONFIG) {
						this.applyUserAgent(true);
					} else {
						this.applyUserAgent(false);
					}

					this.connection.setRequestProperty(HttpConnection.HEADER_CONTENT_TYPE, HttpConnection.TEXT_PLAIN);
					this.connection.setDoInput(true);
					// All headers must be set before connect, since setRequestProperty throws
					// IllegalStateException once connected.
					this.connection.connect();
					// Marks the connection as connected so readResponse accepts it.
					this.responseState = RequestDispatcher.STATE_ACTIVE;

					// readResponse reads the whole body before the finally block disconnects, so
					// the returned response no longer depends on the connection.
					return this.readResponse();
				} finally {
					((HttpURLConnection) this.connection).disconnect();
				}
			} else {
				throw new IllegalStateException("No connection object to execute HTTP GET");
			}
		}

		private HttpResponse2 readResponse() throws IOException {			
			InputStream is = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			String responseBody = null;
			Map<String, List<String>> relocationHeaders = null;

			// Both guards make readResponse valid only right after executeGet connected; the
			// finally block below resets responseState, so a second call throws.
			if (this.connection == null) {
				throw new IllegalStateException("There is no HTTP connection object");
			}
			else if (this.responseState == RequestDispatcher.STATE_IDLE) {
				throw new IllegalStateException("HTTP operation was not set yet");
			}
			else {
				// Response is active only
				int responseCode = ((HttpURLConnection) this.connection).getResponseCode();
				// getResponseCode returns -1 when the reply is not valid HTTP.
				if (responseCode < 0) {
					throw new IOException("Could not retrieve response code from HttpUrlConnection");
				}

				// Example: code 404 with message Not Found gives "HTTP/1.1:404-Not Found"; the
				// prefix is fixed whatever protocol version the server used.
				String statusLine = "HTTP/1.1:" + responseCode + "-" + ((HttpURLConnection) this.connection).getResponseMessage();

				// The status ranges only choose the log message; apart from the redirect headers
				// they do not change what is returned.
				if (responseCode < 200) {
					logger.log('D', "Request information - %s", statusLine);
				} else if (responseCode < 300) {
					logger.log('D', "Request succeeded - %s", statusLine);
				} else if (responseCode < 400) {
					logger.logWithCode(9, 'E', "Request failed due to relocation/redirect error - %s", statusLine);

					// Only 301, 302 and 303 keep the reply's header fields, which include
					// Location; other 3xx codes return null headers.
					if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
							|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
							|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
						// Keep the headers of the new location
						relocationHeaders = new HashMap<String, List<String>>();
						relocationHeaders = ((HttpURLConnection) this.connection).getHeaderFields();
					}
				} else if (responseCode < 500) {
					logger.logWithCode(9, 'E', "Request failed due to client error - %s", statusLine);
				} else if (responseCode < 600) {
					logger.logWithCode(9, 'E', "Request failed due to server error - %s", statusLine);
				} else {
					logger.logWithCode(9, 'E', "Request failed due to unknown error - %s", statusLine);
				}

				try {
					// The body is read only for codes below 300; for any other code body stays
					// null and the caller sees the status code and, for those redirects, the
					// headers.
					if (responseCode < 300) {
						is = this.connection.getInputStream();
						if (is == null) {
							logger.logWithCode(9, 'E', "Client received invalid response. Check if it has permition for connection. Input stream invalid");
						}
						else {
							isr = new InputStreamReader(is, Charset.defaultCharset());
							br = new BufferedReader(isr);

							StringBuilder sb = new StringBuilder();

							String line;
							String lineSeparator = System.getProperty("line.separator");

							// The system may not have line.separator initialized, so, set it to a standard one
							if(lineSeparator == null) {
					    			lineSeparator = "\n";
					        }

							// readLine drops each line ending, and a separator is appended after
							// every line, the last one included.
							while ((line = br.readLine()) != null) {
								sb.append(line).append(lineSeparator);
							}

							// Example with separator "\n": the line "a<br>b" first becomes
							// "a<br>b\n" and then "a\nb\n". The search resumes right after the
							// inserted separator, so inserted text is not rescanned.
							String breakTag = "<br>";
							int idx = sb.indexOf(breakTag);
							while (idx != -1) {
							    sb.replace(idx, idx + breakTag.length(), lineSeparator);
							    idx = sb.indexOf(breakTag, idx + lineSeparator.length());
							}

							responseBody = sb.toString();
						}
					}
				} catch (Exception ex) {
					// A read failure is only logged; the response is still returned with its
					// status code and a null body.
					logger.logExceptionWithCode(ex, 9, "Failed to access request response");
				} finally {
					try {
						// Each close is null-checked because the stream or readers may never have
						// been created.
						if (is != null) {
							is.close();
						}
						if (isr != null) {
							isr.close();
						}
						if (br != null) {
							br.close();
						}
					} catch (Exception e) {
						logger.logExceptionWithCode(e, 9, "Failed closing resources");
					}

					// Reset in finally so the state is idle after every read, successful or not.
					this.responseState = RequestDispatcher.STATE_IDLE;
				}

				return new HttpResponse2(responseCode, responseBody, relocationHeaders);
			}
		}
	}

	/**
	 * Receives the events of a request on its own thread
	 */
	public abstract class ResponseWorker extends Thread implements Runnable {
		/**
		 * Becomes true after the first MSG_ERROR or MSG_SUCCESS, ending the loop after the first
		 * terminal event.
		 */
		private boolean stopped = false;
		private String name = "";
		private BlockingQueue<RequestEvent> queue = null;

		/**
		 * Consumes request events until a response or an error arrives
		 */
		@Override
		public void run() {
			try {
				while (!this.stopped) {
					try {
						// take blocks until an event arrives, so the loop ends only on a terminal
						// event, an interrupt or an exception.
						RequestEvent req = queue.take();

						if (req != null) {
							switch (req.type) {
							case RequestDispatcher.MSG_START:
							case RequestDispatcher.MSG_RUNNING:
								break;
							case RequestDispatcher.MSG_ERROR:
								this.onError(req.error);
								this.stopped = true;
								break;
							case RequestDispatcher.MSG_RETRY:
								break;
							case RequestDispatcher.MSG_SUCCESS:
								this.onResponse(req.response);
								this.stopped = true;
								break;
							default:
								break;
							}
						}
					} catch (InterruptedException ex) {
						// An interrupt ends the worker through onError with the
						// InterruptedException.
						this.onError(ex);
						break;
					} catch(Exception ex) {
						// An exception thrown by onResponse or onError itself is caught here and
						// reported once more through onError before the loop ends.
						this.onError(ex);
						break;
					}
				}
			} finally {
				// erase now
				try {
					// The worker unregisters itself from the dispatcher's map when its loop ends,
					// whatever the reason.
					if ((RequestDispatcher.this.workersByName != null) && (this.name != null)) {
						RequestDispatcher.this.workersByName.remove(this.name);
					}
				} catch(UnsupportedOperationException ex) {
					this.onError(ex);
				} catch(Exception ex) {
					this.onError(ex);
				}
			}
		}

		/**
		 * Example: prefix "cfg" with next id 7 gives the name and thread name "cfg_7". The queue
		 * is created here, before the thread starts, so events posted before run land in the same
		 * queue; a name already in the map has its entry replaced.
		 */
		public ResponseWorker(String prefix) {
			this.name += prefix + "_" + NetUtils.nextId();
			
			this.setName(this.name);

			this.getQueue();
			RequestDispatcher.this.workersByName.put(this.name, this);
		}

		/**
		 * Creates the queue on first call; since the constructor calls it, the queue exists before
		 * other threads use it and is kept for the worker's lifetime.
		 */
		public final BlockingQueue<RequestEvent> getQueue() {
			if (this.queue == null) {
				this.queue = new LinkedBlockingQueue<RequestEvent>();
			}

			return this.queue;
		}

		/**
		 * Both callbacks run on the worker thread, not on the request thread or the caller's
		 * thread.
		 */
		public abstract void onResponse(HttpResponse2 response);
		public abstract void onError(Exception ex);
	}

	/**
	 * statusCode is any code received; body is set only for codes below 300 that read without
	 * error; headers are set only for 301, 302 and 303.
	 */
	static final class HttpResponse2 {
		int statusCode = 0;
		String body = null;
		Map<String, List<String>> headers = null;

		HttpResponse2(int statusCode, String body, Map<String, List<String>> headers) {
			this.statusCode = statusCode;
			this.body = body;
			this.headers = headers;
		}
	}

	/**
	 * An event carries a response only for MSG_SUCCESS and an exception only for MSG_ERROR; every
	 * construction in this class passes 0 for both byte counts.
	 */
	static final class RequestEvent {
		int type = MSG_START;
		int state = RequestDispatcher.STATE_ACTIVE;
		String requestName = null;
		long timestamp = 0;
		long bytesSent = 0;
		long bytesReceived = 0;
		String payload = null;
		HttpResponse2 response = null;
		Exception error = null;

		/**
		 * body is stored as payload; dispatch passes an empty string there and the other calls in
		 * this class pass null.
		 */
		RequestEvent(int type, int state, String name, long timestamp, long bytesSent, long bytesRcvd, HttpResponse2 response, String body, Exception ex) {
			this.type = type;
			this.state = state;
			this.requestName = name;
			this.payload = body;
			this.timestamp = timestamp;
			this.bytesReceived = bytesRcvd;
			this.bytesSent = bytesSent;
			this.response = response;
			this.error = ex;
		}
	}
}
