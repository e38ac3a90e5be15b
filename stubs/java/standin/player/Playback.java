/*
 * Stand-in support shared by the video player stand-ins (com.baidu.cyberplayer.core.BVideoView,
 * com.tt.yzvideo.yzvideoview.YzVideoView, com.yzvideo.hls_mp4.HLS_MP4VideoView), whose vendors'
 * native players cannot be had here. It decodes nothing and never opens a connection: it keeps the
 * path and the player state, decides from the path alone whether the source can be opened, and
 * keeps a play clock that advances while playing and stops while paused. Callbacks arrive on the
 * main thread.
 */
package standin.player;

import java.io.File;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Playback {

	/** What the player tells its view. */
	public interface Events {
		/** The source is open; playing starts. */
		void onOpened();

		/** The path cannot be opened. Returns true when handled, else completion follows. */
		boolean onOpenFailed();

		/** Playing reached the end of the source. */
		void onEnd();
	}

	private static final int IDLE = 0, OPENING = 1, PLAYING = 2, PAUSED = 3, ENDED = 4;

	/** Nominal rate at which a local file whose length the platform cannot tell is played, in bits per second. */
	private static final long NOMINAL_BITRATE = 1000000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Events events;
	private String path;
	private int state = IDLE;
	private long duration;
	private long position;
	private long playingSince;
	/** Changes whenever the player is stopped or opened again. */
	private int session;
	/** Set by a pause while opening: the source opens paused. */
	private boolean pauseWhenOpened;

	private final Runnable opened = new Runnable() {
		@Override
		public void run() {
			if (state != OPENING) {
				return;
			}
			if (pauseWhenOpened) {
				state = PAUSED;
			} else {
				state = PLAYING;
				playingSince = SystemClock.uptimeMillis();
				scheduleEnd();
			}
			events.onOpened();
		}
	};

	private final Runnable failed = new Runnable() {
		@Override
		public void run() {
			if (state != OPENING) {
				return;
			}
			state = IDLE;
			int s = session;
			if (!events.onOpenFailed() && s == session) {
				events.onEnd();
			}
		}
	};

	private final Runnable ended = new Runnable() {
		@Override
		public void run() {
			if (state != PLAYING) {
				return;
			}
			position = duration;
			state = ENDED;
			events.onEnd();
		}
	};

	public Playback(Events events) {
		this.events = events;
	}

	public void setPath(String path) {
		stop();
		this.path = path;
		position = 0;
	}

	/** Opens the path and plays from the start position once delayMs have passed. */
	public void open(long startPosition, long delayMs) {
		handler.removeCallbacksAndMessages(null);
		session++;
		state = OPENING;
		pauseWhenOpened = false;
		position = Math.max(0, startPosition);
		duration = 0;
		if (!canOpen(path)) {
			handler.post(failed);
			return;
		}
		duration = durationOf(path);
		if (duration > 0 && position > duration) {
			position = duration;
		}
		handler.postDelayed(opened, Math.max(0, delayMs));
	}

	/**
	 * Resumes a paused player; when nothing plays, opens the path again, at the position of a seek
	 * made before, or from the start after the end.
	 */
	public void start() {
		if (state == PAUSED || state == OPENING) {
			resume();
		} else if (state == IDLE) {
			open(position, 0);
		} else if (state == ENDED) {
			open(0, 0);
		}
	}

	public void pause() {
		if (state == OPENING) {
			pauseWhenOpened = true;
		} else if (state == PLAYING) {
			position = getPosition();
			state = PAUSED;
			handler.removeCallbacks(ended);
		}
	}

	public void resume() {
		if (state == OPENING) {
			pauseWhenOpened = false;
		} else if (state == PAUSED) {
			state = PLAYING;
			playingSince = SystemClock.uptimeMillis();
			scheduleEnd();
		}
	}

	public void seekTo(long ms) {
		long to = Math.max(0, ms);
		if (duration > 0 && to > duration) {
			to = duration;
		}
		if (state == PLAYING) {
			position = to;
			playingSince = SystemClock.uptimeMillis();
			scheduleEnd();
		} else if (state == ENDED) {
			position = to;
			state = PAUSED;
		} else {
			position = to;
		}
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		session++;
		state = IDLE;
		position = 0;
		duration = 0;
	}

	/** Position in milliseconds. */
	public long getPosition() {
		if (state != PLAYING) {
			return position;
		}
		long p = position + SystemClock.uptimeMillis() - playingSince;
		return duration > 0 ? Math.min(p, duration) : p;
	}

	/** Duration in milliseconds; 0 for a stream, whose length is not known without fetching it. */
	public long getDuration() {
		return duration;
	}

	private void scheduleEnd() {
		handler.removeCallbacks(ended);
		if (duration > 0) {
			handler.postDelayed(ended, Math.max(0, duration - getPosition()));
		}
	}

	/**
	 * A local file (absolute path or file: uri) opens when it exists; an http, https, rtmp or rtsp
	 * address is taken as a stream without being fetched; anything else cannot be opened.
	 */
	static boolean canOpen(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = localFile(path);
		if (file != null) {
			return file.isFile() && file.canRead();
		}
		String scheme = Uri.parse(path).getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		return scheme.equals("http") || scheme.equals("https") || scheme.equals("rtmp") || scheme.equals("rtsp");
	}

	private static File localFile(String path) {
		if (path.startsWith("/")) {
			return new File(path);
		}
		if (path.startsWith("file:")) {
			String p = Uri.parse(path).getPath();
			return new File(p == null ? "" : p);
		}
		return null;
	}

	private static long durationOf(String path) {
		File file = localFile(path);
		if (file == null) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d != null) {
				return Long.parseLong(d);
			}
		} catch (RuntimeException e) {
			// not a media file the platform reads: fall back to the nominal rate
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to free
			}
		}
		return Math.max(1, file.length() * 8 * 1000 / NOMINAL_BITRATE);
	}
}
