package dvms.glucosemeter.model;

/**
 * An item with an id, a name and a description (for categories, the image URL).
 */
public class NamedItem {
	private int id;
	private String name;
	private String description;

	/**
	 * Fields are set only here; there are no setters.
	 */
	public NamedItem(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
