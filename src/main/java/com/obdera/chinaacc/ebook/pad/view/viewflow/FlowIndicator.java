/*
 * Contract for an indicator bound to a ViewFlow that hears its view switches and scroll offsets.
 */
package com.obdera.chinaacc.ebook.pad.view.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int x, int y, int oldl, int oldt);
}
