package cn.m1204k.android.hdxxt.view;

/**
 * 泡泡播放状态
 * 
 */
public interface BubbleListener {

	/** 播放完成 */
	public abstract void playCompletion(PlayBubble bubble);
	
	/** 播放失败 */
	public abstract void playFail(PlayBubble bubble);

	/** 播放中 */
	public abstract void playStart(PlayBubble bubble);

	/** 停止播放 */
	public abstract void playStoped(PlayBubble bubble);

}
