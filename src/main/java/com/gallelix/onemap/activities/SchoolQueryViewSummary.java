package com.gallelix.onemap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.SchoolResult;
import com.gallelix.onemap.tasks.SchoolQueryTask;
import com.gallelix.onemap.utilities.AppUtilities;

import java.util.List;

/**
 * Summary of the last school search: the searched address, the time of the search and the schools
 * within 1 km and within 1-2 km, as SchoolQueryTask last listed them.
 */
public class SchoolQueryViewSummary extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_query_view_summary);

		// Any of the extras may be null.
		Intent i = getIntent();
		String address = "";
		for (String part : new String[] { i.getStringExtra("hbn"), i.getStringExtra("streetname") }) {
			if (part != null && !part.isEmpty()) {
				address += part + " ";
			}
		}
		String postalCode = i.getStringExtra("postalcode");
		if (postalCode != null && !postalCode.isEmpty()) {
			address += "S(" + postalCode + ")";
		}

		((TextView) findViewById(R.id.tv_summary_address)).setText(address.trim());
		((TextView) findViewById(R.id.tv_summary_date)).setText(SchoolResult.currentDate);
		((TextView) findViewById(R.id.tv_summary_within_one)).setText(toText(SchoolQueryTask.schlistOne));
		((TextView) findViewById(R.id.tv_summary_within_two)).setText(toText(SchoolQueryTask.schlistTwo));
	}

	/** One school name a line, or "None". */
	private static String toText(List<String> names) {
		String text = "";
		for (String name : names) {
			text += (text.isEmpty() ? "" : "\n") + AppUtilities.capitalizeFully(name);
		}
		return text.isEmpty() ? "None" : text;
	}
}
