package cn.m1204k.android.hdxxt.view;

/**
 * 泡泡播放状态
 * 
 */
public interface BubbleListener {

	/** 播放完成 */
	public abstract void playCompletion(PlayBubble potBubble);
	
	/** 播放失败 */
	public abstract void playFail(PlayBubble potBubble);

	/** 播放中 */
	public abstract void playStart(PlayBubble potBubble);

	/** 停止播放 */
	public abstract void playStoped(PlayBubble potBubble);

}
