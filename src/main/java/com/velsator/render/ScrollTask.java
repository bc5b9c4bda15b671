/*
 * Runs a scroll animation on its owner until animStarted is cleared. Each pass scrolls by
 * animSteps[animIndex], clamped to the last step, invalidates the page area, moves the index back,
 * snaps and sleeps animationSpeed milliseconds. finishAnimation is called once the index drops
 * below zero. Any exception ends the loop silently and skips onAnimationEnd.
 */
package com.velsator.render;

import com.velsator.library.SettingsHolder;

final class ScrollTask implements Runnable {
	private PageView owner;
	ScrollTask(PageView owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void run() {
		try {
			int delay = SettingsHolder.INSTANCE.getSettings().animationSpeed;
			for ( ; owner.animStarted; ) {
				if (owner.animIndex >= owner.animSteps.length)
					owner.animIndex = owner.animSteps.length - 1;
				owner.scrollBy(owner.animSteps[owner.animIndex]);
				owner.adapter.invalidateRect(owner.getMargin(), owner.getTopOffset(),
					owner.getWidth(), owner.getHeight());
				owner.animIndex--;
				owner.snapToNearest();
				if (owner.animIndex < 0)
					PageView.finishAnimation(owner);
				Thread.sleep(delay);
			}
			PageView.onAnimationEnd(owner);
		} catch (Exception e) {}
	}
}
