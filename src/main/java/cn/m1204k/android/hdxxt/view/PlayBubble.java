/*
 * Shows a tappable voice bubble that plays its audio URL or file path and stops on a second tap. A
 * single static MediaPlayer serves all bubbles, so starting one first stops whatever else plays.
 * The playing item is keyed by URL plus list position, because list rows recycle their views;
 * playingBubble points at whichever view currently shows that row, or is null. release() clears
 * the shared state and hands back that view, and callers then call the BubbleListener methods on
 * it so its icon and text reset.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;

import java.io.IOException;

/**
 * 声音泡泡：点一下播放它的声音（网络地址或本地文件），再点一下停止。
 * 所有泡泡共用一个播放器，同一时间只有一个在播放；列表里的泡泡会被复用，
 * 所以正在播放的是哪一条按 地址 + 行号 记，播放状态经 BubbleListener 通知显示那一条的泡泡。
 */
public class PlayBubble extends TextView implements BubbleListener, View.OnClickListener {

	/** 共用的播放器，没有播放时为 null */
	private static MediaPlayer player;
	/** 正在播放的声音地址与行号 */
	private static String playingUrl;
	/**
	 * Together with playingUrl set to null, -1 means nothing is playing; release() restores both.
	 */
	private static int playingPosition = -1;
	/** 正在显示播放中那一条的泡泡（该行不在屏幕上时为 null） */
	private static PlayBubble playingBubble;

	/**
	 * audioUrl and position identify the row this view currently shows; setAudioUrl changes them
	 * when the view is recycled.
	 */
	private String audioUrl;
	private int position;
	private boolean left = true;

	public PlayBubble(Context context) {
		this(context, null);
	}

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setCompoundDrawablePadding(8);
		setOnClickListener(this);
		// left starts as true, so a new bubble is a left-facing play bubble until setLeft is
		// called.
		show(false);
	}

	/**
	 * 设置要播放的声音
	 * 
	 * @param url
	 *            声音地址
	 * @param position
	 *            在列表中的行号
	 */
	public void setAudioUrl(String url, int position) {
		this.audioUrl = url;
		this.position = position;
		// Rebinding keeps playingBubble on the view that shows the playing row. For example, if
		// row 3 plays and this view moves to row 10, the reference is dropped so completion does
		// not redraw row 10; a view rebound to row 3 takes it over.
		if (isPlayingItem()) {
			playingBubble = this;
		} else if (playingBubble == this) {
			playingBubble = null;
		}
		show(isPlayingItem());
	}

	/**
	 * 泡泡朝左（别人发的）还是朝右（自己发的）
	 */
	public void setLeft(boolean left) {
		this.left = left;
		show(isPlayingItem());
	}

	private boolean isPlayingItem() {
		// The same URL at two positions counts as two items, and nothing counts as playing once
		// the player is released.
		return player != null && audioUrl != null && audioUrl.equals(playingUrl) && position == playingPosition;
	}

	/** 按方向与播放状态换背景、图标和文字 */
	private void show(boolean playing) {
		setBackgroundResource(left ? R.drawable.play_bubble_left : R.drawable.play_bubble_right);
		int ico = playing ? R.drawable.play_bubble_stop : R.drawable.play_bubble_play;
		// The icon goes on the side the bubble points to: left for left bubbles, right for right
		// ones.
		if (left) {
			setCompoundDrawablesWithIntrinsicBounds(ico, 0, 0, 0);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, ico, 0);
		}
		setText(playing ? R.string.play_bubble_stop : R.string.play_bubble_play);
	}

	@Override
	public void onClick(View v) {
		if (isPlayingItem()) {
			stopPlay();
		} else {
			startPlay();
		}
	}

	/** 停掉正在播放的声音，再播放这个泡泡的 */
	private void startPlay() {
		// This calls playStoped on the previous bubble first, so its stop icon reverts before this
		// one starts.
		stopPlay();
		if (audioUrl == null || audioUrl.length() == 0) {
			playFail(this);
			return;
		}
		// The state is set before the player exists so that isPlayingItem() is already true when
		// playStart redraws this view.
		playingUrl = audioUrl;
		playingPosition = position;
		playingBubble = this;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The callbacks act only if mp is still the shared player, so a player that has
				// since been released or replaced cannot start or reset anything.
				if (mp == player) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == player) {
					PlayBubble bubble = release();
					if (bubble != null) {
						bubble.playCompletion(bubble);
					}
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == player) {
					PlayBubble bubble = release();
					if (bubble != null) {
						bubble.playFail(bubble);
					}
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion for it.
				return true;
			}
		});
		try {
			player.setDataSource(audioUrl);
			player.prepareAsync();
			// The stop icon shows right away, while preparation is still running in the
			// background.
			playStart(this);
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			// The half-built player and the static state are cleared, so a failed start leaves
			// nothing marked as playing.
			release();
			playFail(this);
		}
	}

	/** 停止播放（没有在播放时什么也不做） */
	private static void stopPlay() {
		if (player != null) {
			PlayBubble bubble = release();
			if (bubble != null) {
				bubble.playStoped(bubble);
			}
		}
	}

	/** 释放播放器，返回显示播放中那一条的泡泡 */
	private static PlayBubble release() {
		// The view is captured before the fields are cleared, so the caller can still redraw it.
		PlayBubble bubble = playingBubble;
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// 还没准备好时不能 stop
			}
			player.release();
			player = null;
		}
		playingUrl = null;
		playingPosition = -1;
		playingBubble = null;
		return bubble;
	}

	@Override
	protected void onDetachedFromWindow() {
		// 界面关闭时停止播放
		if (playingBubble == this) {
			stopPlay();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * These callbacks redraw the bubble passed in, not this view. Callers pass the view returned
	 * by release() both as receiver and as argument.
	 */
	@Override
	public void playCompletion(PlayBubble bubble) {
		bubble.show(false);
	}

	@Override
	public void playFail(PlayBubble bubble) {
		bubble.show(false);
		Toast.makeText(bubble.getContext(), R.string.play_bubble_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void playStart(PlayBubble bubble) {
		bubble.show(true);
	}

	@Override
	public void playStoped(PlayBubble bubble) {
		bubble.show(false);
	}
}
