package cn.m1204k.android.hdxxt.view;

/**
 * 泡泡播放状态
 * 
 */
public interface BubbleListener {

	/** 播放完成 */
	void playCompletion(PlayBubble bubble);
	
	/** 播放失败 */
	void playFail(PlayBubble bubble);

	/** 播放中 */
	void playStart(PlayBubble bubble);

	/** 停止播放 */
	void playStoped(PlayBubble bubble);

}
