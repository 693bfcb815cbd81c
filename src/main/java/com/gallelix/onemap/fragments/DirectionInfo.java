/*
 * Shows one step of a directions list at a time: a "Step i of n" title, the direction text, extra
 * info for middle steps, and back and next buttons. It works on a ListView given by
 * setDirectionList, whose DirectionsAdapter supplies the steps and whose tag holds a
 * DirectionResult.ViewHolder. Back and next never change the selected id themselves; they call
 * performItemClick for the neighbouring row. The step is redrawn only through
 * setSelectedSegmentId. Opening hides the result menu, and the close button shows it again.
 */
package com.gallelix.onemap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.widgets.adapters.DirectionsAdapter;

public class DirectionInfo extends Fragment implements
		View.OnClickListener {

	/**
	 * -1 means no step has been chosen; setStep then clicks the first list row instead of drawing
	 * a step.
	 */
	private int selectedSegmentID = -1;

	private ListView directionList;

	protected void setDirectionList(ListView directionList) {
		this.directionList = directionList;
	}

	/**
	 * Redraws only once the view exists; before that, onViewCreated draws the stored id.
	 */
	protected void setSelectedSegmentId(int id) {
		selectedSegmentID = id;

		if (getView() != null)
			setStep();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (directionList != null) {
			// hide menu
			DirectionResult.ViewHolder viewHolder = (DirectionResult.ViewHolder) directionList
					.getTag();
			viewHolder.scrollView.toggleMenu(false);
		}

		return inflater.inflate(R.layout.directions_info, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.btn_close).setOnClickListener(this);

		setStep();
	}

	private void setStep() {
		if (directionList != null) {
			DirectionsAdapter adapter = (DirectionsAdapter) directionList
					.getAdapter();
			// Steps are matched by adapter item id, not by position; if no row has the id, nothing
			// is drawn.
			if (selectedSegmentID >= 0) {
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					if (selectedSegmentID == adapter.getItemId(i)) {
						// Title
						TextView title = (TextView) getView().findViewById(
								android.R.id.title);
						title.setText("Step " + (i + 1) + " of " + count);

						// Direction
						TextView text1 = (TextView) getView().findViewById(
								android.R.id.text1);
						text1.setText(adapter.getItem(i));

						// Extra info
						TextView text2 = (TextView) getView().findViewById(
								android.R.id.text2);
						// The first and last steps show no extra info, so with 5 steps rows 0 and
						// 4 get an empty text2, and rows 1 to 3 show getSubInfo.
						if (i == 0 || i == (count - 1))
							text2.setText("");
						else
							text2.setText(adapter.getSubInfo(i));

						// Buttons enable and disable
						ImageButton btnBack = (ImageButton) getView()
								.findViewById(R.id.btn_back);
						ImageButton btnNext = (ImageButton) getView()
								.findViewById(R.id.btn_next);
						// A disabled end button gets a null listener, so clicks on it are ignored
						// rather than just drawn grey. With one step, i is both 0 and count-1, so
						// this first branch applies.
						if (i == 0) {
							btnBack.setImageDrawable(getResources()
									.getDrawable(R.drawable.btn_back_disabled));
							btnBack.setOnClickListener(null);

							btnNext.setImageDrawable(getResources()
									.getDrawable(R.drawable.selector_btn_next));
							btnNext.setOnClickListener(this);
						} else if (i == (count - 1)) {
							btnBack.setImageDrawable(getResources()
									.getDrawable(R.drawable.selector_btn_back));
							btnBack.setOnClickListener(this);

							btnNext.setImageDrawable(getResources()
									.getDrawable(R.drawable.btn_next_disabled));
							btnNext.setOnClickListener(null);
						} else {
							btnBack.setImageDrawable(getResources()
									.getDrawable(R.drawable.selector_btn_back));
							btnBack.setOnClickListener(this);

							btnNext.setImageDrawable(getResources()
									.getDrawable(R.drawable.selector_btn_next));
							btnNext.setOnClickListener(this);
						}
					}
				}
			} else {
				directionList.performItemClick(null, 0, adapter.getItemId(0));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (directionList != null) {
			DirectionsAdapter adapter = (DirectionsAdapter) directionList
					.getAdapter();
			int count = adapter.getCount();

			switch (v.getId()) {
			case R.id.btn_next:
				// Finds the current row by id, then clicks the following row; on the last row
				// nothing happens.
				for (int i = 0; i < count; i++) {
					if (selectedSegmentID == adapter.getItemId(i)) {
						int next = i + 1;
						if (next < adapter.getCount()) {
							long nxtId = (int) adapter.getItemId(next);
							directionList.performItemClick(null, next, nxtId);
						}
						break;
					}
				}
				break;
			case R.id.btn_close:
				// Leave step view and show the menu again
				getActivity().findViewById(R.id.btn_step_view).performClick();
				DirectionResult.ViewHolder viewHolder = (DirectionResult.ViewHolder) directionList
						.getTag();
				viewHolder.scrollView.toggleMenu(true);
				break;
			case R.id.btn_back:
				for (int i = 0; i < count; i++) {
					if (selectedSegmentID == adapter.getItemId(i)) {
						int prev = i - 1;
						if (prev >= 0) {
							long prevId = (int) adapter.getItemId(prev);
							directionList.performItemClick(null, prev, prevId);
						}
						break;
					}
				}
				break;
			}
		}

	}
}
