package model;

/**
 * One position of a device, as the tracking, monitoring and history replies give it.
 */
public class TrackPoint {
	/**
	 * Public fields filled from each reply; one a reply lacks keeps Java's default of 0, false or
	 * null, except battery.
	 */
	public int deviceId;
	public String deviceName;
	/** The time of a history point, "yyyy-MM-dd HH:mm:ss". */
	public String time;
	/** The time of a live position. */
	public String positionTime;
	/**
	 * Used as the reply gives them; no range check is made here.
	 */
	public double lat;
	public double lng;
	/** The heading in degrees, as the reply gives it. */
	public String course;
	/** The heading the marker is turned to. */
	public float direction;
	public double speed;
	public boolean stopped;
	/** How long the device has stood, in minutes. */
	public String stopMinutes;
	/** 0 LBS, 1 GPS, 2 WIFI. */
	public int locationType;
	/** 1 moving, 2 stopped: the third argument of the direction icons. */
	public int iconState;
	/** 0 normal, 1 start, 2 end, 3 long stop. */
	public int pointType;
	public int status;
	public String statusDetail;
	public int offMinutes;
	/** The battery level; -1 when the device reports none. */
	public int battery = -1;
	public String popup;
	public String workText;
	public String geocodedAddress;
	public int model;
	public int icon;
	public String modelName;
	public int priority;
}
