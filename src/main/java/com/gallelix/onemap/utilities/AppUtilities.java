/*
 * Static helpers shared across the app: a context set once by init, one reusable toast and dialog,
 * keyboard control, fragment back-stack popping, distance and time formatting, name capitalization
 * and screen measurements. The toast, dialog, keyboard and screen helpers read the static
 * mContext, so init must run before them, and getDeviceWidth also needs that context to be an
 * Activity. Showing a toast or a dialog cancels the previous one, so at most one of each from here
 * is on screen.
 */
package com.gallelix.onemap.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Unit;

import java.text.DecimalFormat;

public final class AppUtilities {

   private static Context mContext;
   private static Toast mToast;
   private static AlertDialog mDialog;

   // pref
   public static final String PREF_NAME = "POM";
   public static final String PREF_ATTR_SCH_UPD = "schLastUpdate";

   public static final int REQ_ADDRESS_SEARCH = 1001;
   public static final int REQ_SCHOOL_SEARCH = 1002;
   public static final int REQ_BUS_SEARCH = 1003;
   public static final int REQ_DIRECTIONS_START = 2001;
   public static final int REQ_DIRECTIONS_END = 2002;
   public static final String REQ_CODE = "requestCode";

   // constants
   public static final String[] MATCH_WORD_LIST = {"Chij", "Amk", "(Amk)", "Ntuc", "Llp", "Ii"};

   /**
    * Throws, so the class cannot be created even through reflection.
    */
   private AppUtilities() {
      throw new UnsupportedOperationException();
   }

   @SuppressLint("ShowToast")
   public static final void init(Context ctx) {
      // The stored context is also what TrafficServices' constructor gets from getContext.
      mContext = ctx;
   }

   public static Context getContext() {
      return mContext;
   }

   public static final void showToast(String msg) {
      // Cancelling the old toast makes a new message replace it instead of queueing behind it.
      if (mToast != null)
         mToast.cancel();

      mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
      mToast.show();
   }

   /**
    * Both buttons share one listener, which tells them apart by its which argument,
    * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
    */
   public static final void showDialog(View v, String pos, String neg, DialogInterface.OnClickListener listener, boolean cancelable) {
      if (mDialog != null)
         mDialog.cancel();

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setView(v);
      builder.setCancelable(cancelable);
      builder.setPositiveButton(pos, listener);
      builder.setNegativeButton(neg, listener);

      mDialog = builder.show();
   }

   public static final void showDialog(String msg, String pos, String neg, DialogInterface.OnClickListener listener, boolean cancelable) {
      if (mDialog != null)
         mDialog.cancel();

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setMessage(msg);
      builder.setCancelable(cancelable);
      builder.setPositiveButton(pos, listener);
      builder.setNegativeButton(neg, listener);

      mDialog = builder.show();
   }

   /**
    * A tapped item reaches the listener with its index as which.
    */
   public static final void showDialog(String title, String[] items, DialogInterface.OnClickListener listener, boolean cancelable) {
      if (mDialog != null)
         mDialog.cancel();

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle(title);
      builder.setCancelable(cancelable);
      builder.setItems(items, listener);

      mDialog = builder.show();
   }

   public static final void hideKeyboard(IBinder token) {
      InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(token, 0);
   }

   public static final void showKeyboard(View view) {
      InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
   }

   /**
    * Pops back to and including the bottom entry, emptying the stack; an empty stack is left
    * alone.
    */
   public static final void clearBackStack(FragmentManager supportFragmentManager) {
      if (supportFragmentManager.getBackStackEntryCount() > 0) {
         String name = supportFragmentManager.getBackStackEntryAt(0).getName();
         supportFragmentManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }

   }

   /**
    * Pops only the top entry, found by its name.
    */
   public static final void backOneStack(FragmentManager supportFragmentManager) {
      if (supportFragmentManager.getBackStackEntryCount() > 0) {

         int lastEntry = supportFragmentManager.getBackStackEntryCount();
         String name = supportFragmentManager.getBackStackEntryAt(lastEntry - 1).getName();
         supportFragmentManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
   }

   /**
    * Pops the top two entries: with 5 entries it reads the name at index 3 and pops inclusively to
    * it, removing indices 3 and 4. Fewer than 2 entries does nothing.
    */
   public static final void backTwoStack(FragmentManager supportFragmentManager) {
      if (supportFragmentManager.getBackStackEntryCount() > 1) {

         int lastEntry = supportFragmentManager.getBackStackEntryCount();
         String name = supportFragmentManager.getBackStackEntryAt(lastEntry - 2).getName();
         supportFragmentManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
   }

   /**
    * Same as backTwoStack but three deep: with 5 entries it pops indices 2 to 4, and it needs at
    * least 3 entries.
    */
   public static final void backThreeStack(FragmentManager supportFragmentManager) {
      if (supportFragmentManager.getBackStackEntryCount() > 2) {

         int lastEntry = supportFragmentManager.getBackStackEntryCount();
         String name = supportFragmentManager.getBackStackEntryAt(lastEntry - 3).getName();
         supportFragmentManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
   }

   /**
    * Returns true only when the top entry's name equals TAG and the pop succeeds; an empty stack
    * or another top name gives false.
    */
   public static final boolean removeTopStackIf(FragmentManager supportFragmentManager, String TAG) {
      if (supportFragmentManager.getBackStackEntryCount() > 0) {
         int lastEntry = supportFragmentManager.getBackStackEntryCount();
         String name = supportFragmentManager.getBackStackEntryAt(lastEntry - 1).getName();
         if (name.equals(TAG))
            return supportFragmentManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
      return false;
   }

   /**
    * Returns null for any unit that is not a LinearUnit; otherwise converts the distance to meters
    * and passes it to convertUnits with LinearUnit 9036 as the target.
    */
   public static final String convertDistance(double distance, Unit fromUnit) {

      if (fromUnit instanceof LinearUnit) {
         LinearUnit fromLU = (LinearUnit) fromUnit;
         LinearUnit toUnit = null;
         double distanceInMeters;

         toUnit = (LinearUnit) new LinearUnit(9036);
         distanceInMeters = fromLU.convertToMeters(distance);
         fromUnit = new LinearUnit(9001);
         return convertUnits(distanceInMeters, fromUnit, toUnit);

      }
      return null;
   }

   /**
    * When the converted value is 1 or less, the original distance is printed with fromUnit's
    * abbreviation instead. The #.## pattern keeps at most two decimals and drops trailing zeros,
    * so 2.0 prints as 2 and 1.456 as 1.46.
    */
   public static final String convertUnits(double distance, Unit fromUnit, Unit toUnit) {
      DecimalFormat df = new DecimalFormat("#.##");

      double distanceConverted = Unit.convertUnits(distance, fromUnit, toUnit);

      if (distanceConverted <= 1)
         return df.format(distance) + " " + fromUnit.getAbbreviation();

      return df.format(distanceConverted) + " " + toUnit.getAbbreviation();
   }

   /**
    * Up to and including 60 seconds stays in seconds and anything above is shown in minutes: 60
    * gives "60 sec(s)" and 90 gives "1.5 min(s)".
    */
   public static final String convertTime(double timeInSeconds) {
      DecimalFormat df = new DecimalFormat("#.##");

      if (timeInSeconds <= 60)
         return df.format(timeInSeconds) + " sec(s)";

      return df.format(timeInSeconds / 60) + " min(s)";
   }


   /**
    * Title-cases each space-separated word and each hyphen-separated part: the first character is
    * upper case, a character after a letter is lower case, one after a digit is upper case, and
    * one after any other character keeps the previous choice. Null or empty input returns null.
    */
   public static final String capitalizeFully(String input) {

      String resultStr = null;
      StringBuffer result = null;

      if (input != null && input.length() > 0) {
         String[] str = input.split(" ");


         for (int i = 0; i < str.length; i++) {
            // Words spelled null or Null become a single space, so a blank stays between their
            // neighbours.
            if (str[i] == null || str[i].equals("null") || str[i].equals("Null")) {
               str[i] = " ";
            }
         }

         result = new StringBuffer();
         for (String word : str) {
            Log.i("Cap", "word: " + word);

            // The limit of -1 keeps empty parts, so a leading, trailing or doubled hyphen survives
            // the rejoin.
            String[] dash = word.split("-", -1);
            int i;

            for (String dw : dash) {
               char[] ch = dw.toCharArray();
               boolean isSpaceOrNull = true;

               for (i = 0; i < ch.length; i++) {

                  // For "3rd": '3' stays as is, 'r' follows a digit and becomes R, and 'd' follows
                  // a letter and stays d, giving 3Rd. For "(amk)": '(' starts upper, 'a' follows
                  // '(' and keeps upper, giving (Amk).
                  if (i > 0) {
                     if (Character.isDigit(ch[i - 1]))
                        isSpaceOrNull = true;
                     else if (Character.isLetter(ch[i - 1]))
                        isSpaceOrNull = false;
                  }

                  if (!isSpaceOrNull)
                     result.append(Character.toLowerCase(ch[i]));
                  else
                     result.append(Character.toUpperCase(ch[i]));
               }
               result.append("-");
            }
            // Drops the hyphen appended after the last part.
            result.deleteCharAt(result.length() - 1);
            result.append(" ");
         }
         // Drops the space appended after the last word.
         result.deleteCharAt(result.length() - 1);

         resultStr = result.toString().trim();
         Log.i("Cap", "resultStr: " + resultStr);
         try {

            // Raises each listed substring wherever it occurs, not only as a whole word: "(Amk)"
            // becomes "(AMK)", and Amk inside a longer word is raised too.
            for (int i = 0; i < MATCH_WORD_LIST.length; i++) {
               if (resultStr.contains(MATCH_WORD_LIST[i]))
                  resultStr = resultStr.replace(MATCH_WORD_LIST[i], MATCH_WORD_LIST[i].toUpperCase());
            }

         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }
      return resultStr;
   }

   /**
    * Casts the stored context to Activity, so init must have been given an Activity.
    */
   public static int getDeviceWidth() {
      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return metrics.widthPixels;
   }

   public static int dip2px(float dpValue) {
      final float scale = mContext.getResources().getDisplayMetrics().density;
      // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density 2.0,
      // 10.3 dp gives 20.6 + 0.5 = 21.1, returned as 21.
      return (int) (dpValue * scale + 0.5f);
   }
}
