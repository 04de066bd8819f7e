package dvms.glucosemeter.model;

/**
 * A food with its glycemic index; portion is the DietAdapter row type (1 header, 0 food).
 */
public class Food {
	private int id;
	private String name;
	/**
	 * The food's glycemic index, as a whole number.
	 */
	private int gi;
	/**
	 * 1 marks DietAdapter's header row, 0 a food.
	 */
	private int portion;
	private boolean favorite;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGi() {
		return gi;
	}

	public void setGi(int gi) {
		this.gi = gi;
	}

	public int getPortion() {
		return portion;
	}

	public void setPortion(int portion) {
		this.portion = portion;
	}

	public boolean isFavorite() {
		return favorite;
	}
}
