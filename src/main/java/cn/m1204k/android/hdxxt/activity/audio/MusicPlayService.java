/*
 * Bound service that plays audio items from a list with a single MediaPlayer and reports progress
 * by broadcast. Binding reads the starting index and list from the intent and starts a
 * single-thread executor that, every 100 ms while isBroadcasting is set, stores the current
 * position in progress and sends the "com.android.hdxxt.progress" broadcast; clients reach the
 * instance through Mybinder.getservice and read the public fields. play(int) wraps positions
 * around the list, and next and preMusic step by one from index. Audio focus is requested on
 * create, losing it pauses playback, and pause abandons it. onDestroy stops the broadcast loop and
 * releases the player.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayService extends Service implements  MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener{
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	/**
	 * Position in list of the loaded item, or -1 when none was passed.
	 */
	public int index;
	/**
	 * Milliseconds, read from getDuration right after a new item starts.
	 */
	public long duration;// 播放时长
	/**
	 * Milliseconds; it is 0 whenever nothing is playing.
	 */
	public long progress;//播放进度
	public boolean isBroadcasting = true;//是否广播播放进度
	private ExecutorService execute;
	private List<AudioListModel> list; //将传过来的集合保存下
	private AudioListModel audioMusic; //保存歌曲

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Defaults to -1 when no index is sent. Until an item is loaded, no play(pos) counts as the
		// current item.
		index=intent.getIntExtra("index", -1); //传过来的索引
		list= (List<AudioListModel>) intent.getSerializableExtra("list");

		// shutdown in onDestroy does not interrupt the task, so the loop ends at its next
		// isShutdown check, within about 100 ms.
		execute = Executors.newSingleThreadExecutor(); //起了一个单线程的线程池

		// 每100毫秒广播一次播放进度
		execute.execute(new Runnable() {
			@Override
			public void run() {
				while (!execute.isShutdown()) {
					if (isBroadcasting) {
						// 发广播
						progress = getCurrentProgress();
						Intent intent = new Intent();
						intent.setAction("com.android.hdxxt.progress");
						sendBroadcast(intent);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return new Mybinder();
	}
	/**
	 * Gives a bound client a direct reference to this service, so it can call its public methods
	 * and read index, duration and progress.
	 */
	public class Mybinder extends Binder{
		public MusicPlayService getservice(){
			return MusicPlayService.this;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer(); //获得mediaPlayer 获得实例
		if(mediaPlayer.isPlaying()) {
			stopPlayer();
		}
		audioMusic = new AudioListModel(); //创建出来
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested only here, once per service creation.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		//准备完成后开始播放
		mediaPlayer.start();
	}


	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isBroadcasting = false;
		if (execute != null && !execute.isShutdown()) {
			execute.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("iii", "onAudioFocusChange");
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				this.pause();
			}
			break;
		}
	}

	/**
	 * Toggles: pause when playing, resume otherwise; does nothing after onDestroy has nulled the
	 * player.
	 */
	public void playPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			this.pause();
		} else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			this.resume();
		}
	}

	/**********
	 * 播放工具方法*********
	 */
	// 如果没有播放，就pause 失败，如果播放着，就pasue 成功
	public int pause() {
		// Returns -1 when nothing is playing; otherwise it pauses, gives up audio focus and
		// returns 0.
		if (!mediaPlayer.isPlaying()) { //如果没有播放
			return -1; //失败 -1
		}
		mediaPlayer.pause(); //调用暂停方法
		audioManager.abandonAudioFocus(this);
		Log.i("iii", "mediaPlayer.pause();");
		return 0;
	}

	// 继续播放
	public int resume() {
		if (mediaPlayer.isPlaying()) {
			return -1;
		}
		mediaPlayer.start();
		return 0;
	}

	// 播放
	public void play(AudioListModel music) {
		// Same file path as the loaded item means resume, not restart; otherwise the player is
		// reset, given the new source, prepared synchronously on the calling thread and started.
		if (audioMusic != null && audioMusic.getAudiofile() != null && audioMusic.getAudiofile().equals(music.getAudiofile())) {
			if (!mediaPlayer.isPlaying()) {
				this.resume();
			}
		} else {
			audioMusic = music;
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(audioMusic.getAudiofile());// 歌曲路径 网络地址
				mediaPlayer.prepare();// 同步
				mediaPlayer.start();
				duration = mediaPlayer.getDuration();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 播放
	public void play(int pos) {
		if (list != null) {
			if (pos < 0) {
				// Wraps around the list; with 5 items, pos -1 becomes 4, pos 5 becomes 0 and pos
				// 12 becomes 2.
				pos = pos + list.size();
			}
			if (pos >= list.size()) {
				pos = pos % list.size();
			}
			// 如果当前歌曲与将要播放的歌曲是同一首歌
			if (index == pos && audioMusic.getAudiofile() != null) {
				if (!mediaPlayer.isPlaying()) {
					this.resume();
				}
			} else {
				// index moves before loading, so next and preMusic step from the new position even
				// when the load throws.
				index = pos;
				audioMusic = list.get(pos);
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(list.get(pos).getAudiofile());// 歌曲路径 网络地址
					mediaPlayer.prepare();// 同步
					mediaPlayer.start();
					duration = mediaPlayer.getDuration();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 初始化
	public void initPlayer() {
		if (mediaPlayer.isPlaying()) {
			stopPlayer();
		}
		// Stream type and listeners take effect for the next prepare; onPrepared then starts
		// playback.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);

		Log.i("iii", "service initPlayer");
	}
	// 播放Url(网络歌曲)
	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);// 歌曲路径 网络地址
			mediaPlayer.prepare();// 同步
			mediaPlayer.setOnPreparedListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 下一首
	public int next() {
		// Returns the index after the move; with no list, play does nothing and the old index
		// comes back.
		this.play(index + 1);
		return index;
	}

	// 上一首
	public int preMusic() {
		this.play(index - 1);
		return index; //当前的位置
	}

	// 停止播放
	public void stopPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			try {
				// A stopped MediaPlayer must be prepared again before start, so resume can restart
				// this source.
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// seekBar 跳转
	public void seekToProgress(int Progress) {
		// Position in milliseconds, as used by MediaPlayer.
		mediaPlayer.seekTo(Progress);

	}

	// 得到当前位置
	private int getCurrentProgress() {
		int n = 0;
		// Reports 0 while paused or stopped, so broadcasts then carry progress 0.
		if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
			n = mediaPlayer.getCurrentPosition();
		}
		return n;
	}
	boolean getPlayingState() {
		return mediaPlayer.isPlaying();
	}
}
