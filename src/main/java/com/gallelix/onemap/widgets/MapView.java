/*
 * Extends the ArcGIS map view with a tiled base layer, an optional dynamic traffic layer and one
 * shared callout whose content view is swapped between a generic inflated layout, a bus stop view
 * and a traffic view. Construction sets up the base layer and reads an optional callout layout
 * from XML attributes; the callout show methods other than showLoading do nothing until that
 * layout, or one passed to setCalloutLayout, makes mCalloutView non-null. Each show method fills
 * the content view, measures it against the callout's maximum size and shows it at a map point,
 * usually recentring the map. Every navigation override calls the base class first and then hides,
 * refreshes and re-shows a visible callout. A nested status listener retries a failed base layer
 * load with growing delays.
 */
package com.gallelix.onemap.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.gallelix.onemap.R;
import com.gallelix.onemap.objectmodel.BusStop;
import com.gallelix.onemap.objectmodel.Theme;
import com.gallelix.onemap.objectmodel.ThemeData;
import com.gallelix.onemap.objectmodel.Traffic;
import com.gallelix.onemap.utilities.AppUtilities;
import com.gallelix.onemap.utilities.MapUtilities;
import com.gallelix.onemap.widgets.callout.BusStopCalloutView;
import com.gallelix.onemap.widgets.callout.TrafficCalloutView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MapView extends com.esri.android.map.MapView {

	public final static String tag = "MapView";
	/**
	 * Fixed spatial reference built from well-known ID 3414; getSpatialReference returns this
	 * field rather than asking the base class.
	 */
	private SpatialReference spatialReference = SpatialReference.create(3414);
	
	private LayoutInflater mInflater;
	/**
	 * Content view currently handed to the callout; it starts as the layout inflated in
	 * setCalloutLayout and is replaced by the bus stop or traffic view, and a non-null value is
	 * the gate the show methods check.
	 */
	private ViewGroup mCalloutView;
	private BusStopCalloutView mBusStopCalloutView;
	private TrafficCalloutView mTrafficCalloutView;
	/**
	 * Resource id of the last layout passed to setCalloutLayout.
	 */
	private int currentCalloutResId;
	/**
	 * Kept so it can be attached again to each freshly inflated callout view in showCallout.
	 */
	private OnClickListener mCalloutClickListener;
	/**
	 * Last bus stop passed with data to showBusStopCallout; a call with null for the loading state
	 * leaves it unchanged.
	 */
	private BusStop mBusStop;
	
	//Map layers
	ArcGISTiledMapServiceLayer baseMap;
	/**
	 * Null while the traffic layer is hidden; setTrafficLayerVisible creates and removes it.
	 */
	ArcGISDynamicMapServiceLayer trafficLayer;
	
	/**
	 * Delegates with a defStyle of 0, so all setup happens in the three-argument constructor.
	 */
	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		Log.i(tag,"MapView1");
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.i(tag,"MapView2");
	
		// Runs before mInflater and the callout views are assigned; initView uses none of them.
		initView();
		
		mInflater = (LayoutInflater) LayoutInflater.from(context);
		
		mBusStopCalloutView =  new BusStopCalloutView(context);
		mTrafficCalloutView = new TrafficCalloutView(context);
		
		// Reads index 0 of the callout styleable as a layout resource; 0 means the attribute is
		// absent, and then no layout is inflated and the show methods stay inactive until
		// setCalloutLayout is called.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.callout, defStyle, 0);
		int calloutResId = typedArray.getResourceId(0, 0);
		if(calloutResId != 0) {
			setCalloutLayout(calloutResId);
		}
		// recycle hands the TypedArray back to the framework, so it must not be read after this.
		typedArray.recycle();
	}
	
	/**
	 * In the layout editor isInEditMode is true and no layer is added; on a device the base layer
	 * goes at index 0, beneath any later layer, and the starting scale comes from level 7 of
	 * MapUtilities.Scale.
	 */
	private void initView(){
		Log.i(tag,"initView");
		if(!isInEditMode()){
			Log.i(tag,"initView1");
		
			//now create/add the layers
			setMapBackground(Color.rgb(190, 212, 249), 0 , 0.0f, 0.0f );
			
			baseMap = new ArcGISTiledMapServiceLayer("http://e1.onemap.sg/ArcGIS/rest/services/SM128/MapServer");
			// The listener reacts only to INITIALIZATION_FAILED from a tiled layer; see
			// BaseMapStatusListener below.
			baseMap.setOnStatusChangedListener(new BaseMapStatusListener());
			addLayer(baseMap, 0);
			
			this.setScale(MapUtilities.Scale.getScale(7));
		}
	}
	
	/**
	 * Idempotent both ways: showing when a layer exists, or hiding when none exists, changes
	 * nothing. Showing builds a new dynamic layer with sublayers 0 to 3 at index 1, directly above
	 * the base layer; hiding removes it and clears the field so the next show builds a fresh one.
	 */
	public void setTrafficLayerVisible(boolean isVisible){
		if(isVisible){
			if(trafficLayer == null) {
				trafficLayer = new ArcGISDynamicMapServiceLayer("http://e1.onemap.sg/ArcGIS/rest/services/LTATrafficDensity/MapServer", new int[]{0,1,2,3});
				addLayer(trafficLayer, 1);
			}
		}
		else{
			if(trafficLayer != null){
				removeLayer(trafficLayer);
				trafficLayer = null;
			}
		}
	}
	public BusStopCalloutView getBusStopCallout() {
		return mBusStopCalloutView;
	}
	public TrafficCalloutView getTrafficCallout() {
		return mTrafficCalloutView;
	}
	/**
	 * Inflates with no parent, and each call replaces mCalloutView, dropping any bus stop or
	 * traffic view that was current; the new view carries no click listener until
	 * setCalloutClickListener runs again.
	 */
	public void setCalloutLayout(int resId) {
		Log.i(tag,"setCalloutLayout");
		currentCalloutResId = resId;
		mCalloutView = (ViewGroup) mInflater.inflate(resId, null);
	}
	/**
	 * The listener goes to the current content view and to the bus stop view, never to the traffic
	 * view. Passing null also marks the content view non-clickable, because Android's
	 * setOnClickListener makes a view clickable even when given null, and it would keep taking
	 * taps.
	 */
	public void setCalloutClickListener(OnClickListener listener) {
		Log.i(tag,"setCalloutClickListener");
		mCalloutClickListener = listener;
		if(mCalloutView != null) {
			mCalloutView.setOnClickListener(listener);
			if(listener == null) {
				mCalloutView.setClickable(false);
			}
		}
		mBusStopCalloutView.setOnClickListener(listener);
	}
	
	public OnClickListener getCalloutClickListener() {
		Log.i(tag,"getCalloutClickListener");
		return mCalloutClickListener;
	}
	
	
	@Override
	public SpatialReference getSpatialReference() {
		Log.i(tag,"getSpatialReference");
		return spatialReference;
	}
	
	/**
	 * Centres without resampling; the two-argument override then moves a visible callout.
	 */
	public void centerAt(Point centerPt) {
		Log.i(tag,"centerAt1");
		this.centerAt(centerPt, false);
	}
	/*The overrides below hide and re-show a visible callout so that it is repositioned after the map changes*/
	public void setMaxScale(double scale){
		super.setMaxScale(scale);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void centerAt(Point centerPt, boolean resampleFlag) {
		Log.i(tag,"centerAt2");
		super.centerAt(centerPt, resampleFlag);
		// isCalloutShown keeps a hidden callout hidden; only one that was visible before the call
		// is shown again.
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void zoomTo(Point centerPt, float factor) {
		Log.i(tag,"zoomTo");
		super.zoomTo(centerPt, factor);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void zoomToResolution(Point centerPt, double resolution) {
		Log.i(tag,"zoomToResolution");
		super.zoomToResolution(centerPt, resolution);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void zoomToScale(Point centerPt, double scale) {
		Log.i(tag,"zoomToScale");
		super.zoomToScale(centerPt, scale);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setExtent(Geometry extent, int padding) {
		Log.i(tag,"setExtent1");
		super.setExtent(extent, padding);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setExtent(Geometry geom){
		Log.i(tag,"setExtent2");
		super.setExtent(geom);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setResolution(double resolution){
		Log.i(tag,"setResolution");
		super.setResolution(resolution);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setScale(double scale){
		Log.i(tag,"setScale");
		super.setScale(scale);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setRotationAngle(double degree, float pivotX, float pivotY){
		Log.i(tag,"setRotationAngle1");
		super.setRotationAngle(degree, pivotX, pivotY);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setRotationAngle(double degree, Point pivotPt, boolean isScreenCoord){
		Log.i(tag,"setRotationAngle2");
		super.setRotationAngle(degree, pivotPt, isScreenCoord);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	public void setRotationAngle(double degree){
		Log.i(tag,"setRotationAngle3");
		super.setRotationAngle(degree);
		boolean isCalloutShown = false;
		if(getCallout().isShowing()) {
			getCallout().hide();
			isCalloutShown = true;
		}
		
		if(isCalloutShown) {
			getCallout().refresh();
			getCallout().show();			
		}
	}
	
	/**
	 * Shows an indeterminate spinner as callout content without touching mCalloutView, so the next
	 * show method replaces the spinner and still finds the earlier content view; this is the one
	 * show method that needs no callout layout set.
	 */
	public void showLoading(Point coordinates) {
		Log.i(tag,"showLoading");
		ProgressBar loading = new ProgressBar(getContext());
		loading.setIndeterminate(true);
		loading.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		getCallout().animatedShow(coordinates, loading);
	}
	
	/**
	 * Convenience form that always recentres the map on the callout point.
	 */
	public void showCallout(Point coordinates, String title, String subtitle, String alphaTag, String description) {
		Log.i(tag,"showCallout1");
		showCallout(coordinates, title, subtitle, alphaTag, description, true);
	}
	
	/**
	 * Convenience form of the property rental callout that always recentres the map.
	 */
	public void showCalloutPropRental(Point coordinates, String title, String subtitle, String alphaTag, String description) {
		Log.i(tag,"showCallout1");
		showCalloutPropRental(coordinates, title, subtitle, alphaTag, description, true);
	}
	
	public void showCallout(Point coordinates, String title, String subtitle, String alphaTag, String description, boolean centerAt) {
		Log.i(tag,"showCallout2");
		if(mCalloutView != null) {
			// Reinflates the standard callout layout on every call, so the fields below are fresh
			// views even if mCalloutView held the bus stop or traffic view; the null check only
			// requires that some layout was set earlier.
			setCalloutLayout(R.layout.callout);
	    	// A missing title is filled from the subtitle, which then counts as absent. Example:
	    	// title "" and subtitle "Main Street" give title "Main Street" and subtitle null,
	    	// which hides the subtitle and the alphaTag line.
	    	if((title == null || title.isEmpty()) && subtitle != null){
	    		title = subtitle;
	    		subtitle = null;
	    	}
	    	
	    	int padLeft = mCalloutView.getPaddingLeft();
		    int padRight = mCalloutView.getPaddingRight();
		    int padTop = mCalloutView.getPaddingTop();
		    int padBottom = mCalloutView.getPaddingBottom();
	    	
		    // Room left for content inside the callout; a maximum width of 400 with 10 padding on
		    // each side leaves 380.
		    int maxWidth = getCallout().getMaxWidth() - padRight - padLeft;
			int maxHeight = getCallout().getMaxHeight() - padTop - padBottom;
    	    
	    	TextView tvTitle = (TextView) mCalloutView.findViewById(android.R.id.text1);
	    	TextView tvSubtitle = (TextView) mCalloutView.findViewById(android.R.id.text2);
	    	TextView tvTelephone = (TextView) mCalloutView.findViewById(R.id.text3);
	    	TextView tvLine = (TextView) mCalloutView.findViewById(R.id.text4);
	    	
	    	RelativeLayout rlImage = (RelativeLayout) mCalloutView.findViewById(R.id.rlImage);
	    	
	    	// Widths are reset to WRAP_CONTENT so the first measure reports the natural width of
	    	// the text.
	    	tvTitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	tvSubtitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	tvTelephone.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	tvLine.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	
	    	tvTitle.setText(title);
	    	tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//Set Icons
	    	tvLine.setText(description);
	    	rlImage.setVisibility(View.GONE);
	    	// alphaTag appears only together with a subtitle; with no subtitle both lines are
	    	// hidden and emptied.
	    	if(subtitle == null) {
	    		tvSubtitle.setVisibility(View.GONE);
	    		tvSubtitle.setText("");
	    		tvTelephone.setVisibility(View.GONE);
	    		tvTelephone.setText("");
	    	} else {
	    		tvSubtitle.setVisibility(View.VISIBLE);
	    		tvSubtitle.setText(subtitle);
	    		tvTelephone.setVisibility(View.VISIBLE);
	    		tvTelephone.setText(alphaTag);
	    	}
	    	
			// UNSPECIFIED mode lets the view report its natural size; the size in the spec is only
			// a hint.
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
			mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
			// Two-pass fit: if the natural width is over the limit, every direct child is fixed to
			// the limit so its text wraps, and the view is measured again. With a limit of 380 and
			// a natural width of 520, each child becomes 380 wide and grows taller instead.
			if(mCalloutView.getMeasuredWidth() > maxWidth) {
				int count = mCalloutView.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = mCalloutView.getChildAt(i);
					child.getLayoutParams().width = maxWidth;
					child.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				}
			}
			
			mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
			// Height is never clipped: a taller result raises the callout's own maximum height to
			// the measured height, and that larger maximum stays for later callouts.
			if(mCalloutView.getMeasuredHeight() > maxHeight) {
				getCallout().setMaxHeight(mCalloutView.getMeasuredHeight());
			}
			
			// Shown before recentring, so the centerAt override finds a visible callout and moves
			// it with the map.
			getCallout().animatedShow(coordinates, mCalloutView);
			if(centerAt) {
				Log.i(tag,"showCallout2 centerAt");
				centerAt(coordinates, true);
			}
			
			//attach the click listener to the newly inflated callout view
			setCalloutClickListener(mCalloutClickListener);
		}
	}
	/**
	 * Shows the bus stop callout in its loading state.
	 */
	public void showBusStopCallout(Point coordinate) {
		showBusStopCallout(coordinate, null);
	}
	public BusStop getBusStop() {
		return mBusStop;
	}
	/**
	 * Two-phase use: call first with null to show progress, then with the loaded stop; the second
	 * call only updates the visible view, because animatedShow runs only while the callout is
	 * hidden. The parameter shadows the field, hence the explicit this.
	 */
	public void showBusStopCallout(Point coordinate, BusStop mBusStop) {
		if(mCalloutView != null) {
			if(mBusStop == null) {
				this.mBusStopCalloutView.showProgressing();
			} else {
				this.mBusStop = mBusStop;
				this.mBusStopCalloutView.getView(mBusStop);
				centerAt(coordinate);
				
				// Builds a screen-sized envelope shifted up by the pixels for 150 dp, so setExtent
				// moves the map down and the stop sits below the middle with room for the callout
				// above. Example: on an 800 px view with 300 px for 150 dp, the envelope spans
				// screen y -300 to 500, its centre y 100 becomes the new centre, and the stop
				// moves from y 400 to 700.
				Point topLeft = toMapPoint(0, -AppUtilities.dip2px(150));
				Point bottomRight = toMapPoint(getWidth(), getHeight() - AppUtilities.dip2px(150));
				
				Envelope e = new Envelope(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY());
				setExtent(e);
			}
			
			// From here the bus stop view is the content view, so measureCalloutView and later
			// calls act on it until setCalloutLayout or showCallout inflates a new one.
			mCalloutView = mBusStopCalloutView;
			measureCalloutView();
			
			if(!getCallout().isShowing()) {
				getCallout().animatedShow(coordinate, mCalloutView);
			}
		}
	}	
	/**
	 * Shows the traffic view in its loading state and recentres; showTrafficCallout then fills it.
	 * It still requires some callout layout to have been set first, though it does not use that
	 * layout.
	 */
	public void loadTrafficCallout(Point coordinate) {
		if(mCalloutView != null) {
			mCalloutView = mTrafficCalloutView;
			mTrafficCalloutView.showProgressing();
			measureCalloutView();
			
			getCallout().animatedShow(coordinate, mCalloutView);
			centerAt(coordinate, true);	
		}
	}
	/**
	 * Shows the callout at the traffic item's own point, then recentres and applies the same
	 * shifted-envelope step as the bus stop callout with a 100 dp offset, leaving the point that
	 * far below the middle.
	 */
	public void showTrafficCallout(Traffic traffic) {
		if(mCalloutView != null) {
			mCalloutView = mTrafficCalloutView;
			mTrafficCalloutView.updateView(traffic);
			
			measureCalloutView();
			
			getCallout().animatedShow(traffic.getPoint(), mCalloutView);
			centerAt(traffic.getPoint());//center point and set extent in two separate calls.
			
			Point topLeft = toMapPoint(0, -AppUtilities.dip2px(100));
			Point bottomRight = toMapPoint(getWidth(), getHeight() - AppUtilities.dip2px(100));
			
			Envelope e = new Envelope(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY());
			setExtent(e);
		}
	}
	/**
	 * Same two-pass width fit and height raise as in showCallout, applied to whatever mCalloutView
	 * currently is; callers must ensure it is non-null. The final invalidate redraws a view that
	 * is reused across calls and may already be on screen.
	 */
	public void measureCalloutView() {
		int padLeft = mCalloutView.getPaddingLeft();
	    int padRight = mCalloutView.getPaddingRight();
	    int padTop = mCalloutView.getPaddingTop();
	    int padBottom = mCalloutView.getPaddingBottom();
    	
	    int maxWidth = getCallout().getMaxWidth() - padRight - padLeft;
		int maxHeight = getCallout().getMaxHeight() - padTop - padBottom;
	    
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
		mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
		if(mCalloutView.getMeasuredWidth() > maxWidth) {
			int count = mCalloutView.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = mCalloutView.getChildAt(i);
				child.getLayoutParams().width = maxWidth;
				child.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
		}
		
		mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
		if(mCalloutView.getMeasuredHeight() > maxHeight) {
			getCallout().setMaxHeight(mCalloutView.getMeasuredHeight());
		}
		
		mCalloutView.invalidate();
	}
	/**
	 * Expects mCalloutView to be a layout holding the theme view ids; unlike showCallout it
	 * inflates nothing. themeData.getLink() must be non-null, while a null name falls back to the
	 * theme name and a null or empty image URL hides the photo.
	 */
	public void showCalloutTheme(Point coordinates, ThemeData themeData, Theme theme) {
		if(mCalloutView != null) {
			int padLeft = mCalloutView.getPaddingLeft();
		    int padRight = mCalloutView.getPaddingRight();
		    int padTop = mCalloutView.getPaddingTop();
		    int padBottom = mCalloutView.getPaddingBottom();
	    	
		    int maxWidth = getCallout().getMaxWidth() - padRight - padLeft;
			int maxHeight = getCallout().getMaxHeight() - padTop - padBottom;
			
			final LinearLayout calloutWrapper = (LinearLayout)mCalloutView.findViewById(R.id.calloutTheme);
	    	final TextView textViewName = (TextView) mCalloutView.findViewById(R.id.textViewName);
	    	TextView textViewDescription = (TextView) mCalloutView.findViewById(R.id.textViewDescription);
	    	TextView textViewLink = (TextView) mCalloutView.findViewById(R.id.textViewLink);
	    	TextView textViewAddress = (TextView) mCalloutView.findViewById(R.id.textViewAddress);
	    	ImageView imageViewPhoto = (ImageView) mCalloutView.findViewById(R.id.imageViewPhoto);
	    	
	    	if(themeData.getName() == null) {
	    		textViewName.setText(theme.getThemeName());
	    	} else {
	    		textViewName.setText(themeData.getName());
	    	}
	    	textViewDescription.setText(themeData.getDescription());
	    	if(!themeData.getLink().isEmpty()) {
	    		// The link becomes an HTML anchor labelled "More Info"; LinkMovementMethod is what
	    		// lets the anchor respond to taps inside the TextView.
	    		Spanned link = Html.fromHtml("<a href=\"" + themeData.getLink() + "\">More Info</a>");
	    		textViewLink.setText(link);
	    		textViewLink.setMovementMethod(LinkMovementMethod.getInstance());
	    		textViewLink.setVisibility(View.VISIBLE);
	    	} else {
	    		textViewLink.setVisibility(View.GONE);
	    	}
	    	textViewAddress.setText(themeData.getAddress());
	    	
	    	if(themeData.getImageUrl() != null && (themeData.getImageUrl() != null && !themeData.getImageUrl().isEmpty())) {
	    		imageViewPhoto.setVisibility(View.VISIBLE);
	    		//Image
	    		DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).build();
	    	    ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext()).build();
	    	    // The image loader singleton must be initialised before displayImage is used.
	    	    ImageLoader.getInstance().init(configuration);
	    	    ImageLoader imageLoader = ImageLoader.getInstance();
	    	    // Loading is asynchronous, so the measurement below sees the photo before its
	    	    // bitmap arrives; onLoadingComplete invalidates and requests a new layout of the
	    	    // wrapper once it is in place.
	    	    imageLoader.displayImage(themeData.getImageUrl(), imageViewPhoto, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}
					@Override
					public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
						calloutWrapper.invalidate();
						calloutWrapper.requestLayout();
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	    	} else {
	    		imageViewPhoto.setVisibility(View.GONE);
	    	}
	    	
	    	
	    	
	    	
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
			mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
			if(mCalloutView.getMeasuredWidth() > maxWidth) {
				int count = mCalloutView.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = mCalloutView.getChildAt(i);
					child.getLayoutParams().width = maxWidth;
					child.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				}
			}
			
			mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
			if(mCalloutView.getMeasuredHeight() > maxHeight) {
				getCallout().setMaxHeight(mCalloutView.getMeasuredHeight());
			}
			
			
			getCallout().animatedShow(coordinates, mCalloutView);
			
			
			// Always recentres with resampling, after the callout is visible so it moves with the
			// map.
			centerAt(coordinates, true);
		}
	}
	/**
	 * Works on the current mCalloutView without inflating and without re-attaching the click
	 * listener. It shows the image area, allows five title lines, always hides the alphaTag line,
	 * and hides the description line when its current text is empty, since it never sets that text
	 * itself.
	 */
	public void showCalloutPropRental(Point coordinates, String title, String subtitle, String alphaTag, String description, boolean centerAt) {
		Log.i(tag,"showCallout2");
		if(mCalloutView != null) {
	    	if((title == null || title.isEmpty()) && subtitle != null){
	    		title = subtitle;
	    		subtitle = null;
	    	}
	    	
	    	int padLeft = mCalloutView.getPaddingLeft();
		    int padRight = mCalloutView.getPaddingRight();
		    int padTop = mCalloutView.getPaddingTop();
		    int padBottom = mCalloutView.getPaddingBottom();
	    	
		    int maxWidth = getCallout().getMaxWidth() - padRight - padLeft;
		    Log.i("Blah", "MaxWidth: "+maxWidth);
			int maxHeight = getCallout().getMaxHeight() - padTop - padBottom;
    	    
	    	TextView tvTitle = (TextView) mCalloutView.findViewById(android.R.id.text1);
	    	TextView tvSubtitle = (TextView) mCalloutView.findViewById(android.R.id.text2);
	    	TextView tvTelephone = (TextView) mCalloutView.findViewById(R.id.text3);
	    	TextView tvLine = (TextView) mCalloutView.findViewById(R.id.text4);
	    	
	    	RelativeLayout rlImage = (RelativeLayout) mCalloutView.findViewById(R.id.rlImage);
	    	
	    	tvTitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	tvSubtitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	tvTelephone.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	tvLine.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	    	
	    	tvTitle.setText(title);
	    	tvTitle.setMaxLines(5);
	    	rlImage.setVisibility(View.VISIBLE);
	    	if(subtitle == null) {
	    		tvSubtitle.setVisibility(View.GONE);
	    		tvSubtitle.setText("");
	    		tvTelephone.setVisibility(View.GONE);
	    		tvTelephone.setText("");
	    	} else {
	    		tvSubtitle.setVisibility(View.VISIBLE);
	    		tvSubtitle.setText(subtitle);
	    		tvTelephone.setVisibility(View.GONE);
	    		tvTelephone.setText(alphaTag);
	    	}
	    	
	    	if(tvLine.getText().equals("")){
	    		tvLine.setVisibility(View.GONE);
	    	}
	    	
			// Measured with size 7000 in UNSPECIFIED mode, so the view reports its natural width;
			// the title is then measured alone with spec 0, also unspecified, and its width is
			// only logged.
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(7000, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED);
			mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
			tvTitle.measure(0, 0);
			
			 int widht  = tvTitle.getMeasuredWidth();
			 int heigth = tvTitle.getMeasuredHeight();
			 
			 Log.i("Blah", String.valueOf(widht));
			 
			
			// Too-wide content is not wrapped here: the callout's maximum width and height grow to
			// the measured size and the children go back to WRAP_CONTENT before the second
			// measure. A limit of 380 and a natural width of 520 raise the maximum width to 520.
			if(mCalloutView.getMeasuredWidth() > maxWidth) {
				
				
				getCallout().setMaxWidth(mCalloutView.getMeasuredWidth());
				getCallout().setMaxHeight(mCalloutView.getMeasuredHeight());
				int count = mCalloutView.getChildCount();
				for (int i = 0; i < count; i++) {
					Log.i("Blah","In?");
					View child = mCalloutView.getChildAt(i);
					child.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					child.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					
				}
			}
			
			mCalloutView.measure(widthMeasureSpec, heightMeasureSpec);
			if(mCalloutView.getMeasuredHeight() > maxHeight) {
				getCallout().setMaxHeight(mCalloutView.getMeasuredHeight());
			}
			
			getCallout().animatedShow(coordinates, mCalloutView);
			if(centerAt) {
				Log.i(tag,"showCallout2 centerAt");
				centerAt(coordinates, true);
			}
		}
	}
	
	//listener to retry a failed basemap initialization
	private final class BaseMapStatusListener implements OnStatusChangedListener {
		private static final long serialVersionUID = -1893697286857830341L;
		/**
		 * Failures up to this count each schedule a retry; the next failure only logs an error.
		 */
		private final int MAX_ATTEMPTS = 5;
		private final int BACKOFF_MILLI_SECONDS = 1000*2;
		private int retry = 0;
		/**
		 * Starts at 2000 ms plus a random 0 to 999 ms and doubles on each run: from 2500 the
		 * retries wait 2500, 5000, 10000, 20000 and 40000 ms.
		 */
		private long backoff = BACKOFF_MILLI_SECONDS + new Random().nextInt(1000);

		public void onStatusChanged(Object source, STATUS status) {
			if ((source instanceof ArcGISTiledMapServiceLayer) && (status == STATUS.INITIALIZATION_FAILED)) {
				//try to reinitialize with a exponential backoff delay
				Log.w("OneMap", "failed to initialize BASEMAP, reinitializing in "+backoff+"ms.");
				// retry rises before the check, so failures 1 to 5 each schedule one retry and the
				// sixth logs "after 5 retries".
				retry++;
				if(retry <= MAX_ATTEMPTS){
					final Object self = source;
					// A new Timer per retry; the task cancels its own timer first, ending that
					// timer's thread after its single run.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask(){
						public void run() {
							timer.cancel();
							Log.w("OneMap", "Attempt #" + retry + " to reinitialize BASEMAP");
							// Doubling happens when the task runs, so the delay logged and
							// scheduled on the next failure is twice this one; the reinitialise
							// call below runs on the timer's thread, not the UI thread.
							backoff = backoff * 2;
							((ArcGISTiledMapServiceLayer)self).reinitializeLayer(null);
						}
					}, backoff);
				}else{
					Log.e("OneMap", "Failed to initialize BASEMAP after " + (retry-1) + " retries.");
				}
			}
		}
	}


}
