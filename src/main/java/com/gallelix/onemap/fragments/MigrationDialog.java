package com.gallelix.onemap.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.gallelix.onemap.R;

/**
 * Notice shown over the map when OneMap is created; OK closes it.
 */
public class MigrationDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.migration_title)
				.setMessage(R.string.migration_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
