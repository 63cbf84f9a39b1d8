/*
 * Plain data holder for a reward. The constructor stores label as name and points as count.
 */
package net.belmelix;

public final class Reward {
	public int id;
	public String name;
	public int count;
	public String description;
	
	public Reward(int id, String label, String description, int points) {
		this.id = id;
		this.name = label;
		this.count = points;
		this.description = description;
	}
}
