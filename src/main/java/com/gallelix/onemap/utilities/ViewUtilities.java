/*
 * Builds plain Android views in code (a bold grey section heading, a check box, a radio button and
 * a right-aligned info icon), each created from the context that AppUtilities.getContext returns,
 * with the caller supplying ids, text and listeners. The methods are static and independent, and
 * none of them attaches the view it returns, so the caller must add it to a layout.
 */
package com.gallelix.onemap.utilities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelix.onemap.R;

@SuppressLint("NewApi")
public final class ViewUtilities {

    public static final TextView getTitleSeperator(String text){
        // create customized text view for partition separations
        TextView tv = new TextView(AppUtilities.getContext());
        // The label fills the parent's width and wraps its height.
        tv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        tv.setBackgroundColor(Color.LTGRAY);
        // A minimum height of 0 lets the label shrink to its text plus the 5-pixel top and bottom
        // padding.
        tv.setMinHeight(0);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        tv.setTextIsSelectable(false);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(15, 5, 5, 5);

        return tv;
    }

    public static final CheckBox getCBox(int id, String text, CompoundButton.OnCheckedChangeListener listener,
                                         boolean isCheck){
        CheckBox cb = new CheckBox(AppUtilities.getContext());
        cb.setText(text);
        cb.setId(id);
        cb.setOnCheckedChangeListener(listener);

        // The listener is attached before setChecked, so passing isCheck as true fires it once
        // during creation. getRadioButton uses the opposite order, so its initial state is never
        // reported.
        cb.setChecked(isCheck);

        return cb;
    }

    public static final RadioButton getRadioButton(int id, String text, CompoundButton.OnCheckedChangeListener listener,
                                                   boolean isChecked){
        RadioButton rbtn = new RadioButton(AppUtilities.getContext());
        rbtn.setText(text);
        rbtn.setId(id);
        rbtn.setChecked(isChecked);
        rbtn.setOnCheckedChangeListener(listener);
        return rbtn;
    }

    public static final ImageView getImageView(int id, View.OnClickListener imgViewClick) {
        // create a clickable image view aligned to the right and centered vertically
        ImageView imgView = new ImageView(AppUtilities.getContext());
        imgView.setId(id);
        imgView.setImageResource(R.drawable.ic_about2);
        imgView.setOnClickListener(imgViewClick);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These rules only take effect when the parent is a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, 10, 0);
        imgView.setLayoutParams(params);

        return imgView;
    }

}
