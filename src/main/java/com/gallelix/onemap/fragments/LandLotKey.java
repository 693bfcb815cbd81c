/*
 * Shows a dialog with one spinner and three text fields, and when Go is pressed joins their values
 * into one key. The key goes back to the target fragment through its onActivityResult, with
 * RESULT_OK. Cancel has no listener, so it only closes the dialog.
 */
package com.gallelix.onemap.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.gallelix.onemap.R;

public class LandLotKey extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Name of the extra that holds the joined key in the result Intent.
	 */
	public static final String ATTR_KEY = "lotKey";

	private Spinner spinner;
	private EditText text1, text2, text3;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.land_lot_key, null);

		spinner = (Spinner) view.findViewById(R.id.lot_keycode_1);
		text1 = (EditText) view.findViewById(R.id.lot_keycode_2);
		text2 = (EditText) view.findViewById(R.id.lot_keycode_3);
		text3 = (EditText) view.findViewById(R.id.lot_keycode_4);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setPositiveButton("Go", this);
		builder.setNegativeButton("Cancel", null);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			String lotKey1 = (String) spinner.getSelectedItem();
			String lotKey2 = text1.getText().toString();
			String lotKey3 = text2.getText().toString();
			String lotKey4 = text3.getText().toString();

			// Only the second and third parts are split by a dash, so spinner "A" with fields
			// "12", "34" and "5" gives "A12-345"; empty fields add nothing.
			String lotKey = lotKey1 + lotKey2 + "-" + lotKey3 + lotKey4;

			Intent data = new Intent();
			data.putExtra(ATTR_KEY, lotKey);

			// A target must be set with setTargetFragment before the dialog is shown, or
			// getTargetFragment returns null.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

			break;
		}
	}
}
