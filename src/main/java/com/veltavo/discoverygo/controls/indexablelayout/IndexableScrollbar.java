/*
 * Draws a vertical strip of index characters beside a list and turns touches on it into list
 * positions. An IndexAdapter supplies character and position pairs. rebuildViews caches them as
 * IndexEntry objects, can fill in every absent letter from A to Z, and inflates one row per entry
 * sized to the strip's height. onTouchEvent maps the touch's y to a row through perCharHeight,
 * reports that entry's position to the adapter and highlights the nearest real entry at or above
 * it. Nothing is drawn until an adapter and a row layout are both set, and once a Timer is
 * assigned, each touch or scrollToEntry shows the strip again and restarts a delayed fade-out.
 */
package com.veltavo.discoverygo.controls.indexablelayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndexableScrollbar extends LinearLayout {

    /**
     * Starting requested text size in sp, used until useDefaultDimensions replaces it.
     */
    private static final int MAX_TEXT_SIZE = 16;
    /**
     * One entry per row, built from the adapter and, in full-alphabet mode, extended with filler
     * letters; null means it must be rebuilt from the adapter.
     */
    public List<IndexEntry> mAlphabetCache;
    /**
     * While this is null, touches never trigger a fade; assigning a Timer makes the strip hide
     * itself after mFadeTimeout ms.
     */
    public Timer mFadeTimer;
    /**
     * Colour resource for filler letters; 0 leaves their text colour as inflated.
     */
    public int mMissingTextColor;
    private IndexAdapter mAdapter;
    /**
     * Height in px of one row, read from the first laid-out child; 0 means not yet known.
     */
    private int perCharHeight = 0;
    /**
     * Row layout and TextView id resources; while either is 0, rebuildViews draws nothing.
     */
    private int mCharacterLayoutGroup = 0;
    private int mCharacterTextView = 0;
    /**
     * Colour resources for the highlighted and other rows; highlighting is skipped unless both are
     * non-zero.
     */
    private int mSelectedTextColor = 0;
    private int mUnselectedTextColor = 0;
    private int mRequestedTextSize = MAX_TEXT_SIZE;
    /**
     * Side margins in dp, converted to px when rows are laid out.
     */
    private int mRequestedPaddingLeft = 0;
    private int mRequestedPaddingRight = 0;
    /**
     * Weak references to each row's TextView, in the same order as mAlphabetCache, so index i in
     * both names the same row.
     */
    private List<WeakReference<TextView>> mCharViews;
    /**
     * Per-row count of filler entries inserted up to that row; in full-alphabet mode touches are
     * ignored until it exists.
     */
    private SparseArray<Integer> mAlphabetOffsetArray;
    private TimerTask mFadeTimerTask;
    /**
     * Delay before the fade starts and length of the fade, both in ms.
     */
    public long mFadeTimeout = 0;
    public long mFadeDuration = 0;
    /**
     * When true, every letter from A to Z is shown even if the adapter lacks it.
     */
    public boolean mFullAlphabetMode = false;
    public IndexableScrollbar(Context context) {
        super(context);
        this.mMissingTextColor = 0;
        init();
    }

    public IndexableScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMissingTextColor = 0;
        init();
    }

    public IndexableScrollbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mMissingTextColor = 0;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndexableScrollbar(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mMissingTextColor = 0;
        init();
    }

    /**
     * Called by every constructor, so rows stack vertically and the weak-reference list exists
     * before any rebuild.
     */
    private void init() {
        this.requestDisallowInterceptTouchEvent(false);

        setOrientation(LinearLayout.VERTICAL);

        mCharViews = new ArrayList<WeakReference<TextView>>();
    }

    /**
     * Goes through invalidate, which drops both caches and rebuilds the rows for the new adapter.
     */
    public void setAdapterInterface(IndexAdapter indexAdapter) {
        mAdapter = indexAdapter;
        invalidate();
    }

    /**
     * Supplies the row layout ids that rebuildViews needs before it draws anything.
     */
    public final void useDefaultCharacterLayout() {
        mCharacterLayoutGroup = R.layout.row_show_indexable_entry;
        mCharacterTextView = R.id.text_view;
        rebuildViews();
    }

    public final void useDefaultTextColors() {
        mSelectedTextColor = R.color.shows_az_text_selected;
        mUnselectedTextColor = R.color.shows_az_text_unselected;
        rebuildViews();
    }

    public final void useDefaultDimensions() {
        Resources res = getResources();
        // getDimension is in pixels; it is converted to sp and truncated, then capped at 16, the
        // same as MAX_TEXT_SIZE.
        mRequestedTextSize = Math.min((int) (res.getDimension(R.dimen.shows_az_text) / res.getDisplayMetrics().scaledDensity), 16);
        // Margins are held in dp here and turned back into px by dpToPx at layout, so a value can
        // shift by a pixel through rounding.
        mRequestedPaddingLeft = pxToDp(getContext(), res.getDimension(R.dimen.shows_az_margins));
        mRequestedPaddingRight = pxToDp(getContext(), res.getDimension(R.dimen.shows_az_margins));
        rebuildViews();
    }

    /**
     * Restarts the fade only once a Timer has been assigned, so fading stays off by default.
     */
    private void fadeIfTimerSet() {
        if (mFadeTimer == null) {
            return;
        }
        restartFadeTimer();
    }

    /**
     * Shows the strip at once and replaces any pending fade with one that starts after
     * mFadeTimeout ms; mFadeTimer must be set before this is called.
     */
    public final void restartFadeTimer() {
        this.setVisibility(View.VISIBLE);
        this.clearAnimation();

        // Cancelling the old task and purging the timer stops an earlier fade from hiding the
        // strip during a newer touch.
        if (mFadeTimerTask != null) {
            mFadeTimerTask.cancel();
        }
        if (mFadeTimer != null) {
            mFadeTimer.purge();
        }
        // The task runs on the Timer's thread, so the animation is started, and the view later
        // hidden, through post on the UI thread.
        mFadeTimerTask = new TimerTask() {
            @Override
            public void run() {
                //dynamically create an animation
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(mFadeDuration);
                fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                // With fill disabled the alpha snaps back after the animation, and the strip stays
                // hidden only because onAnimationEnd sets it GONE.
                fadeOutAnimation.setFillBefore(false);
                fadeOutAnimation.setFillAfter(false);
                fadeOutAnimation.setFillEnabled(false);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(fadeOutAnimation);
                    }
                });
            }
        };
        mFadeTimer.schedule(mFadeTimerTask, mFadeTimeout);
    }

    /**
     * Every invalidate drops both caches and re-inflates all rows.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        mAlphabetCache = null;
        mAlphabetOffsetArray = null;
        rebuildViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Waits 500 ms, then drops the caches and rebuilds so the rows are sized for the new
        // height.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlphabetCache = null;
                mAlphabetOffsetArray = null;
                rebuildViews();
            }
        }, 500);
    }

    private void rebuildViews() {
        // Nothing is built until an adapter and both layout ids exist; setting any of them later
        // runs this again.
        if (mAdapter == null || mCharacterLayoutGroup == 0 || mCharacterTextView == 0) {
            return;
        }

        // mCharViews is cleared along with the child views so both lists keep matching indexes.
        removeAllViews();
        mCharViews.clear();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The cache is read from the adapter only after invalidate or a size change has cleared
        // it; otherwise the existing entries are reused.
        if (mAlphabetCache == null) {
            mAlphabetCache = new ArrayList<>();
            for (Pair<Character, Integer> character : mAdapter.getAlphabet()) {
                mAlphabetCache.add(new IndexEntry(character, true));
            }
        }
        if (mAlphabetCache.size() == 0) {
            return;
        }

        // Example: the adapter gives '#'→0, 'A'→0, 'C'→5. '#' gets offset 0 and 'A' 0; 'B' is
        // inserted as a filler pointing at A's position 0 with offset 1; 'C' keeps offset 1; 'D'
        // to 'Z' are appended pointing at the last position, 5, with offsets 2 to 24. Letters must
        // arrive in ascending order for this walk.
        if (mFullAlphabetMode) {
            mAlphabetOffsetArray = new SparseArray<Integer>();
            // Fill out missing characters
            char last = 'A';
            int index = 0;
            // characters before 'A' (such as digits) get no offset
            for (; index < mAlphabetCache.size(); index ++) {
                char current = mAlphabetCache.get(index).characterMap.first;
                if (current < 'A') {
                    mAlphabetOffsetArray.put(index, 0);
                } else {
                    break;
                }
            }
            int offsetTotal = 0;
            // walk the letters from 'A' on, inserting each one the adapter doesn't provide
            for (; index < mAlphabetCache.size(); index ++) {
                char current = mAlphabetCache.get(index).characterMap.first;
                if (last == current) {
                    mAlphabetOffsetArray.put(index, offsetTotal);
                } else if (index < mAlphabetCache.size() && last < current) {
                    // Inserts one filler for each skipped letter, each pointing at the position of
                    // the entry before it, and advances index past each insert so it stays on the
                    // real letter.
                    while (index < mAlphabetCache.size() && last < mAlphabetCache.get(index).characterMap.first) {
                        Pair<Character, Integer> missingCharacter = new Pair<>(last,
                                index == 0 ? 0 : mAlphabetCache.get(index - 1).characterMap.second);
                        mAlphabetOffsetArray.put(index, ++offsetTotal);
                        mAlphabetCache.add(index, new IndexEntry(missingCharacter, false));
                        index ++;
                        last ++;
                    }
                    // Steps back one so the outer loop's increments land back on the real letter,
                    // which the equal branch then records.
                    index --;
                    last --;
                }
                last ++;
            }

            // Letters after the adapter's last one, up to 'Z', are appended pointing at the final
            // entry's position.
            for (; last <= 'Z'; last ++) {
                Pair<Character, Integer> missingCharacter = new Pair<>(last,
                        mAlphabetCache.get(mAlphabetCache.size() - 1).characterMap.second);
                mAlphabetCache.add(index, new IndexEntry(missingCharacter, false));
                mAlphabetOffsetArray.put(index, ++offsetTotal);
                index ++;
            }
        }

        // Row height used only for text sizing: strip height minus padding split evenly, e.g. 1080
        // px over 27 rows gives 40 px.
        int perCharHeight = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mAlphabetCache.size();
        // Before the first measure the height is 0, so a row is guessed as screen height over 1.5
        // times the row count in integer steps, e.g. 1920 / (27*3/2 = 40) = 48 px.
        if (perCharHeight == 0) {
            Point screenSize = getDisplaySize(getContext());
            perCharHeight = screenSize.y / (mAlphabetCache.size() * 3/2);
        }
        // Text is kept one unit below the row height in dp, e.g. 48 px at density 3 gives 16 dp,
        // so min(16, 15) = 15.
        int textSize = Math.min(mRequestedTextSize, pxToDp(getContext(), Math.max(0, perCharHeight)) - 1);

        // Weight 1 gives every row an equal share of the strip's height; all rows share one params
        // object.
        TableLayout.LayoutParams indexableLayoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        indexableLayoutParams.setMargins(dpToPx(getContext(), mRequestedPaddingLeft), 0, dpToPx(getContext(), mRequestedPaddingRight), 0);
        for (IndexEntry entry : mAlphabetCache) {
            ViewGroup indexableRow = (ViewGroup) inflater.inflate(mCharacterLayoutGroup, this, false);
            TextView view = (TextView) indexableRow.findViewById(mCharacterTextView);

            view.setText(entry.characterMap.first.toString());
            // Real entries take the unselected colour and fillers the missing colour; a 0 resource
            // leaves the inflated colour.
            if (entry.exists) {
                if (mUnselectedTextColor != 0) {
                    view.setTextColor(ContextCompat.getColor(getContext(), mUnselectedTextColor));
                }
            } else {
                if (mMissingTextColor != 0) {
                    view.setTextColor(ContextCompat.getColor(getContext(), mMissingTextColor));
                }
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            mCharViews.add(new WeakReference<>(view));
            indexableRow.setEnabled(false);
            indexableRow.setLayoutParams(indexableLayoutParams);
            addView(indexableRow);
        }
        highlightSelected(0);

        // Row heights exist only after layout, so the row height used for touches is read from the
        // first child in a posted task; the local perCharHeight above only sizes text.
        post(new Runnable() {
            @Override
            public void run() {
                IndexableScrollbar.this.perCharHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, moves included, shows the strip again and pushes its fade back.
        fadeIfTimerSet();
        float y = event.getY();
        int index = 0;
        // Falls back to reading the first child when the posted measurement has not run or gave 0.
        if (perCharHeight == 0) {
            perCharHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        }
        if (perCharHeight != 0) {
            // Touch y divided by row height picks the row, e.g. y 130 with 40 px rows gives row 3;
            // touches above or below the strip clamp to the first or last row.
            index = (int) (y / perCharHeight);
            if (index >= getChildCount() || index < 0) {
                if (index >= getChildCount()) {
                    index = getChildCount() - 1;
                } else {
                    index = 0;
                }
            }
        }
        // In full-alphabet mode, touches are ignored until the fill pass has built
        // mAlphabetOffsetArray.
        if (mAlphabetCache != null && !mAlphabetCache.isEmpty() && (!mFullAlphabetMode || mAlphabetOffsetArray != null)) {
            IndexEntry entry = mAlphabetCache.get(index);
            // The adapter receives the entry's list position, so a filler letter jumps to the
            // position of the real entry before it.
            mAdapter.onIndexSelected(entry.characterMap.second);
            // Walks up past fillers so the highlight lands on a real entry; if none is above,
            // index ends at -1 and no row is highlighted.
            while (index >= 0 && !mAlphabetCache.get(index).exists) {
                index--;
            }
            highlightSelected(index);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Gives the row at position the selected colour and every other row a colour by whether it is
     * a filler; rows whose TextView has been collected are skipped.
     */
    private void highlightSelected(int position) {
        synchronized (this) {
            if (mSelectedTextColor == 0 || mUnselectedTextColor == 0) {
                return;
            }
            for (int idx = 0; idx < mCharViews.size(); idx++) {
                TextView view = mCharViews.get(idx).get();
                if (view != null) {
                    if (position == idx) {
                        view.setTextColor(ContextCompat.getColor(getContext(), mSelectedTextColor));
                    } else {
                        IndexEntry entry = mAlphabetCache.get(idx);
                        if (entry != null && !entry.exists && mMissingTextColor != 0) {
                            view.setTextColor(ContextCompat.getColor(getContext(), mMissingTextColor));
                        } else {
                            view.setTextColor(ContextCompat.getColor(getContext(), mUnselectedTextColor));
                        }
                    }
                }
            }
        }
    }

    /**
     * Highlights the row whose index equals c.second and restarts the fade if a timer is set.
     */
    public final void scrollToEntry(Pair<Character, Integer> c) {
        fadeIfTimerSet();
        highlightSelected(c.second);
    }

    // Method for getting the width and height of the screen
    private static Point getDisplaySize(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    // Method for converting pixel value to dp
    private static int pxToDp(Context c, float px) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, rounding to the nearest dp, e.g. 25 px at density 2 gives
        // 13.
        return (int) (float) (px / scale + 0.5);
    }

    // Method for converting dp value to pixel
    private static int dpToPx(Context c, final int dp) {
        Resources resources = c.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // Truncates, e.g. 13 dp at density 2.5 gives 32 px.
        return (int) px;
    }

    /**
     * Supplies each character with the list position it selects; onIndexSelected receives that
     * position on touch.
     */
    public interface IndexAdapter {
        void onIndexSelected(int selectedIndex);

        List<Pair<Character, Integer>> getAlphabet();
    }

    // auxiliary class: index entry
    public final class IndexEntry {
        /**
         * The character shown and the list position it selects.
         */
        public Pair<Character, Integer> characterMap;
        /**
         * False for filler letters inserted in full-alphabet mode.
         */
        boolean exists;

        public IndexEntry(Pair<Character, Integer> characterMap, boolean exists) {
            this.characterMap = characterMap;
            this.exists = exists;
        }
    }
}
