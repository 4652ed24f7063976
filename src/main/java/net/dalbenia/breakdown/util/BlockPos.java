package net.dalbenia.breakdown.util;

/**
 * A pair of block or zone coordinates: x, and y for the world's z axis. Equal by value, so lists
 * of positions can be searched with contains.
 */
public class BlockPos {
	public final int x;
	public final int y;

	public BlockPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BlockPos && ((BlockPos) o).x == x && ((BlockPos) o).y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
