/*
 * A single diary entry with its time in epoch milliseconds, the value in mmol/l and a text notice.
 * The rank field tells DiaryAdapter whether the row is a header or a reading.
 */
package dvms.glucosemeter.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One diary reading; rank is the DiaryAdapter row type (0 header, 1 reading). The glycemic index
 * holds the reading in mmol/l.
 */
public class GlycemicEntry {
	private int id;
	private String notice;
	private long time;
	private double glycemicIndex;
	/**
	 * Has no setter, so the row type is fixed when the object is constructed.
	 */
	private int rank;

	/**
	 * The no-argument constructor makes a reading row (rank 1). Header rows need GlycemicEntry(0).
	 */
	public GlycemicEntry() {
		this(1);
	}

	public GlycemicEntry(int rank) {
		this.rank = rank;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getGlycemicIndex() {
		return glycemicIndex;
	}

	public void setGlycemicIndex(double glycemicIndex) {
		this.glycemicIndex = glycemicIndex;
	}

	public int getRank() {
		return rank;
	}

	public String getFormattedTime() {
		// Uses the default locale and time zone, with the day first and a 24-hour clock. A new
		// formatter is made on each call.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(time));
	}

	@Override
	public String toString() {
		return "GlycemicEntry[id=" + id + ", notice=" + notice + ", time=" + getFormattedTime()
				+ ", glycemicIndex=" + glycemicIndex + "]";
	}
}
