/*
 * Action that redraws the owner's page bitmap and then has its adapter redraw the view.
 */
package com.velsator.render;

import com.velsator.events.Action;

final class UpdateCallback implements Action {
	private PageView owner;
	UpdateCallback(PageView owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.drawPageBitmap();
		owner.adapter.redraw();
	}
}
