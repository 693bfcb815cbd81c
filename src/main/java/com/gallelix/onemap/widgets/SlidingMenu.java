/*
 * A horizontal scroll container that slides a menu pane in and out beside a main pane, moved
 * either by drags and flings on a handle view inside the main pane or by calls to toggleMenu.
 * After the first layout, a global layout listener re-adds the menu and main panes at computed
 * widths and scrolls by menuWidth, so the menu (the left child) starts scrolled out of view.
 * Touches are intercepted only inside the handle, and a release passes position and velocity to
 * performFling, which picks an acceleration sign and schedules frames through SlidingHandler. Each
 * frame integrates position under constant acceleration until it leaves the range 0 to menuWidth,
 * then snaps fully open or closed, updates menuOut and notifies the listener.
 */
package com.gallelix.onemap.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.gallelix.onemap.R;

public class SlidingMenu extends HorizontalScrollView {
	
	public static final String LOG_TAG = "Sliding";
	
	/**
	 * ORIENTATION_LTR, the default, makes mInvert true; any other value leaves it false.
	 */
	public static final int ORIENTATION_RTL = 0;
	public static final int ORIENTATION_LTR = 1;
	
	/**
	 * Reported to the OnStatusChangedListener: the two SCROLL values bracket a touch drag, and the
	 * two MENU values are sent only when menuOut actually flips.
	 */
	public enum STATUS {
		MENU_OPENED,
		MENU_CLOSED,
		SCROLL_STARTED,
		SCROLL_ENDED
	};
	
	/**
	 * Integer division makes this 16 ms, so frames are scheduled about 62 times a second.
	 */
	private static final int ANIMATION_FRAME_DURATION = 1000 / 60;
	
	//Menu specific visible states with no animation involved!
	private static final int EXPANDED_FULL_OPEN = -10001;
	private static final int COLLAPSED_FULL_CLOSED = -10002;
	
	/**
	 * These base values are in dp-like units and are scaled by screen density with rounding in the
	 * constructor; for example a density of 2.625 turns the tap threshold of 6 into (int)(15.75 +
	 * 0.5) = 16 pixels.
	 */
	private static final int TAP_THRESHOLD = 6;
	private static final float MAXIMUM_TAP_VELOCITY = 100.0f;
	private static final float MAXIMUM_MINOR_VELOCITY = 150.0f;
	private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;
	private static final float MAXIMUM_ACCELERATION = 2000.0f;
	private static final int VELOCITY_UNITS = 1000;
	private static final int MSG_ANIMATE = 1000;
	/**
	 * Created in the field initializer with the default constructor, so it delivers animation
	 * frames on the looper of the thread that builds this view.
	 */
	private final Handler mHandler = new SlidingHandler(this);
	
	private final int mTapThreshold;
	private final int mMaximumTapVelocity;
	private int mMaximumMinorVelocity;
	private int mMaximumMajorVelocity;
	private int mMaximumAcceleration;
	private final int mVelocityUnits;
	private boolean mLocked;
	private int mHandleId;
	private int mMenuId;
	private int mMainId;
	private boolean mInvert;
	private boolean mTracking;
	private boolean mAnimating;
	/**
	 * Absolute uptime at which the next frame is scheduled; it advances by exactly one frame
	 * duration each step, so frame timing does not drift with handler delays.
	 */
	private long mCurrentAnimationTime;
	private float mAnimatedAcceleration;
	private float mAnimatedVelocity;
	/**
	 * Current scroll X of the animation, kept as a float so sub-pixel motion accumulates between
	 * frames.
	 */
	private float mAnimationPosition;
	/**
	 * Uptime of the last integration step; incrementAnimation measures real elapsed time from it.
	 */
	private long mAnimationLastTime;
	/**
	 * Touch X at ACTION_DOWN; later moves subtract it to get the drag distance.
	 */
	private int mTouchDelta;
	/**
	 * Changes only in openMenu and closeMenu, that is only when an animation reaches an end, never
	 * while a drag or fling is in progress.
	 */
	private boolean menuOut;
	private VelocityTracker mVelocityTracker;
	private View mMainContent;
	private View mMenuContent;
	private View mHandle;
	/**
	 * Scroll X at which the menu is fully hidden; stays 0 until the first global layout sets it.
	 */
	private int menuWidth;
	private int mMenuMarginRight;
	private OnStatusChangedListener mOnStatusChangedListener;

	public SlidingMenu(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Attribute indexes read below: 0 orientation, 1 right margin, 2 main content id, 3 menu
		// content id, 4 handle id; the three ids are required and a missing one throws.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.sliding_menu, defStyle, 0);
		final int orientation = a.getInt(0, SlidingMenu.ORIENTATION_LTR);
		mInvert = orientation == ORIENTATION_LTR;
		final int handleId = a.getResourceId(4, 0);
		if (handleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer "
					+ "to a valid child.");
		}
		final int mainContentId = a.getResourceId(2, 0);
		if (mainContentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer "
					+ "to a valid child.");
		}
		final int menuContentId = a.getResourceId(3, 0);
		if (menuContentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer "
					+ "to a valid child.");
		}
		if (mainContentId == menuContentId) {
			throw new IllegalArgumentException("The main content and menu content attributes must refer to "
					+ "different children.");
		}
		mHandleId = handleId;
		mMenuId = menuContentId;
		mMainId = mainContentId;
		
		final float density = getResources().getDisplayMetrics().density;
		mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
		mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
		mMaximumMinorVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
		mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
		
		// With mInvert the acceleration and the major and minor limits are stored negative. Every
		// comparison against them below, except the vertical speed clamp, also swaps its operator
		// on mInvert, so the two changes must stay paired.
		if (mInvert) {
			mMaximumAcceleration = -mMaximumAcceleration;
			mMaximumMajorVelocity = -mMaximumMajorVelocity;
			mMaximumMinorVelocity = -mMaximumMinorVelocity;
		}

		// May be negative; onGlobalLayout then shrinks menuWidth by the same amount.
		mMenuMarginRight = (int) a.getDimension(1, 0);
		
		a.recycle();
		setAlwaysDrawnWithCacheEnabled(false);
	}

	public SlidingMenu(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public View getMainContent(){ return mMainContent; }
	public View getMenuContent(){ return mMenuContent; }
	public int getMenuId(){ return mMenuId; }
	public int getMainId(){ return mMainId; }
	public boolean isAnimating(){ return mAnimating; }
	
	@Override
	protected void onFinishInflate() {
		
		// Both panes start invisible and are made visible only when onGlobalLayout re-adds them at
		// their final widths.
		mMenuContent = findViewById(mMenuId);
		if (mMenuContent == null) {
			throw new IllegalArgumentException("The menu content attribute is "
					+ "must refer to an existing child.");
		}
		mMenuContent.setVisibility(INVISIBLE);
		
		mMainContent = findViewById(mMainId);
		if (mMainContent == null) {
			throw new IllegalArgumentException("The main content attribute is "
					+ "must refer to an existing child.");
		}
		mMainContent.setVisibility(View.INVISIBLE);
		
		// The handle is searched inside the main pane only, so it moves with the main content as
		// the view scrolls.
		mHandle = mMainContent.findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute is must refer to an"
					+ " existing child.");
		}
		
		// The listener edits this single child, which must hold the menu and main panes as its
		// first two children.
		final ViewGroup parent = (ViewGroup) this.getChildAt(0);
		final ViewTreeObserver.OnGlobalLayoutListener listener = new MyOnGlobalLayoutListener(parent);
		getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}
	
	/**
	 * Replaces the child at index 1, the main pane after onGlobalLayout, with one widened by
	 * margin past this view's measured width, then starts a closing fling.
	 */
	public void setMainMarginLeft(int margin) {
		final ViewGroup parent = (ViewGroup) this.getChildAt(0);
		parent.removeViewAt(1);
		final int w = this.getMeasuredWidth() + margin;
		final int h = this.getMeasuredHeight();
		parent.addView(mMainContent, w, h);
		
		// Now need to hide the menu off in the invisible region
		this.toggleMenu(false);
	}
	
	/**
	 * Restores the main pane width used by onGlobalLayout, measured width minus mMenuMarginRight,
	 * without moving the scroll position.
	 */
	public void resetMargin() {
		final ViewGroup parent = (ViewGroup) this.getChildAt(0);
		parent.removeViewAt(1);
		final int w = this.getMeasuredWidth() - mMenuMarginRight;
		final int h = this.getMeasuredHeight();
		parent.addView(mMainContent, w, h);
	}
	
	/**
	 * Because menuOut changes only when the animation ends, the returned value is the state being
	 * animated toward: true when opening.
	 */
	public boolean toggleMenu() {
		toggleMenu(!menuOut);
		return !menuOut;
	}
	
	/**
	 * With mInvert and density 1 the major limit is -200, so maxMajVel is -400 and opening flips
	 * it to 400; the doubled speed exceeds the major limit, which decides the direction in
	 * performFling when the scroll position does not.
	 */
	public void toggleMenu(boolean opening) {
		int maxMajVel = mMaximumMajorVelocity * 2;
		if(opening) maxMajVel = -maxMajVel;
		
		performFling(this.getScrollX(), maxMajVel, false);
	}
	
	public boolean isMenuOut() { return menuOut; }
	
	/**
	 * Hit box is the handle's rectangle in this view's coordinates, widened by mTapThreshold on
	 * every side, with edges excluded.
	 */
	private boolean withinHandle(final float x, final float y) {
		final int[] location = new int[2];
		mHandle.getLocationOnScreen(location);
		final int[] origin = new int[2];
		getLocationOnScreen(origin);
		location[0] -= origin[0];
		location[1] -= origin[1];
		int mHandleWidth = mHandle.getMeasuredWidth();
		int mHandleHeight = mHandle.getMeasuredHeight();
		final int left = location[0] - mTapThreshold;
		final int right = location[0] + mTapThreshold + mHandleWidth;
		final int top = location[1] - mTapThreshold;
		final int bottom = location[1] + mTapThreshold + mHandleHeight;
		
		if(x > left && x < right && y > top && y < bottom) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Once a touch lands inside the handle, every such event is intercepted, not only ACTION_DOWN;
	 * touches outside the handle go to the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if(mLocked) return false;
		if(!withinHandle(event.getX(), event.getY())) return false;
		
		final int action = event.getAction();
		final float x = event.getX();
		final View handle = mHandle;
		
		if(action == MotionEvent.ACTION_DOWN) {
			mTracking = true;
			handle.setPressed(true);
			if(mOnStatusChangedListener != null) {
				mOnStatusChangedListener.onStatusChanged(STATUS.SCROLL_STARTED);
			}
			
			// prepareTracking must run before addMovement because it replaces mVelocityTracker
			// with a fresh one.
			mTouchDelta = (int) x;
			prepareTracking(this.getScrollX());
			mVelocityTracker.addMovement(event);
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(mLocked) return false;
		
		// Events arriving while not tracking are ignored, but the return value still claims them
		// during an animation.
		if(mTracking) {
			mVelocityTracker.addMovement(event);
			switch(event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (withinHandle(event.getX(), event.getY())) {
					// Closed, scroll starts at menuWidth, so a 50-pixel drag right scrolls to
					// menuWidth - 50; open, scroll starts at 0, so a 50-pixel drag left gives -50
					// and scrolls to 50.
					final int position = (int) event.getX() - mTouchDelta;
					moveHandle(((menuOut)? -position : menuWidth - position));
					break;
				}
				// moving off the handle ends the drag like a release
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocities come out in pixels per mVelocityUnits milliseconds, a density-scaled
				// unit.
				velocityTracker.computeCurrentVelocity(mVelocityUnits);
				
				float yVelocity = velocityTracker.getYVelocity();
				float xVelocity = velocityTracker.getXVelocity();
				final boolean negative;
				
				negative = xVelocity < 0;
				
				// The vertical part is made positive and capped at the minor limit, so it can add
				// speed but never decides direction; with density 1, x = -300 and y = 400 gives
				// hypot(300, 150) = 335.4, signed to -335.4 by the horizontal sign.
				if(yVelocity < 0) yVelocity = -yVelocity;
				if(yVelocity > Math.abs(mMaximumMinorVelocity)) {
					yVelocity = Math.abs(mMaximumMinorVelocity);
				}
				
				float velocity = (float) Math.hypot(xVelocity, yVelocity);
				if(negative) velocity = -velocity;
				
				// A slow release counts as a tap: if the pane has moved more than a handle width
				// from its resting end it animates on to the other end, otherwise it flings with
				// the measured velocity.
				if (Math.abs(velocity) < mMaximumTapVelocity) {
					final int mHandleWidth = mHandle.getMeasuredWidth();
					final boolean closing = (menuOut) && getScrollX() > mHandleWidth;
					final boolean opening = (!menuOut) && getScrollX() < (menuWidth - mHandleWidth);
					Log.d(LOG_TAG, "ACTION_UP: closing: " + closing + ", opening: " + opening);
					if (closing || opening) {
						if (menuOut) {
							animateClose(getScrollX());
						} else {
							animateOpen(getScrollX());
						}
					} else {
						// The always flag is set only for a dead-still release sitting at 0 or at
						// the last animation position.
						performFling(this.getScrollX(), velocity, velocity == 0f &&
								(getScrollX() == mAnimationPosition || getScrollX() == 0));
					}
				} else {
					performFling(this.getScrollX(), velocity, false);
				}
				break;
			}
		}
		
		return mTracking || mAnimating;
	}
	
	/**
	 * The acceleration value is passed as the starting velocity; performFling may zero it
	 * depending on its sign.
	 */
	private void animateClose(final int position) {
		prepareTracking(position);
		performFling(position, mMaximumAcceleration, true);
	}
	
	private void animateOpen(final int position) {
		prepareTracking(position);
		performFling(position, -mMaximumAcceleration, true);
	}
	
	/**
	 * Chooses the acceleration sign from the current state: always, a speed past the major limit
	 * (c1), or a position beyond the handle width at moderate speed (c2 and c3) select one
	 * direction, anything else the other. It then schedules the first frame and ends tracking.
	 */
	private void performFling(final int position, float velocity, final boolean always) {
		final int mHandleWidth = mHandle.getMeasuredWidth();
		mAnimationPosition = position;
		mAnimatedVelocity = velocity;
		
		if (menuOut) {
			final boolean c1 = mInvert ? velocity < mMaximumMajorVelocity :
				velocity > mMaximumMajorVelocity;
			final boolean c2 = mInvert ? position > mHandleWidth :
				position < (menuWidth + mMenuMarginRight) - mHandleWidth;
			final boolean c3 = mInvert ? velocity < -mMaximumMajorVelocity :
				velocity > -mMaximumMajorVelocity;
			
			Log.d(LOG_TAG, "position: " + position + ", velocity: " + velocity +
					", mMaximumMajorVelocity: " + mMaximumMajorVelocity);
			Log.d(LOG_TAG, "EXPANDED. always: " + always + ", c1: " + c1 +
					", c2: " + c2 + ", c3: " + c3);
			
			// With mInvert and density 1, animateClose passes -2000 with always set, giving
			// acceleration +2000 and, since the velocity is negative, a start from rest that moves
			// scroll X up toward menuWidth.
			if (always || c1 || (c2 && c3)) {
				mAnimatedAcceleration = -mMaximumAcceleration;
				if(mInvert) {
					if (velocity < 0) {
						mAnimatedVelocity = 0;
					}
				} else {
					if (velocity > 0) {
						mAnimatedVelocity = 0;
					}
				}
			} else {
				mAnimatedAcceleration = mMaximumAcceleration;
				if(mInvert) {
					if (velocity < 0) {
						mAnimatedVelocity = 0;
					}
				} else {
					if (velocity > 0) {
						mAnimatedVelocity = 0;
					}
				}
			}
		} else {
			// Same test as above with each operator reversed, because the collapsed state moves
			// the other way.
			final boolean c1 = mInvert ? velocity > -mMaximumMajorVelocity :
				velocity < -mMaximumMajorVelocity;
			final boolean c2 = mInvert ? position < (menuWidth + mMenuMarginRight) - mHandleWidth :
				position > mHandleWidth;
			final boolean c3 = mInvert ? velocity > mMaximumMajorVelocity :
				velocity < mMaximumMajorVelocity;
			
			Log.d(LOG_TAG, "COLLAPSED. position: " + position + ", velocity: " + velocity +
					", mMaximumMajorVelocity: " + mMaximumMajorVelocity);
			Log.d(LOG_TAG, "COLLAPSED. always: " + always + ", c1: " + c1 + ", c2: " + c2 + ", c3: " + c3);
			
			if(always || c1 || (c2 && c3)) {
				mAnimatedAcceleration = mMaximumAcceleration;
				if(mInvert) {
					if (velocity > 0) {
						mAnimatedVelocity = 0;
					}
				} else {
					if (velocity < 0) {
						mAnimatedVelocity = 0;
					}
				}
			} else {
				mAnimatedAcceleration = -mMaximumAcceleration;
				if(mInvert) {
					if (velocity < 0) {
						mAnimatedVelocity = 0;
					}
				} else {
					if (velocity > 0) {
						mAnimatedVelocity = 0;
					}
				}
			}
		}
		
		long now = SystemClock.uptimeMillis();
		mAnimationLastTime = now;
		mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
		mAnimating = true;
		// Clearing pending frames first keeps a second fling from running two frame chains at
		// once.
		mHandler.removeMessages(MSG_ANIMATE);
		mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
		stopTracking();
	}
	
	/**
	 * Starts a new velocity tracker and marks tracking. When closed it seeds the animation fields
	 * and clears pending frames without scheduling one, so only a later performFling starts
	 * frames; when open it stops any running animation instead.
	 */
	private void prepareTracking(final int position) {
		mTracking = true;
		if (mVelocityTracker != null) mVelocityTracker.recycle();
		mVelocityTracker = VelocityTracker.obtain();
		final boolean opening = !menuOut;
		if (opening) {
			mAnimatedAcceleration = mMaximumAcceleration;
			mAnimatedVelocity = mMaximumMajorVelocity;
			mAnimationPosition = position;
			moveHandle((int) mAnimationPosition);
			mAnimating = true;
			mHandler.removeMessages(MSG_ANIMATE);
			final long now = SystemClock.uptimeMillis();
			mAnimationLastTime = now;
			mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
			mAnimating = true;
		} else {
			if (mAnimating) {
				mAnimating = false;
				mHandler.removeMessages(MSG_ANIMATE);
			}
			moveHandle(position);
		}
	}
	
	/**
	 * The two sentinel values map to the fully open scroll X of 0 and the fully closed scroll X of
	 * menuWidth; any other value is used as a scroll X.
	 */
	private void moveHandle(final int position) {
		if (position == EXPANDED_FULL_OPEN) {
			smoothScrollTo(0, 0);
		} else if (position == COLLAPSED_FULL_CLOSED) {
			smoothScrollTo(menuWidth, 0);
		} else {
			smoothScrollTo(position, 0);
		}
	}
	
	/**
	 * Sends SCROLL_ENDED on every call, including flings started by toggleMenu with no preceding
	 * touch.
	 */
	private void stopTracking() {
		mHandle.setPressed(false);
		mTracking = false;
		if(mOnStatusChangedListener != null) {
			mOnStatusChangedListener.onStatusChanged(STATUS.SCROLL_ENDED);
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	
	/**
	 * Called once per MSG_ANIMATE; leaving the 0..menuWidth range ends the animation, otherwise
	 * the next frame is queued.
	 */
	private void doAnimation() {
		if (mAnimating) {
			incrementAnimation();
			if (mInvert ? mAnimationPosition > menuWidth :
				mAnimationPosition <= 0.0f) {
				mAnimating = false;
				closeMenu();
			} else if (mInvert ? mAnimationPosition <= 0.0f :
				mAnimationPosition > menuWidth) {
				mAnimating = false;
				openMenu();
			} else {
				moveHandle((int) mAnimationPosition);
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE),
						mCurrentAnimationTime);
			}
		}
	}
	
	/**
	 * Constant-acceleration step over the real elapsed time; for example v = 0, a = 2000 and t =
	 * 0.016 s moves the position by 0.5 * 2000 * 0.016 * 0.016 = 0.256 pixels.
	 */
	private void incrementAnimation() {
		long now = SystemClock.uptimeMillis();
		float t = ((float) (now - mAnimationLastTime)) / 1000.0f;
		final float position = mAnimationPosition;
		final float v = mAnimatedVelocity;
		final float a = mInvert ? mAnimatedAcceleration : mAnimatedAcceleration;
		mAnimationPosition = position + (v * t) + (0.5f * a * t * t);
		mAnimatedVelocity = v + (a * t);
		mAnimationLastTime = now;
	}
	
	/**
	 * Scrolls to menuWidth and notifies only if the menu was open, so a repeated close sends
	 * nothing.
	 */
	private void closeMenu() {
		moveHandle(COLLAPSED_FULL_CLOSED);
		if(menuOut) {
			menuOut = false;
			if(mOnStatusChangedListener != null) {
				mOnStatusChangedListener.onStatusChanged(STATUS.MENU_CLOSED);
			}
		}
	}
	
	/**
	 * Scrolls to 0 and notifies only if the menu was closed.
	 */
	private void openMenu() {
		moveHandle(EXPANDED_FULL_OPEN);
		if(!menuOut) { 
			menuOut = true;
			if(mOnStatusChangedListener != null) {
				mOnStatusChangedListener.onStatusChanged(STATUS.MENU_OPENED);
			}
		}
	}
	
	public void unlock() {
		mLocked = false;
	}
	
	/**
	 * While locked both touch methods return false, so drags neither start nor continue;
	 * toggleMenu still works.
	 */
	public void lock() {
		mLocked = true;
	}
	
	public void setOnStatusChangedListener(final OnStatusChangedListener onStatusChangedListener) {
		mOnStatusChangedListener = onStatusChangedListener;
	}
	
	/**
	 * Forwards MSG_ANIMATE to doAnimation; other message codes are ignored.
	 */
	private static final class SlidingHandler extends Handler {
		private SlidingMenu slidingMenu;
		
		private SlidingHandler(SlidingMenu slidingMenu) {
			this.slidingMenu = slidingMenu;
		}

		@Override
		public void handleMessage(final Message m) {
			switch (m.what) {
			case MSG_ANIMATE:
				this.slidingMenu.doAnimation();
				break;
			}
		}
	}
	
	public interface OnStatusChangedListener {
		public void onStatusChanged(STATUS status);
	}
	
	private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private ViewGroup parent;
		
		public MyOnGlobalLayoutListener(final ViewGroup parent) {
			this.parent = parent;
		}
		
		/**
		 * Both removal helpers unregister the same listener; onGlobalLayout picks one by SDK
		 * level.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void removeOnGlobalLayoutListener(final HorizontalScrollView me) {
			me.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		private void removeGlobalOnLayoutListener(final HorizontalScrollView me) {
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Order matters: the menu is added first so it sits left of the main pane, which is
			// what scroll X 0 showing the menu depends on.
			final View[] children = new View[] {
					mMenuContent,
					mMainContent
			};
			
			final HorizontalScrollView me = SlidingMenu.this;
			
			// Unregistering first makes this body run once; the addView calls below trigger
			// further layouts.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				removeOnGlobalLayoutListener(me);
			} else {
				removeGlobalOnLayoutListener(me);
			}
			
			parent.removeViewsInLayout(0, children.length);
			final int w = me.getMeasuredWidth();
			final int h = me.getMeasuredHeight();
			menuWidth = 0;
			
			for(int i = 0; i < children.length; i++) {
				children[i].setVisibility(VISIBLE);
				
				// The main pane is the view width minus the margin. The menu pane is the width
				// minus handle width and padding, so the handle stays visible when open; for
				// example 1080 - 100 - 20 = 960, and a margin of -40 makes menuWidth 920 while the
				// menu view stays 960 wide.
				int width = w - mMenuMarginRight;
				
				if(i == 0) {
					int mHandleWidth = mHandle.getMeasuredWidth();
					width = w - mHandleWidth - (int) getResources().getDimension(R.dimen.menu_handle_padding);
					
					menuWidth = width;
					if(mMenuMarginRight < 0) {
						menuWidth += mMenuMarginRight;
					}
				}
				
				
				parent.addView(children[i], width, h);
			}
			
			//sets the initial scrolling
			Handler handler = new Handler();
			final HorizontalScrollView view = SlidingMenu.this;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					view.scrollBy(menuWidth, 0);
				}
			});
		}
		
	}
}
