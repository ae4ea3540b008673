/*
 * Holds a pack's raw level strings and their ids, and links each pack to the one before it.
 * countCompleted recounts finished ids from MainActivity.completelvlsid. isUnlocked reads the
 * completedCount values, so they must be refreshed first.
 */
package org.talraria.gearslogicpuzzles;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PuzzlePack {

	public PuzzlePack(
		int number,
		String name,
		int unlockThreshold,
		String[] levels,
		PuzzlePack previous) {
		this.number = number;
		this.name = name;
		this.unlockThreshold = unlockThreshold;
		this.levels = levels;
		this.levelCount = levels.length;
		this.levelIds = new CopyOnWriteArrayList<>();
		int length = levels.length;

		for (int index = 0; index < length; ++index) {
			// the level id is the text before the first '@' and ','
			this.levelIds.add(levels[index].split("@")[0].split(",")[0]);
		}

		// Creating packs in order builds a doubly linked chain, because each new pack sets its
		// predecessor's next.
		if (previous != null) {
			this.previous = previous;
			previous.next = this;
		}
	}

	public final boolean isUnlocked() {
		PuzzlePack previous = this.previous;
		// A first pack is always open. A later pack opens once its predecessor reaches
		// unlockThreshold, or stays open once any of its own levels are done.
		return previous == null || this.unlockThreshold <= previous.completedCount || this.completedCount > 0;
	}

	public final void countCompleted() {
		this.completedCount = 0;

		for (String id : this.levelIds) {
			if (MainActivity.completelvlsid.contains(id)) {
				++this.completedCount;
			}
		}
	}

	public final int number;
	public final String name;
	public final int unlockThreshold;
	public final String[] levels;
	public final int levelCount;
	public final CopyOnWriteArrayList<String> levelIds;
	public PuzzlePack previous;
	public PuzzlePack next;
	public int completedCount;
}
