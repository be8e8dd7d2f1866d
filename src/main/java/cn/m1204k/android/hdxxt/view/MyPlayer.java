/*
 * Plays one audio source at a time through a MediaPlayer and reports to an optional Handler.
 * playUrl resumes a paused player for the same url; otherwise it releases the old player and
 * prepares a new one asynchronously. onPrepared starts playback and sends PLAY_START, while
 * completion, errors and setup failures send PLAY_STOP. Only pause sets paused, and every other
 * path clears it, so it decides whether playUrl resumes or starts over.
 */
package cn.m1204k.android.hdxxt.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * 播放一段声音（地址或本地文件路径）。
 * 开始播放时给 handler 发 what=100 的消息，播放结束（或出错）时发 what=200。
 */
public class MyPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	/** 开始播放 */
	public static final int PLAY_START = 100;
	/** 播放结束 */
	public static final int PLAY_STOP = 200;

	private final Handler handler;
	private MediaPlayer mediaPlayer;
	/** 当前的地址 */
	private String url;
	/** 是否暂停中（可继续播放） */
	private boolean paused;

	public MyPlayer(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 播放；是暂停中的同一个地址时从暂停处继续
	 */
	public void playUrl(String url) {
		// A null url never resumes; it goes through the new-player path.
		if (mediaPlayer != null && paused && url != null && url.equals(this.url)) {
			paused = false;
			mediaPlayer.start();
			send(PLAY_START);
			return;
		}
		// Frees any earlier player first, so there is never more than one.
		release();
		this.url = url;
		paused = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			e.printStackTrace();
			release();
			send(PLAY_STOP);
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	/**
	 * 是否正在播放
	 */
	public boolean isPlay() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		send(PLAY_START);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished player is kept but not paused, so the next playUrl builds a new one even
		// for the same url.
		paused = false;
		send(PLAY_STOP);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		send(PLAY_STOP);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion as well.
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		paused = false;
	}

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
