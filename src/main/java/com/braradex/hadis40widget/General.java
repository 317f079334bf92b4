package com.braradex.hadis40widget;

/**
 * One row of the sooreha table: an entry (aye) with its Persian rendering (mani), grouped by name.
 */
public class General {
	private int id;
	private String name;
	private int number;
	private String aye;
	private String mani;
	private int fav;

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

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getAye() {
		return aye;
	}

	public void setAye(String aye) {
		this.aye = aye;
	}

	public String getMani() {
		return mani;
	}

	public void setMani(String mani) {
		this.mani = mani;
	}

	public int getFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}
}
