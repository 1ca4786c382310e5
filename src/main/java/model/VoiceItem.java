package model;

/**
 * One voice message of VoiceComm's list (GetVoiceList, GetVoiceNew, SendVoice), shown by
 * VoiceRecordAdapter.
 */
public class VoiceItem {
	/** The row holder VoiceRecordAdapter made for this item (its ViewHolder). */
	public Object viewHolder;
	/**
	 * Every field stays null or false until its setter runs, and no setter checks its value.
	 */
	private String id;
	private String path;
	private String createTime;
	private String length;
	/**
	 * Set from the reply's Source, apart from read; see isIncoming for which value clears it.
	 */
	private boolean incoming;
	private boolean read;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	/** The URL of the AMR file. */
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	/** The row's title. */
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	/** The duration text, e.g. 12". */
	public String getLength() { return length; }
	public void setLength(String length) { this.length = length; }
	/** Picks the row layout: false for a voice whose Source is "1". */
	public boolean isIncoming() { return incoming; }
	public void setIncoming(boolean incoming) { this.incoming = incoming; }
	public boolean isRead() { return read; }
	public void setRead(boolean read) { this.read = read; }
}
