package net.quatenex.taxiclient2.view;

/**
 * TTS引擎播放完毕后回调 
 * 
 */
public abstract class OnTtsCompletionListener {
	/**
	 * Carried alongside the callback. It is null until setSoundId is called.
	 */
	private String soundId;

	public abstract void onTtsComplete();

	/**
	 * @return the soundId
	 */
	public String getSoundId() {
		return soundId;
	}

	/**
	 * @param soundId
	 *            the soundId to set
	 */
	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

}
