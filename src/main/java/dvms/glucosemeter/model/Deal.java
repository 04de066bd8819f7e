/*
 * Holds one deal as plain fields with getters and setters and no logic. Being Serializable lets it
 * travel in a Bundle. PlaceProvider copies each field into its own cursor column in the same
 * order, with id going into "iddeal".
 */
package dvms.glucosemeter.model;

import java.io.Serializable;

/**
 * A deal of a health-related place, as the server's deal JSON describes it; it travels in a Bundle.
 */
public class Deal implements Serializable {
	/**
	 * A fixed version keeps already serialized deals readable after the class changes, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The server's deal id. It stays 0 until setId is called.
	 */
	private int id;
	private String title;
	private String hotDescription;
	private String description;
	private String hot;
	/**
	 * Latitude and longitude default to 0.0, not null, when unset, so a deal without a position
	 * reads as 0, 0.
	 */
	private double latitude;
	private double longitude;
	private String image;
	private String contact;
	private String address;
	private String phone;
	private String link;
	/**
	 * An image URL, like image, kept as a String. An unset value is null.
	 */
	private String avatar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHotDescription() {
		return hotDescription;
	}

	public void setHotDescription(String hotDescription) {
		this.hotDescription = hotDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
