/*
 * Hosts the main map screen and wires the map, compass, lot-view slider, full-screen toggle and
 * sliding menu to listeners that turn gestures into background lookups. A long press starts a
 * reverse geocode, and its result fills the static title, subtitle, coordinates and geocodeInfo
 * shown in a callout. Tapping that callout offers directions, copying or saving to favourites. A
 * single tap starts a bus stop lookup. Its arrival result fills mBusStop, shows a bus stop callout
 * and pushes the arrival legend fragment. One TaskListener serves both kinds of task and tells
 * them apart by task class, result type and the service type of mBusRouteServices.
 */
package com.gallelix.onemap.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.esri.android.map.Layer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.gallelix.onemap.R;
import com.gallelix.onemap.fragments.BaseFragment;
import com.gallelix.onemap.fragments.BusArrivalLegend;
import com.gallelix.onemap.fragments.MainMenu;
import com.gallelix.onemap.fragments.MigrationDialog;
import com.gallelix.onemap.listeners.OneMapStatusListener;
import com.gallelix.onemap.listeners.TaskListener;
import com.gallelix.onemap.objectmodel.AddressSearchResult;
import com.gallelix.onemap.objectmodel.BusRoute;
import com.gallelix.onemap.objectmodel.BusStop;
import com.gallelix.onemap.objectmodel.GeocodeInfo;
import com.gallelix.onemap.sqlite.FavouritesDBHandler;
import com.gallelix.onemap.tasks.BusRouteServices;
import com.gallelix.onemap.tasks.ReverseGeocodeTask;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.utilities.ServerUtilities;
import com.gallelix.onemap.widgets.Compass;
import com.gallelix.onemap.widgets.JewelContainer;
import com.gallelix.onemap.widgets.LotViewSlider;
import com.gallelix.onemap.widgets.MapView;
import com.gallelix.onemap.widgets.SlidingMenu;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneMap extends FragmentActivity {

	private static final String tag = "OneMap";
	/**
	 * favDB is opened in onCreate. The statics below are written by each reverse geocode result
	 * and read by the callout's options.
	 */
	public static FavouritesDBHandler favDB;
	/**
	 * Set to null when the last reverse geocode gave no address, which makes a callout tap offer
	 * nothing.
	 */
	public static GeocodeInfo geocodeInfo;
	private FragmentManager fm;
	/**
	 * Holds the last non-null bus arrival result. The refresh button and the bus stop callout's
	 * item clicks both read it.
	 */
	private BusStop mBusStop;
	private Bundle mArgs;
	private MapView mMapView;
	private MainMenu mMainMenu;
	private SlidingMenu mSlidingMenu;
	private View mMainContainer, mScreenToggle;
	private JewelContainer mJewelContainer;
	private Compass mCompass;
	private LotViewSlider mLotSlider;
	private BusArrivalLegend mBusArrivalFrag;
	private ReverseGeocodeTask aRevGeocode;
	private BusRouteServices mBusRouteServices;
	/**
	 * Map point of the most recent single tap or long press, where bus stop callouts are anchored.
	 */
	private Point lastPressedPoint;
	private Animation rotation;
	/**
	 * True while the main margin is zero and the jewel container is hidden. It is flipped by the
	 * screen toggle and by a bus stop lookup result.
	 */
	private boolean fullScreen = false;
	/**
	 * Records whether the lot slider was visible when a bus stop lookup result entered full
	 * screen, so it can be shown again on leaving.
	 */
	private boolean lotSliderShown = false;
	/**
	 * Set by the refresh button so the next arrival result updates the open callout instead of
	 * reopening it and re-adding the legend fragment.
	 */
	private boolean isRefreshing = false;
	public static String title;
	public static String subtitle;
	public static Point coordinates;

	public static final String POM_PREF = "POMPref";
	public static SharedPreferences pomPref;
	public static SharedPreferences.Editor pomEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "OnCreate");
		// Must run before AppUtilities.getContext() is used for the favourites database below.
		AppUtilities.init(this);
		setContentView(R.layout.onemap);

		pomPref = getSharedPreferences(POM_PREF, MODE_PRIVATE);
		pomEditor = pomPref.edit();

		favDB = new FavouritesDBHandler(AppUtilities.getContext());

		fm = getSupportFragmentManager();
		// The fragment is looked up, not created here. Later calls on mMainMenu rely on a fragment
		// tagged MainMenu already being present.
		mMainMenu = (MainMenu) fm.findFragmentByTag("MainMenu");

		mMapView = (MapView) findViewById(R.id.mMapView);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.mScrollView);
		mMainContainer = mSlidingMenu.getMainContent();
		mScreenToggle = mMainContainer.findViewById(R.id.mScreenToggle);
		mCompass = (Compass) mMainContainer.findViewById(R.id.mCompass);
		mLotSlider = (LotViewSlider) mMainContainer.findViewById(R.id.mSeekLot);
		mJewelContainer = (JewelContainer) mMainContainer
				.findViewById(R.id.jewel_container);

		// One click listener instance serves the screen toggle, jewel container and callout, and
		// it dispatches on the clicked view's id.
		View.OnClickListener clickListener = getClickListener();
		View.OnLongClickListener longClickListener = getLongClickListener();

		// Set event listeners
		mMapView.setOnStatusChangedListener(OneMapStatusListener.getInstance());
		mCompass.setRotationListener(getRotationListener());
		mScreenToggle.setOnClickListener(clickListener);
		mJewelContainer.setOnClickListener(clickListener);
		mJewelContainer.setOnLongClickListener(longClickListener);
		mLotSlider.setOnSeekBarChangeListener(getLotSliderListener());

		// Stays hidden until the lot view button shows it.
		mLotSlider.setVisibility(View.INVISIBLE);

		mMapView.setCalloutClickListener(clickListener);
		mMapView.setOnSingleTapListener(getSingleTapListener());
		mMapView.setOnLongPressListener(getLongPressListener());
		mMapView.getBusStopCallout().setOnItemClickListener(getItemClickListener());
		mMapView.getCallout().setMaxWidthDp(1000);
		mMapView.getCallout().setMaxHeightDp(1000);

		mBusArrivalFrag = new BusArrivalLegend();
		mBusArrivalFrag.setBackButtonListener(getBackButtonListener());

		// Spinning animation for the refresh button, which repeats without end once started.
		rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
		rotation.setRepeatCount(Animation.INFINITE);

		// This uses the platform fragment manager, not the support one, and runs on every
		// onCreate unless a restored dialog is already present.
		if (getFragmentManager().findFragmentByTag("MigrationDialog") == null) {
			MigrationDialog dialogFragment = new MigrationDialog();
			dialogFragment.show(getFragmentManager(), "MigrationDialog");
		}
	}

	// ===========================================================
	// Override from Android OS
	// ===========================================================
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map view state is stored under the activity's class name, the same key
		// onRestoreInstanceState reads back.
		outState.putString(this.getClass().getName(), mMapView.retainState());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.restoreState(savedInstanceState.getString(this.getClass()
				.getName()));
	}

	/**
	 * Toggles the sliding menu with the hardware menu key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;

		// While the sliding menu animates, the menu key falls through to default handling instead
		// of toggling.
		if (keyCode == KeyEvent.KEYCODE_MENU && !mSlidingMenu.isAnimating()) {
			mSlidingMenu.toggleMenu();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1001 with data is handled. The SearchResults extra is parsed as JSON
		// into an AddressSearchResult, its point is reverse geocoded like a long press, and the
		// menu is closed. A parse failure is only printed, and super is called either way.
		if (requestCode == 1001 && data != null) {
			String jsonResult = data.getStringExtra("SearchResults");

			try {
				JSONObject json = new JSONObject(jsonResult);
				AddressSearchResult result = new AddressSearchResult();
				result.fromJson(json);

				performRevGeocode(result.getPoint());
				mSlidingMenu.toggleMenu(false);

			}

			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// With the menu out, back first pops the support back stack if it has entries. Otherwise
		// it closes the menu unless the menu is mid-animation.
		if (mSlidingMenu.isMenuOut()) {
			FragmentManager fragManager = getSupportFragmentManager();
			int count = fragManager.getBackStackEntryCount();

			if (count > 0) {
				super.onBackPressed();
				return;
			}

			if (!mSlidingMenu.isAnimating()) {
				mSlidingMenu.toggleMenu(false);
				return;
			}
		}

		// This is reached with the menu out but animating, or with the menu in and still, and it
		// shows the exit prompt. With the menu in and animating, back is ignored.
		if (mSlidingMenu.isMenuOut() || !mSlidingMenu.isAnimating()) {
			AppUtilities.showDialog("Are you sure you want to exit?", "Yes",
					"No", getDialogClickListener(), false);
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map and the compass sensor are paused together here and resumed together in
		// onResume.
		mMapView.pause();
		mCompass.disableSensor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.unpause();
		mCompass.enableSensor();
	}

	// ===========================================================
	// Private methods
	// ===========================================================
	private void performRevGeocode(Point point) {
		// Any earlier reverse geocode is cancelled before a new task takes its place. The new task
		// receives x then y.
		if (aRevGeocode != null) {
			aRevGeocode.cancel(true);
		}

		aRevGeocode = new ReverseGeocodeTask(getTaskListener());
		aRevGeocode.execute(point.getX(), point.getY());
	}

	// ===========================================================
	// Listeners
	// ===========================================================
	private OnLongPressListener getLongPressListener() {
		return new OnLongPressListener() {
			@Override
			public boolean onLongPress(float x, float y) {
				// Screen coordinates become map coordinates and are kept as lastPressedPoint, the
				// anchor the task listener uses for bus stop callouts.
				lastPressedPoint = mMapView.toMapPoint(x, y);
				performRevGeocode(lastPressedPoint);
				mMapView.showBusStopCallout(lastPressedPoint);
				return true;
			}
		};
	}

	private OnSingleTapListener getSingleTapListener() {
		return new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				// A tap while a callout is open only dismisses it together with the arrival legend
				// and starts no lookup.
				if (mMapView.getCallout().isShowing()) {
					mMapView.getCallout().animatedHide();

					if (mBusArrivalFrag.isVisible()) {
						mBusArrivalFrag.close();
					}
				} else if (x == 0 && y == 0) {
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}

					if (mBusArrivalFrag.isVisible()) {
						mBusArrivalFrag.close();
					}
				} else {
					lastPressedPoint = mMapView.toMapPoint(x, y);
					// Cancelling the previous bus task and clearing isRefreshing makes the new
					// lookup's result open a fresh callout rather than refresh an old one.
					if (mBusRouteServices != null) {
						mBusRouteServices.cancel(true);
					}
					isRefreshing = false;

					mBusRouteServices = new BusRouteServices(getTaskListener());
					mBusRouteServices.getBusStop(lastPressedPoint);
					mSlidingMenu.toggleMenu(false);
				}
			}
		};
	}

	private AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mSlidingMenu.isMenuOut()) {
					mSlidingMenu.toggleMenu(true);
				}

				// position indexes the services of the last arrival result, so mBusStop must
				// already be set. The chosen route reaches the main menu under the key BusRoute.
				BusRoute br = mBusStop.getBusServices().get(position);

				mArgs = new Bundle();
				mArgs.putSerializable("BusRoute", br);
				mMainMenu.showBusRouteMenu(mArgs);
			}
		};
	}

	private BaseFragment.OnBackButtonListener getBackButtonListener() {
		return new BaseFragment.OnBackButtonListener() {
			@Override
			public void onBackButtonPressed(ServerUtilities.BusRouteServices.Method service) {
				// Only the bus arrival service hides the callout when its fragment's back button
				// is pressed. Other services do nothing here.
				switch (service) {
				case LTA_BUS_ARRIVAL:
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}

					break;

				default:
					break;
				}
			}
		};
	}

	public TaskListener getTaskListener() {
		return new TaskListener() {
			@Override
			public void onPreExecute(Class<?> cname) {
				// Before a task runs, a reverse geocode hides the open callout. A bus task instead
				// shows the bus stop callout at lastPressedPoint, unless the run is a refresh.
				if (ReverseGeocodeTask.class.equals(cname)) {
					if (mMapView.getCallout().isShowing()) {
						mMapView.getCallout().animatedHide();
					}
				} else {
					if (!isRefreshing) {
						mMapView.showBusStopCallout(lastPressedPoint);
					}
				}
			}

			@Override
			public void onProgressUpdate(Class<?> cname, Object... values) {
			}

			@Override
			public void onPostExecute(Class<?> cname, Object result) {
				// A geocode result fills the shared statics. With a null or empty full address,
				// the title becomes an error message and geocodeInfo is cleared, so the callout's
				// click handler then shows no options.
				if (result instanceof GeocodeInfo) {
					geocodeInfo = (GeocodeInfo) result;
					title = geocodeInfo.getBuildingName();
					subtitle = geocodeInfo.getFullAddress();
					coordinates = geocodeInfo.getPoint();

					if (subtitle == null || subtitle.isEmpty()) {
						title = "Unable to get address";
						subtitle = null;
						geocodeInfo = null;
					}

					mMapView.showCallout(coordinates, title, subtitle, null, null);
				} else {
					// Any other result is read according to the service type of the current bus
					// task.
					switch (mBusRouteServices.getServiceType()) {
						case LTA_BUS_ARRIVAL:
							if (result != null) {
								// A non-null arrival result is cast to BusStop and kept for
								// refreshes and route selection.
								mBusStop = (BusStop) result;

								// isRefreshing is cleared whenever an arrival result returns.
								if (!isRefreshing) {
									mMapView.showBusStopCallout(lastPressedPoint, mBusStop);
									mMainMenu.getBusRouteMenu().clearInfoPanel(fm);

									String fragTag = mBusArrivalFrag.getClass().getName();
									FragmentTransaction fragTransaction = fm.beginTransaction();
									// The arrival legend replaces whatever sits in infoContainer
									// and is pushed on the back stack under its class name, so
									// back pops it.
									fragTransaction.replace(R.id.infoContainer, mBusArrivalFrag, fragTag);
									fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									fragTransaction.addToBackStack(fragTag);
									fragTransaction.commit();
								} else {
									isRefreshing = false;
									mMapView.getBusStopCallout().refresh();
								}
							} else {
								// A null arrival result ends any refresh and hides the open
								// callout.
								isRefreshing = false;
								if (mMapView.getCallout().isShowing()) {
									mMapView.getCallout().hide();
								}
							}
							break;
						case GET_BUS_STOP:
							// A bus stop lookup result hides the callout and closes the menu. It
							// then flips the layout between full screen and normal, much as the
							// screen toggle does but without changing its icon.
							if (mMapView.getCallout().isShowing()) {
								mMapView.getCallout().hide();
							}

							mSlidingMenu.toggleMenu(false);
							if (fullScreen) {
								mSlidingMenu.resetMargin();
								mJewelContainer.setVisibility(View.VISIBLE);
								if (lotSliderShown) {
									mLotSlider.setVisibility(View.VISIBLE);
								}
							} else {
								// On entering full screen, the slider's current visibility is
								// recorded before the slider is hidden.
								if (mLotSlider.isShown()) {
									lotSliderShown = true;
								} else {
									lotSliderShown = false;
								}
								mSlidingMenu.setMainMarginLeft(0);
								mLotSlider.setVisibility(View.GONE);
								mJewelContainer.setVisibility(View.GONE);
							}
							fullScreen = (fullScreen) ? false : true;
							break;
						default:
							break;
					}
				}
			}
		};
	}

	private View.OnClickListener getClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click gives haptic feedback before dispatching on the view id.
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				switch (v.getId()) {
				case R.id.btn_mylocation:
					LocationDisplayManager locationService = mMapView
							.getLocationDisplayManager();
					// The map recentres only when the location display manager exists and has a
					// fix; otherwise the click does nothing.
					if (locationService != null) {
						Point point = locationService.getPoint();
						if (point != null) {
							mMapView.centerAt(point, true);
						}
					}
					break;
				case R.id.btn_lotview:
					Layer lotLayer = mMapView
							.getLayerByURL("http://e1.onemap.sg/ArcGIS/rest/services/LOT_VIEW/MapServer");
					LotViewSlider lotSlider = (LotViewSlider) findViewById(R.id.mSeekLot);

					// Hiding the slider also hides the lot layer.
					if (lotSlider.isShown()) {
						lotSlider.setVisibility(View.GONE);
						lotLayer.setVisible(false);
					} else {

						// Lot view and full screen exclude each other. Showing lot view first
						// leaves full screen by clicking the toggle, and entering full screen
						// clicks this button to close lot view. Each clicks the other only when
						// the other state is active, so the two cannot loop.
						if (fullScreen) {
							findViewById(R.id.mScreenToggle).performClick();
						}

						lotSlider.setVisibility(View.VISIBLE);
						// Starting at 100 sets the layer opacity to 1.0 through the slider
						// listener.
						lotSlider.setProgress(100);
						if (lotLayer == null) {
							// The tiled lot layer is added at index 1 only the first time. Later
							// shows just make it visible again.
							mMapView.addLayer(new ArcGISTiledMapServiceLayer(
									"http://e1.onemap.sg/ArcGIS/rest/services/LOT_VIEW/MapServer"), 1);
						} else {
							lotLayer.setVisible(true);
						}
					}
					break;
				case R.id.mRefreshBtn:
					// Refresh mode makes the coming arrival result update the callout in place.
					// The button is disabled and spun while waiting.
					isRefreshing = true;
					v.setEnabled(false);
					v.startAnimation(rotation);

					if (mBusRouteServices != null) {
						mBusRouteServices.cancel(true);
					}

					mBusRouteServices = new BusRouteServices(
							getTaskListener());
					mBusRouteServices.getBusArrivalTime(mBusStop);
					break;

				case R.id.btn_clear:
					// Removes all fragments on backstack
					AppUtilities.clearBackStack(getSupportFragmentManager());
					mMapView.getCallout().animatedHide();
					mMapView.setTrafficLayerVisible(false);
					break;
				
				case R.id.callout:
					// Options are offered only after a successful geocode, since geocodeInfo is
					// null otherwise.
					if (geocodeInfo != null) {

						// Launch dialog when geocode was successful
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int which) {
								final String address = geocodeInfo.getAddress();

								// which is the index into the options array built below: 0 is
								// directions, 1 is copy, 2 is favourites.
								switch (which) {
								case 0:
									// Directions first clear the back stack, then open the
									// directions menu at the geocoded point and slide the menu
									// out.
									AppUtilities.clearBackStack(fm);
									mMainMenu.showDirectionsMenu(geocodeInfo.getPoint(), address);
									mSlidingMenu.toggleMenu(true);
									break;
								case 1:
									// API levels below 11 lack ClipData, so the older text
									// ClipboardManager is used there. Newer levels set a
									// plain-text clip labelled Address.
									if (Build.VERSION.SDK_INT < 11) {
										ClipboardManager clipboard = (ClipboardManager) AppUtilities.getContext().getSystemService(AppUtilities.getContext().CLIPBOARD_SERVICE);
										clipboard.setText(address);
									} else {
										// Gets a handle to the clipboard service.
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
												AppUtilities.getContext().getSystemService(AppUtilities.getContext().CLIPBOARD_SERVICE);
										// Creates a new text clip to put on the clipboard
										ClipData clip = ClipData.newPlainText("Address", address);
										// Set the clipboard's primary clip.
										clipboard.setPrimaryClip(clip);
									}
									AppUtilities.showToast("Copied to clipboard");
									break;
								case 2:
									// The duplicate check uses the title after substitution. A
									// null title is saved as the subtitle, with a single-space
									// subtitle. Coordinates are saved as "x,y"; for example,
									// x=28000.5 and y=36000.2 give "28000.5,36000.2".
									if (title == null) {
										title = subtitle;
										subtitle = " ";
									}
									if (!favDB.checkIfExist(title, subtitle)) {
										favDB.insertFavourite(title, subtitle, coordinates.getX() + "," + coordinates.getY());
										AppUtilities.showToast("Added to favourites");
									} else {
										AppUtilities.showToast("This Address already exists in favourites");
									}
									break;
								}
							}
						};

						
						final String[] options = { "Get Directions", "Copy Address", "Add to Favourites" };
						AppUtilities.showDialog("Address Options", options, dialogClickListener, true); 

					}
					break;

				case R.id.mScreenToggle:
					View jewelContainer = mSlidingMenu.getMainContent()
							.findViewById(R.id.jewel_container);
					ImageButton mScreenToggle = (ImageButton) v;

					// Leaving full screen restores the menu margin and shows the jewel container.
					// Entering it closes lot view, sets the main margin to zero and hides the
					// jewel container.
					if (fullScreen) {
						mSlidingMenu.resetMargin();
						mScreenToggle
								.setImageResource(R.drawable.ic_btn_full_screen);
						jewelContainer.setVisibility(View.VISIBLE);
					} else {
						LotViewSlider lotSlider2 = (LotViewSlider) findViewById(R.id.mSeekLot);
						if (lotSlider2.isShown()) {
							findViewById(R.id.btn_lotview).performClick();
						}

						mSlidingMenu.setMainMarginLeft(0);
						mScreenToggle
								.setImageResource(R.drawable.ic_btn_restore_screen);
						jewelContainer.setVisibility(View.GONE);
					}

					fullScreen = !fullScreen;
					break;
				}
			}
		};
	}

	private View.OnLongClickListener getLongClickListener() {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean handled = false;

				switch (v.getId()) {
				case R.id.btn_mylocation:
					LocationDisplayManager locationService = mMapView
							.getLocationDisplayManager();

					if (locationService != null) {
						Point point = locationService.getPoint();
						if (point != null) {
							// Zooms to the scale returned for level 7 at the current fix. The
							// click counts as handled only when a fix existed.
							mMapView.zoomToScale(point,
									MapUtilities.Scale.getScale(7));
							handled = true;
						}
					}
					break;
				}

				return handled;
			}
		};
	}

	private Compass.CompassRotationListener getRotationListener() {
		return new Compass.CompassRotationListener() {
			@Override
			public void onRotate(double azimuth) {
				// Each compass reading rotates the map to the same azimuth.
				mMapView.setRotationAngle(azimuth);
			}
		};
	}

	private SeekBar.OnSeekBarChangeListener getLotSliderListener() {
		return new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Layer lotLayer = mMapView
						.getLayerByURL("http://e1.onemap.sg/ArcGIS/rest/services/LOT_VIEW/MapServer");
				float opacityValue;

				// Progress is divided by 100 to get the opacity, so progress 50 gives 0.5 and 100
				// gives 1.0.
				opacityValue = ((float) progress) / 100;
				lotLayer.setOpacity(opacityValue);
			}
		};
	}

	private DialogInterface.OnClickListener getDialogClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Used by the exit prompt: Yes finishes the activity, No dismisses the dialog.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
				}
			}
		};
	}
}
