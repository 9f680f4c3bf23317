/*
 * Draws a paged wheel of shortcut icons on a circle whose centre sits near one side of the view,
 * and lets the user tap items or rotate the wheel to reach the previous or next page. A LayoutList
 * supplies one Ring per page. layoutWheel loads page 0 and, with setupBounds and updateRadii,
 * works out the geometry that onDraw uses to place the outer and inner slots. During a drag,
 * onTouchEvent turns finger motion into a rotation angle in degrees and attaches the neighbouring
 * ring. On release, startFling picks a speed that either carries the wheel to that page or returns
 * it to the current one. onDraw advances that animation once per frame and swaps the rings when it
 * ends. Geometry exists only after the first layout, and the adapter must hold pages before the
 * first draw or touch.
 */
package com.galverix.shortcut.circle.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.galverix.shortcut.circle.model.LayoutList;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Ring.Section;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.res.Attr;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutConfig;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.wheelview.render.DefaultItemRenderer;
import com.galverix.shortcut.circle.wheelview.render.ItemRenderer;

/**
 * angle is stored in degrees and converted to radians only when items are drawn, while slice
 * angles, pageAngleStep and startAngleOffset are already radians.
 */
public class WheelView extends View {
	// ============================================================================================
	// CONSTANTS
	// ============================================================================================

	private static final Rect scratchRect = new Rect();

	// ============================================================================================
	// STATICS
	// ============================================================================================

	private static final float[] dragDamping = new float[20];
	static {
		for (int i = 0; i < 20; i++) {
			// x runs from 20 down to 1, so the table rises along a parabola; index 10 gives x = 10
			// and (1 - 100/400) * 0.8 = 0.6, index 19 gives 0.798.
			int x = (19 - i) + 1;
			dragDamping[i] = (1.0f - x * x / 400.0f) * 0.8f;
		}
	}

	/**
	 * Works like View.resolveSize without the too-small state bit. AT_MOST caps the wish at the
	 * spec size, so 300 against AT_MOST 250 gives 250. EXACTLY always returns the spec size, which
	 * is why onMeasure can pass -1 in that mode. UNSPECIFIED keeps the wish.
	 */
	public static int resolveSpecSize(int size, int spec) {
		int result = size;
		int specSize = View.MeasureSpec.getSize(spec);
		switch (View.MeasureSpec.getMode(spec)) {
		case MeasureSpec.AT_MOST: {
			if (specSize < size) {
				result = specSize;
			} else {
				result = size;
			}
			break;
		}
		case MeasureSpec.EXACTLY: {
			result = specSize;
			break;
		}
		case MeasureSpec.UNSPECIFIED:
		default: {
			result = size;
		}
		}

		return result;
	}

	// ============================================================================================
	// FIELDS
	// ============================================================================================

	private Circle bounds;
	/**
	 * Concentric with bounds but smaller by two item sizes and two paddings; it positions the
	 * inner backing disc.
	 */
	private Circle innerBounds;

	/**
	 * Shared by the stroke rings and the page dots, so each use sets its own style and colour
	 * first.
	 */
	private Paint paint;

	/**
	 * True from startDrag until startFling; it makes a touch leaving the circle end the drag with
	 * a fling.
	 */
	private boolean dragging;
	/**
	 * Chooses the animation's goal: true carries the wheel on to targetPage, false brings it back
	 * to angle 0 on the current page.
	 */
	private boolean flinging;
	/**
	 * Set when an animation ends with a neighbour ring still attached; onDraw consumes it to
	 * finish or abandon the page change.
	 */
	private boolean snapPending;
	/**
	 * Forces the next onLayout to rerun layoutWheel even when the size and position have not
	 * changed.
	 */
	private boolean needsLayout;

	/**
	 * Sum of the absolute damped rotation steps in degrees since the drag began; ACTION_UP treats
	 * a total under 0.7 as a tap.
	 */
	private float totalDrag;
	private float lastTouchAngle;

	private OnWheelItemClickListener itemClickListener;
	private OnWheelPageChangedListener pageChangedListener;
	private OnWheelTouchOutsideListener touchOutsideListener;

	private LayoutList adapter;

	/**
	 * Mirrors adapter.size(); addPage and removePage keep it in step with the adapter.
	 */
	private int pageCount;
	/**
	 * Stays -1 until a layout finds pages, then indexes the ring held in currentPageItems.
	 */
	private int currentPage;
	private int targetPage;

	/**
	 * nextPageItems is non-null only while a neighbour ring is rotated in alongside the current
	 * one.
	 */
	private Ring currentPageItems;
	private Ring nextPageItems;

	/**
	 * Radian offset added to the neighbour ring's base angle so it trails the current ring;
	 * prepareAdjacentPage sets its sign from direction and mirroring.
	 */
	private float pageAngleStep;

	/**
	 * The slice under ACTION_DOWN; a click fires only if the same slice is under ACTION_UP.
	 */
	private Slice pressedItem;

	/**
	 * Vector from the touch point to the wheel centre.
	 */
	private Vector2 dragVector = new Vector2();
	/**
	 * Touch velocity in pixels per millisecond, since startFling computes it with a unit of 1.
	 */
	private Vector2 velocity = new Vector2();

	private float angle;
	/**
	 * Degrees per millisecond; advanceAnimation multiplies it by the frame gap in milliseconds.
	 */
	private float angularVelocity;
	/**
	 * Radians added to every item angle: 0 when mirrored, ShortcutConfig.ANGLE_180 otherwise.
	 */
	private float startAngleOffset;
	/**
	 * Position of the last ACTION_MOVE, used by startFling to compute the drag vector.
	 */
	private float lastTouchX, lastTouchY;

	private long lastFrameTime;

	/**
	 * Drives onAnimationTick; cleared when the animation reaches its end or a new move takes over.
	 */
	private boolean animating;

	private Rect layoutRect = new Rect();
	private Rect innerLayoutRect = new Rect();
	private int itemSize;
	private int itemPadding;
	/**
	 * Wheel radius in pixels, or MATCH_PARENT to fill the smaller padded dimension.
	 */
	private int wheelSize;
	private int outerRadius;
	private int innerRadius;
	private int dotMargin;
	private int dotRadius;
	private int selectedDotRadius;
	private int dotSpacing;
	/**
	 * Last layout values; onLayout compares against them to decide whether geometry must be
	 * rebuilt.
	 */
	private int width;
	private int height;
	private int top;
	private int left;

	/**
	 * Bit 2 of these attribute flags turns mirroring on.
	 */
	private int layoutFlags;

	private Drawable emptyItemDrawable;
	private Drawable wheelDrawable;
	private Drawable innerWheelDrawable;

	private ItemRenderer itemRenderer;

	/**
	 * When true the centre sits right of the middle, items start at angle 0 and the page dots go
	 * on the right edge.
	 */
	private boolean mirrored;

	// ============================================================================================
	// CONSTRUCTORS
	// ============================================================================================

	public WheelView(Context context) {
		super(context);
		// Runs after super because init reads getContext().
		init();
	}

	public WheelView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public WheelView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		// init resets mirrored and startAngleOffset; the attribute values read below override
		// them.
		init();

		TypedArray attrs = context.obtainStyledAttributes(attributeSet, Attr.WheelView, defStyle, 0);
		setEmptyItemDrawable(attrs.getDrawable(0));
		setWheelColor(attrs.getColor(3, Color.TRANSPARENT));
		// The inner disc colour is fixed here, not read from the attributes.
		setInnerWheelColor(Color.LTGRAY);

		// getLayoutDimension lets the attribute be MATCH_PARENT, stored as -1.
		wheelSize = attrs.getLayoutDimension(9, 0);
		itemSize = attrs.getDimensionPixelSize(5, 0);
		itemPadding = attrs.getDimensionPixelSize(7, 0);

		// This local String shadows the int field of the same name; applyPresetSize still writes
		// the field.
		String wheelSize = SettingStore.getSetting(context, "WHEEL_SIZE", "NORMAL");
		String shortcutShape = SettingStore.getSetting(context, "SHORTCUT_SHAPE", "CIRCLE");
		// A normal-size circle keeps the XML dimensions; any other size or a square shape replaces
		// them with presets.
		if (!wheelSize.equals("NORMAL") || "SQUARE".equals(shortcutShape)) {
			applyPresetSize(wheelSize, shortcutShape);
		}

		String renderer = attrs.getString(6);
		if (renderer != null) {
			// A renderer class named in XML replaces the default one created in init.
			itemRenderer = ShortcutHelper.instantiate(renderer, ItemRenderer.class);
		}

		layoutFlags = attrs.getInt(8, 0);
		mirrored = hasFlag(layoutFlags, 2);
		startAngleOffset = mirrored ? 0 : ShortcutConfig.ANGLE_180;

		attrs.recycle();
	}

	// ============================================================================================
	// METHODS
	// ============================================================================================

	private void advanceAnimation(float deltaTime) {
		// With angularVelocity at its usual 0.3 degrees per ms, a fling covers 180 degrees in 600
		// ms.
		if (angularVelocity == 0) {
			animating = false;
			return;
		}

		if (flinging) {
			float newAngle = angle + angularVelocity * deltaTime;
			// mult is the sign of newAngle, so the limit is +180 or -180 degrees.
			float mult = newAngle / Math.abs(newAngle);
			float maxOverflow = 180 * mult;
			// Past the limit the angle is clamped and the animation stops; snapPending lets onDraw
			// swap in the new page, and the listener hears of targetPage now, one frame before
			// that swap.
			if (Math.abs(newAngle) > Math.abs(maxOverflow)) {
				newAngle = maxOverflow;
				animating = false;

				if (nextPageItems != null) {
					snapPending = true;
					if (pageChangedListener != null) {
						pageChangedListener.onPageChanged(targetPage);
					}
				}
			}

			setAngle(newAngle);
		} else {
			float newAngle = angle + angularVelocity * deltaTime;
			// The return path stops when the angle reaches or crosses zero: angle 30, velocity
			// -0.3 and a 120 ms gap give -6, the product is negative, so the angle is set to 0.
			if (angle * newAngle <= 0) {
				animating = false;

				newAngle = 0;
				if (nextPageItems != null) {
					snapPending = true;
				}
			}

			setAngle(newAngle);
		}
	}

	/**
	 * For MATCH_PARENT a 400 by 600 view with no padding gives radius 200; any other size is used
	 * as the radius unchanged.
	 */
	private int computeRadius(int size, int w, int h) {
		if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
			return Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2;
		}
		return size;
	}

	/**
	 * Places count slots of one section around the centre at radius r, fades slots that lie partly
	 * outside the visible span, and records each drawn slot's hit area.
	 */
	private void drawItems(Canvas canvas, Ring ring, float baseAngle, Section section, int count) {
		int r = section == Section.OUTER ? outerRadius : innerRadius;

		for (int i = 0; i < count; i++) {
			Slice slice = ring.getSlice(section, i);

			float midAngle = slice.getMidAngle() + baseAngle;
			float endAngle = slice.getEndAngle() + baseAngle;
			float startAngle = slice.getStartAngle() + baseAngle;

			float itemX = bounds.x + r * (float) Math.cos(startAngleOffset + midAngle);
			float itemY = bounds.y + r * (float) Math.sin(startAngleOffset + midAngle);
			float opacity = 0;

			// Every slot starts disabled and is enabled again only if drawn, so slots rotated out
			// of view stay disabled.
			slice.setEnabled(false);

			// The visible span runs from ANGLE_90 to ANGLE_270, measured before startAngleOffset.
			// A slot with one edge outside gets the fraction of its sweep that is inside: an end
			// 0.2 rad past ANGLE_90 with a 0.5 rad sweep gives 0.4.
			if (ShortcutHelper.inRange(startAngle, ShortcutConfig.ANGLE_90, ShortcutConfig.ANGLE_270)
					|| ShortcutHelper.inRange(endAngle, ShortcutConfig.ANGLE_90, ShortcutConfig.ANGLE_270)) {
				if (!ShortcutHelper.inRange(startAngle, ShortcutConfig.ANGLE_90, ShortcutConfig.ANGLE_270)) {
					opacity = (endAngle - ShortcutConfig.ANGLE_90) / slice.getSweep();
				} else if (!ShortcutHelper.inRange(endAngle, ShortcutConfig.ANGLE_90, ShortcutConfig.ANGLE_270)) {
					opacity = (ShortcutConfig.ANGLE_270 - startAngle) / slice.getSweep();
				} else {
					opacity = 1;
				}

				// A slot needs more than a quarter of its sweep inside the span to be drawn.
				if (opacity <= 0.25f) {
					opacity = 0;
				}
			}

			if (opacity > 0) {

				Drawable icon = slice.getIcon();
				if (null == icon) {
					icon = emptyItemDrawable;
				}

				// From API 23, every icon except a contact's is scaled by the opacity as well.
				if (null != icon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (null == slice || null == slice.getType()
							|| !slice.getType().equals(Slice.ItemType.CONTACT)) {
						icon = ShortcutHelper.scaleDrawable(icon, opacity);
					}
				}

				// The renderer turns the item centre, size and opacity into bounds inside
				// scratchRect.
				itemRenderer.render(itemX, itemY, itemSize, opacity, scratchRect);

				if (icon != null) {
					icon.setBounds(scratchRect);
				} else if (emptyItemDrawable != null) {
					emptyItemDrawable.setBounds(scratchRect);
					icon = emptyItemDrawable;
				}

				// With no icon and no empty-item drawable the slot is left blank but stays tappable.
				if (icon != null) {
					icon.draw(canvas);
				}

				// The hit area follows the drawn position, so taps track the current rotation.
				slice.setHitArea(itemX, itemY, itemSize);
				slice.setEnabled(true);
			}
		}
	}

	private void drawPageDots(Canvas canvas, int inactiveAlpha, int selectedColor, int color, boolean showSelected) {
		// Dots stack vertically dotMargin from the left edge, or from the right edge when
		// mirrored, roughly centred on the wheel's y. Integer maths: radius 4 and spacing 10 with
		// 3 pages gives cy = y - 21 - 4, so dots sit at y - 25, y - 7 and y + 11.
		if (pageCount > 1) {
			float x = mirrored ? width - dotMargin : dotMargin;
			float cy = bounds.y;
			if (pageCount % 2 == 0) {
				cy -= (dotRadius + dotSpacing) * pageCount / 2;
				cy += dotSpacing / 2;
			} else {
				cy -= (dotRadius + dotSpacing) * pageCount / 2;
				cy -= dotRadius;
			}

			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < pageCount; i++) {
				int r = 0;
				float y = 0;
				// During a page change showSelected is false, so every dot is drawn alike.
				if (currentPage == i && showSelected) {
					paint.setColor(selectedColor);
					y = cy + (dotRadius * 2 + dotSpacing) * i;
					r = selectedDotRadius;
				} else {
					paint.setColor(color);
					y = cy + (dotRadius * 2 + dotSpacing) * i;
					r = dotRadius;
				}

				canvas.drawCircle(x, y, r, paint);
			}
		}
	}

	private boolean hasFlag(int flags, int flag) {
		// True only when every bit of flag is set in flags.
		return (flags & flag) == flag;
	}

	/**
	 * Resets page state so the next layout with pages loads page 0, and builds the theme from the
	 * WHEEL_THEME setting, which defaults to LIGHT.
	 */
	public void init() {
		needsLayout = false;
		mirrored = true;
		startAngleOffset = 0;

		currentPage = -1;
		targetPage = -1;

		snapPending = false;
		flinging = false;

		itemRenderer = new DefaultItemRenderer();
		paint = new Paint();
		paint.setStrokeWidth(1.5f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);

		dotRadius = ShortcutHelper.dpToPx(getContext(), 2);
		selectedDotRadius = ShortcutHelper.dpToPx(getContext(), 2.5f);
		dotSpacing = ShortcutHelper.dpToPx(getContext(), 5);
		dotMargin = ShortcutHelper.dpToPx(getContext(), 10);

		theme = new WheelStyle(getContext(), ShortcutHelper
				.getBarStyle(SettingStore.getSetting(getContext(), "WHEEL_THEME", "LIGHT")));
	}

	/**
	 * The argument is ignored and no layout is requested; the flag only takes effect in the next
	 * onLayout pass.
	 */
	public void invalidateLayout(int changeFlags) {
		needsLayout = true;
	}

	private void layoutWheel(int l, int t, int w, int h) {
		// A zero-sized pass keeps the previous geometry.
		if ((w == 0) || (h == 0)) {
			return;
		}

		left = l;
		top = t;
		width = w;
		height = h;

		layoutRect.set(l, t, l + w, t + h);
		innerLayoutRect.set(l + itemSize * 2 + itemPadding * 2, t + itemSize * 2 + itemPadding * 2,
				l + w, t + h - itemSize * 2 - itemPadding * 2);
		setupBounds(w, h);

		if (pageCount > 0) {
			// Only the first layout with pages selects page 0; later layouts keep the current
			// page.
			if (currentPage == -1) {
				currentPage = 0;
				targetPage = -1;
				currentPageItems = adapter.checkLayout(0, mirrored);
				nextPageItems = null;
			}

			if (!needsLayout) {
				updateRadii();
			}
		}
	}

	/**
	 * Horizontal offset of the centre from the middle, as a fraction of the width: at level 2 a
	 * 400 px mirrored view puts the centre at 400 * 0.95 = 380. Level 1 puts it on the edge, and
	 * unknown levels act like level 2.
	 */
	private float levelFactor(int level) {
		if (level == 1) {
			return 0.5f;
		} else if (level == 2) {
			return 0.45f;
		} else if (level == 3) {
			return 0.4f;
		} else if (level == 4) {
			return 0.35f;
		}
		return 0.45f;
	}

	public void addPage(int position, Ring newItem) {
		// A position past the end appends; the shown ring object is not replaced.
		if (position >= pageCount) {
			position = pageCount;
		}

		adapter.insertLayout(position, newItem);
		pageCount++;

		// Inserting at or before the current index pushes the shown ring one place later, so
		// currentPage is bumped to keep pointing at it.
		if (position <= currentPage) {
			currentPage++;
		}
	}

	/**
	 * An existing WheelStyle is reloaded only when the style resource differs. Nothing is
	 * invalidated, so new colours appear on the next draw.
	 */
	public void setTheme(String theme) {
		Context context = getContext();
		int barStyle = ShortcutHelper.getBarStyle(theme);

		if (this.theme != null) {
			if (barStyle == this.theme.getStyleRes()) {
				return;
			}
			this.theme.loadStyle(context, barStyle);
		} else {
			this.theme = new WheelStyle(context, barStyle);
		}
	}

	public void setItemAt(String pageId, Section section, int position, int appTag) {
		// An unknown page id is ignored.
		Ring layout = adapter.findLayout(pageId);
		if (layout != null) {
			layout.setSlice(section, position, appTag);
		}
	}

	public void setItemShortcut(String pageId, Section section, int position, Slice shortcut) {
		Ring layout = adapter.findLayout(pageId);
		if (layout != null) {
			layout.setSlice(section, position, shortcut);
		}
	}

	/**
	 * Only the size fields and icons change here; the ring radii follow when layoutWheel next runs
	 * updateRadii.
	 */
	public void setShape(String size, String shape, boolean isForCurrentPage) {
		applyPresetSize(size, shape);
		adapter.loadIcons(getContext(), size, shape);
	}

	private void setupBounds(int w, int h) {
		// WHEEL_LEVEL is reread from settings on each call and must parse as an integer.
		float offset = levelFactor(Integer
				.parseInt(SettingStore.getSetting(getContext(), "WHEEL_LEVEL", "2")));
		float x = (int) (w * (mirrored ? (.5f + offset) : (.5f - offset)));
		float y = (int) (h * .5f);
		int r = computeRadius(wheelSize, w, h);

		bounds = new Circle(x, y, r);
		// The inner circle loses two item sizes and two paddings from the outer radius.
		innerBounds = new Circle(x, y, r - itemSize * 2 - itemPadding * 2);

		if (wheelDrawable != null) {
			wheelDrawable.setBounds(bounds.bounds());
		}
		if (innerWheelDrawable != null) {
			innerWheelDrawable.setBounds(innerBounds.bounds());
		}
	}

	/**
	 * Values are in dp; any size string other than BIG or SMALL gets the normal values. A square
	 * shape then sets smaller items with wider padding, for example BIG gives 20 dp items with 12
	 * dp padding.
	 */
	private void applyPresetSize(String size, String shape) {
		if (size.equals("BIG")) {
			wheelSize = ShortcutHelper.dpToPx(getContext(), 188);
			itemSize = ShortcutHelper.dpToPx(getContext(), 22);
			itemPadding = ShortcutHelper.dpToPx(getContext(), 8);
		} else if (size.equals("SMALL")) {
			wheelSize = ShortcutHelper.dpToPx(getContext(), 148);
			itemSize = ShortcutHelper.dpToPx(getContext(), 18);
			itemPadding = ShortcutHelper.dpToPx(getContext(), 6);
		} else {
			wheelSize = ShortcutHelper.dpToPx(getContext(), 168);
			itemSize = ShortcutHelper.dpToPx(getContext(), 20);
			itemPadding = ShortcutHelper.dpToPx(getContext(), 8);
		}

		if ("SQUARE".equals(shape)) {
			if (size.equals("BIG")) {
				itemSize = ShortcutHelper.dpToPx(getContext(), 20);
				itemPadding = ShortcutHelper.dpToPx(getContext(), 12);
			} else if (size.equals("SMALL")) {
				itemSize = ShortcutHelper.dpToPx(getContext(), 16);
				itemPadding = ShortcutHelper.dpToPx(getContext(), 10);
			} else {
				itemSize = ShortcutHelper.dpToPx(getContext(), 18);
				itemPadding = ShortcutHelper.dpToPx(getContext(), 12);
			}
		}
	}

	/**
	 * Returns whether anything changed. Only the shown ring's direction flips now; other pages get
	 * the new value when checkLayout next loads them, and the new geometry waits for the next
	 * layout pass.
	 */
	public boolean setMirrored(boolean value) {
		if (value != mirrored) {
			mirrored = value;

			if (null != currentPageItems)
				currentPageItems.setClockwise(value);

			startAngleOffset = mirrored ? 0 : ShortcutConfig.ANGLE_180;

			needsLayout = true;

			return true;
		}

		return false;
	}

	public void refreshAppIcons() {
		// Reloads icons of labelled application slices on every page; other slice types keep their
		// icons.
		for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
			Ring ring = adapter.getLayout(pageIndex);
			for (int i = 0; i < ring.getInnerSlices().length; i++) {
				Slice slice = ring.getInnerSlices()[i];
				if (slice != null && slice.getLabel() != null) {
					if (slice.getType() == Slice.ItemType.APPLICATION) {
						slice.setIcon(ShortcutHelper.getShortcutIcon(getContext(), slice));
					}

				}
			}

			for (int j = 0; j < ring.getOuterSlices().length; j++) {
				Slice slice = ring.getOuterSlices()[j];
				if (slice != null && slice.getLabel() != null) {
					if (slice.getType() == Slice.ItemType.APPLICATION) {
						slice.setIcon(ShortcutHelper.getShortcutIcon(getContext(), slice));
					}
				}
			}
		}
	}

	public void reloadShortcut(String label) {
		for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
			Ring ring = adapter.getLayout(pageIndex);
			for (int i = 0; i < ring.getInnerSlices().length; i++) {
				Slice slice = ring.getInnerSlices()[i];
				// Labels match case-insensitively; each match is replaced by a freshly loaded
				// slice at the same section and index.
				if (slice != null && slice.getLabel() != null && slice.getLabel().equalsIgnoreCase(label)) {
					try {
						Logger.debug("shortcut.getData(): " + slice.getLabel());
						Logger.debug("shortcut.getPageId(): " + slice.getCategory());
						Logger.debug("shortcut.getPositionInPage(): " + slice.getSection());
						Logger.debug("shortcut.getType(): " + slice.getType());
						Slice refreshedSlice = ShortcutProvider.getShortcut(getContext(), slice.getCategory(), slice.getSection(),
								slice.getIndex());
						ring.setSlice(refreshedSlice.getSection(), refreshedSlice.getIndex(), refreshedSlice);
					} catch (Exception ex) {
					}
				}
			}

			for (int j = 0; j < ring.getOuterSlices().length; j++) {
				Slice slice = ring.getOuterSlices()[j];
				if (slice != null && slice.getLabel() != null && slice.getLabel().equalsIgnoreCase(label)) {
					try {
						Slice refreshedSlice = ShortcutProvider.getShortcut(getContext(), slice.getCategory(), slice.getSection(),
								slice.getIndex());
						ring.setSlice(refreshedSlice.getSection(), refreshedSlice.getIndex(), refreshedSlice);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	public void removePage(int position) {
		// The last remaining page cannot be removed, and out-of-range positions are ignored.
		if (pageCount <= 1 || position < 0 || position >= pageCount) {
			return;
		}

		// The ring is removed first, so the one fetched below is the page now shown.
		adapter.removeLayout(position);

		if (currentPage == position && currentPageItems != null) {
			// Removing the current last page moves the view back one page; otherwise the next
			// page takes its index.
			if (position == (pageCount - 1)) {
				currentPage = pageCount - 2;
			}

			currentPageItems = adapter.checkLayout(currentPage, mirrored);
		} else if (position < currentPage) {
			// Removing an earlier page moves the shown ring one index down.
			currentPage--;
		}

		// Decremented last because the branches above compare against the old count: with 3 pages,
		// removing current page 2 sets currentPage to 1.
		pageCount--;
	}

	private void onAnimationTick() {
		// Called at the start of onDraw; setAngle inside advanceAnimation invalidates again, so
		// the animation ticks once per frame until animating clears.
		if (!animating) {
			return;
		}

		long now = SystemClock.uptimeMillis();
		// startFling seeds lastFrameTime, so the first gap is measured from the release.
		long deltaTime = now - lastFrameTime;
		lastFrameTime = now;

		advanceAnimation(deltaTime);
	}

	private void prepareAdjacentPage(boolean forward) {
		float startAngle, endAngle;
		if (forward) {
			// Page indexes wrap: forward from the last page goes to 0 and backward from 0 goes to
			// the last.
			targetPage = currentPage == pageCount - 1 ? 0 : currentPage + 1;
			nextPageItems = adapter.checkLayout(targetPage, mirrored);
			if (mirrored) {
				startAngle = ShortcutConfig.ANGLE_270;
				endAngle = ShortcutConfig.ANGLE_90;
			} else {
				startAngle = ShortcutConfig.ANGLE_90;
				endAngle = ShortcutConfig.ANGLE_270;
			}

		} else {
			targetPage = (currentPage == 0 ? pageCount : currentPage) - 1;
			nextPageItems = adapter.checkLayout(targetPage, mirrored);
			if (mirrored) {
				startAngle = ShortcutConfig.ANGLE_90;
				endAngle = ShortcutConfig.ANGLE_270;
			} else {
				startAngle = ShortcutConfig.ANGLE_270;
				endAngle = ShortcutConfig.ANGLE_90;
			}
		}

		// The sign of the step depends on direction and mirroring, so the incoming ring trails on
		// the side being rotated in.
		pageAngleStep = startAngle - endAngle;
	}

	private Slice findItemAt(float touchX, float touchY) {
		if (currentPageItems != null) {
			return currentPageItems.hitTest(touchX, touchY);
		}
		return null;
	}

	/**
	 * Null until the first layout builds the geometry.
	 */
	public final Circle getWheelBounds() {
		return bounds;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The animation advances first so this frame draws the updated angle.
		onAnimationTick();
		if (null != wheelDrawable) {
			((ShapeDrawable) wheelDrawable).getPaint().setColor(theme.getOuterBgColor());
			wheelDrawable.draw(canvas);

			paint.setColor(theme.getOuterStrokeColor());
			paint.setStyle(Paint.Style.STROKE);
			// The 1.5 px inset matches the paint's stroke width so the ring is not clipped at the
			// disc edge.
			canvas.drawArc(bounds.getX() - bounds.getRadius() + 1.5f, bounds.getY() - bounds.getRadius() + 1.5f,
					bounds.getX() + bounds.getRadius() - 1.5f, bounds.getY() + bounds.getRadius() - 1.5f, 0, 360, false, paint);
		}

		if (null != innerWheelDrawable) {
			((ShapeDrawable) innerWheelDrawable).getPaint().setColor(theme.getInnerBgColor());
			innerWheelDrawable.draw(canvas);

			paint.setColor(theme.getInnerStrokeColor());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(innerBounds.getX() - innerBounds.getRadius() + 1.5f,
					innerBounds.getY() - innerBounds.getRadius() + 1.5f, innerBounds.getX() + innerBounds.getRadius() - 1.5f,
					innerBounds.getY() + innerBounds.getRadius() - 1.5f, 0, 360, false, paint);
		}

		// The outer section always draws 6 slots and the inner 5; currentPageItems must already be
		// loaded by a layout with pages.
		drawItems(canvas, currentPageItems, (float) Math.toRadians(angle), Section.OUTER, 6);
		if (nextPageItems != null) {
			drawItems(canvas, nextPageItems, (float) Math.toRadians(angle) + pageAngleStep, Section.OUTER, 6);
		}

		drawItems(canvas, currentPageItems, (float) Math.toRadians(angle), Section.INNER, 5);
		if (nextPageItems != null) {
			drawItems(canvas, nextPageItems, (float) Math.toRadians(angle) + pageAngleStep, Section.INNER, 5);
		}

		boolean showHighlightedDot = false;
		// The current page's dot is highlighted only when no neighbour is attached or on the frame
		// that ends a page change.
		if (snapPending || nextPageItems == null) {
			showHighlightedDot = true;
		}
		// The swap happens after the rings are drawn, so this frame still shows both. A fling
		// adopts the new page; a return drops the neighbour and keeps the current page.
		if (snapPending && nextPageItems != null) {
			snapPending = false;

			angle = 0;
			if (flinging) {
				currentPage = targetPage;
				currentPageItems = nextPageItems;
			}
			targetPage = -1;
			nextPageItems = null;
			flinging = false;
		}

		drawPageDots(canvas, 4, Color.WHITE, Color.LTGRAY, showHighlightedDot);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int currentWidth = r - l;
		int currentHeight = b - t;

		if (width != currentWidth || height != currentHeight || left != l || top != t || needsLayout) {
			// Geometry is built in the view's own coordinates, so the origin passed in is 0,0.
			layoutWheel(0, 0, currentWidth, currentHeight);

			needsLayout = false;
		}
		super.onLayout(changed, l, t, r, b);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int desiredWidth;
		int desiredHeight;

		// In EXACTLY mode -1 is a placeholder that resolveSpecSize replaces with the spec size.
		if (widthMode == MeasureSpec.EXACTLY) {
			desiredWidth = -1;
		} else {
			if (wheelSize >= 0) {
				desiredWidth = wheelSize + getPaddingLeft() + getPaddingRight();
				// Width is the diameter plus padding, widened by half the level factor: wheelSize
				// 300, no padding, level 2 gives 300 + (int)(300 * 0.45 / 2) = 367.
				desiredWidth = (int) (desiredWidth
						* levelFactor(Integer.parseInt(SettingStore.getSetting(getContext(), "WHEEL_LEVEL", "2")))
						/ 2.0f) + desiredWidth;
			} else {
				desiredWidth = widthSize;
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			desiredHeight = -1;
		} else {
			if (wheelSize >= 0) {
				// Height is twice the radius plus padding; a MATCH_PARENT wheel takes the offered
				// sizes instead.
				desiredHeight = wheelSize * 2 + getPaddingTop() + getPaddingBottom();
			} else {
				desiredHeight = heightSize;
			}
		}

		desiredWidth = Math.max(desiredWidth, this.getSuggestedMinimumWidth());
		desiredHeight = Math.max(desiredHeight, this.getSuggestedMinimumHeight());

		desiredWidth = resolveSpecSize(desiredWidth, widthMeasureSpec);
		desiredHeight = resolveSpecSize(desiredHeight, heightMeasureSpec);

		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	private void startFling() {
		dragging = false;

		// A unit of 1 gives pixels per millisecond, the time scale advanceAnimation uses.
		velocityTracker.computeCurrentVelocity(1);
		velocity.set(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
		updateDragVector(lastTouchX, lastTouchY);

		// The cross product of velocity and the centre-ward vector, divided by r squared and
		// scaled by 22, stands in for the turn rate before clamping to ±0.3.
		float absoluteAngularVelocity = velocity.cross(dragVector);
		absoluteAngularVelocity /= (bounds.getRadius() * bounds.getRadius());
		absoluteAngularVelocity *= 22;

		// Set a minimum and maximum velocity
		if (absoluteAngularVelocity > 0.3f) {
			absoluteAngularVelocity = 0.3f;
		} else if (absoluteAngularVelocity < -0.3f) {
			absoluteAngularVelocity = -0.3f;
		}

		angularVelocity = absoluteAngularVelocity;

		// A quick release in the direction the wheel is already turned flings on to the neighbour
		// at full speed.
		if (angularVelocity * angle > 0 && Math.abs(angularVelocity) > 0.05f) {
			boolean forward = angularVelocity > 0;
			angularVelocity = forward ? 0.30f : -0.30f;
			flinging = true;
		} else if (Math.abs(angle) > 0) {
			float angleRad = (float) Math.toRadians(angle);
			float angleRange = ShortcutConfig.ANGLE_270 - ShortcutConfig.ANGLE_90;
			float progress = Math.abs(angleRad) / angleRange;
			if (progress > 0.6) {
				angularVelocity = 0.30f * angle / Math.abs(angle);
				flinging = true;
			} else {
				angularVelocity = -0.30f * angle / Math.abs(angle);
				flinging = false;
			}
		}

		lastFrameTime = SystemClock.uptimeMillis();
		animating = true;
		invalidate();
	}

	private void startDrag(MotionEvent event, float x, float y) {
		// Resets the tap measure and the tracker, and takes the current touch angle as the
		// baseline for the first move.
		dragging = true;
		totalDrag = 0;

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}

		velocityTracker.addMovement(event);
		angularVelocity = 0;
		lastTouchAngle = bounds.angleDegrees(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// If there's only 1 layout set, ignore the flinging, but still respond
		// to actions
		if (pageCount <= 1) {
			// With at most one page there is no rotation: DOWN records the pressed item and
			// reports outside touches, and UP fires the click.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (touchOutsideListener != null && !bounds.containsPoint(x, y)) {
					touchOutsideListener.onTouchOutside();
				}
				pressedItem = findItemAt(x, y);
				break;

			case MotionEvent.ACTION_UP:
				if (itemClickListener != null && pressedItem != null && pressedItem == findItemAt(x, y)) {
					itemClickListener.onItemClick(this, pressedItem);
				} else {
					return true;
				}
				break;

			default:
				return true;
			}

			return true;
		}

		// A multi-page touch leaving the circle ends an active drag with a fling, or reports an
		// outside touch on DOWN.
		if (!bounds.containsPoint(x, y)) {
			if (dragging) {
				startFling();
			} else if (touchOutsideListener != null && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)) {
				touchOutsideListener.onTouchOutside();
			}
			return true;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		default:
			return true;

		case MotionEvent.ACTION_DOWN:
			if (!dragging) {
				startDrag(event, x, y);
			}

			pressedItem = findItemAt(x, y);
			break;

		case MotionEvent.ACTION_UP:
			if (itemClickListener != null && pressedItem != null && pressedItem == findItemAt(x, y)) {
				// A rotation of 0.7 degrees or more in total turns the gesture into a drag, not a
				// click.
				if (totalDrag < 0.7f) {
					itemClickListener.onItemClick(this, pressedItem);
				}
			}
			// Fall through to ACTION_CANCEL
		case MotionEvent.ACTION_CANCEL:
			// startFling reads the tracker, so it must run before the tracker is recycled below.
			if (dragging) {
				startFling();
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// A move without a prior drag only starts one, so rotation begins on the next move.
			if (!dragging) {
				startDrag(event, x, y);
				return true;
			}

			velocityTracker.addMovement(event);

			lastTouchX = x;
			lastTouchY = y;

			updateDragVector(x, y);

			// Damp the rotation the farther the touch is from the wheel center
			float maxLegalDragSq = bounds.getRadius() * bounds.getRadius();
			float actualDragSq = (dragVector.x * dragVector.x + dragVector.y * dragVector.y);
			// The squared touch distance as a fraction of the squared radius picks one of 20
			// damping buckets. The factor is 0 at the centre and about 0.8 near the rim. At half
			// the radius the fraction is 0.25, so v = 5, x = 15 and d = (1 - 225/400) * 0.8 =
			// 0.35. A touch on the rim itself falls in the last bucket.
			int v = Math.min((int) (actualDragSq / maxLegalDragSq * dragDamping.length), dragDamping.length - 1);
			float d = dragDamping[v];

			float newTouchAngle = bounds.angleDegrees(x, y);
			float normalizedAngle = Circle.normalizeAngle(newTouchAngle, lastTouchAngle);
			// The angle change is negated, then damped by the touch distance from the centre.
			float angleDelta = -1 * (normalizedAngle);

			angleDelta = angleDelta * d;

			setAngle(angle + angleDelta);
			lastTouchAngle = newTouchAngle;
			totalDrag += Math.abs(angleDelta);

			// The sign of the angle, read through the mirroring, picks the neighbour to attach; it
			// is reloaded on every move while the wheel is off rest.
			if (angle != 0) {
				boolean forward;
				if (mirrored) {
					forward = angle < 0;
				} else {
					forward = angle > 0;
				}

				prepareAdjacentPage(forward);
			}

			// A move during an animation stops it, so the finger takes over from the current
			// angle.
			if (animating) {
				animating = false;
				return true;
			}

			break;
		}

		return true;
	}

	private void updateDragVector(float touchX, float touchY) {
		float dx = bounds.x - touchX;
		float dy = bounds.y - touchY;

		dragVector.set(dx, dy);
	}

	private void updateRadii() {
		// Item centres sit one item and one padding inside the rim: radius 300, item 20 and
		// padding 8 give outer 272 and inner 216.
		outerRadius = (int) (bounds.radius - itemSize - itemPadding);
		innerRadius = outerRadius - itemSize * 2 - itemPadding * 2;

		invalidate();
	}

	public interface OnWheelItemClickListener {
		void onItemClick(WheelView wheel, Slice slice);
	}

	/** Called whenever user flings a wheel to a new page */
	public interface OnWheelPageChangedListener {
		void onPageChanged(int newIndex);
	}

	public void setOnWheelItemClickListener(OnWheelItemClickListener mWheelItemClickListener) {
		this.itemClickListener = mWheelItemClickListener;
	}

	public void setOnWheelPageChangedListener(OnWheelPageChangedListener mWheelPageChangedListener) {
		this.pageChangedListener = mWheelPageChangedListener;
	}

	private VelocityTracker velocityTracker;

	private WheelStyle theme;

	public interface OnWheelTouchOutsideListener {
		void onTouchOutside();
	}

	/**
	 * Replaces the adapter and count but not currentPage, so page 0 is selected only if no page
	 * was chosen yet; no new layout is requested.
	 */
	public void setAdapter(LayoutList adapter) {
		this.adapter = adapter;
		this.pageCount = adapter.size();
		invalidate();
	}

	/**
	 * Degrees of rotation away from the current page's rest position.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	public void setEmptyItemDrawable(Drawable drawable) {
		// Redraws only once geometry exists; before that the next draw picks it up.
		emptyItemDrawable = drawable;
		if (bounds != null) {
			invalidate();
		}
	}

	public void setInnerWheelColor(int color) {
		setInnerWheelDrawable(ShortcutHelper.createColorCircle(color));
	}

	public void setInnerWheelDrawable(Drawable drawable) {
		// Bounds are applied now if the geometry exists, otherwise setupBounds applies them;
		// nothing is invalidated.
		innerWheelDrawable = drawable;

		if (innerBounds != null) {
			this.innerWheelDrawable.setBounds(innerBounds.bounds());
		}
	}

	public void setOnWheelTouchOutside(OnWheelTouchOutsideListener touchOutsideListener) {
		this.touchOutsideListener = touchOutsideListener;
	}

	public void setWheelColor(int backgroundColor) {
		setWheelDrawable(ShortcutHelper.createColorCircle(backgroundColor));
	}

	public void setWheelDrawable(Drawable drawable) {
		// Requires a drawable once geometry exists, since its bounds are set at once; before that
		// setupBounds sets them.
		wheelDrawable = drawable;
		if (bounds != null) {
			wheelDrawable.setBounds(bounds.bounds());
			invalidate();
		}
	}

	public void setWheelRadius(int newSize) {
		// -1 (MATCH_PARENT) is accepted; the new radius takes effect at the next measure and
		// layout.
		if (newSize < -1) {
			throw new IllegalArgumentException("Invalid Wheel Radius: " + newSize);
		}

		wheelSize = newSize;
	}

	// ============================================================================================
	// INNER CLASSES
	// ============================================================================================

	static class Vector2 {
		/**
		 * Plain mutable pair reused for the drag and velocity vectors.
		 */
		float x;
		float y;

		Vector2() {
		}

		/**
		 * The z component of the 2D cross product, whose sign tells which way a vector turns
		 * relative to other.
		 */
		float cross(Vector2 other) {
			return this.x * other.y - this.y * other.x;
		}

		void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "Vector: (" + x + ", " + y + ")";
		}
	}
}
