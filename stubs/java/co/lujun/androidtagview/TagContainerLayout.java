// Stand-in for the AndroidTagView library's TagContainerLayout (not served by any registry here):
// a ViewGroup that lays its tags out as TagViews in wrapping rows. Clicking a tag calls the
// listener's onTagClick and a long click its onTagLongClick, while tags are clickable.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TagContainerLayout extends ViewGroup {

    /**
     * Tag text size, padding and spacing are fixed in this stub, while the library's container
     * takes them from its attributes and setters.
     */
    private static final float TAG_TEXT_SIZE_SP = 14f;
    private static final float TAG_HORIZONTAL_PADDING_DP = 10f;
    private static final float TAG_VERTICAL_PADDING_DP = 6f;
    private static final float TAG_SPACING_DP = 5f;
    private static final float BORDER_WIDTH_DP = 0.5f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int tagSpacing;

    private TagView.OnTagClickListener onTagClickListener;
    private int theme;
    private int borderColor = Color.TRANSPARENT;
    private float tagBorderRadius;
    private float tagBorderWidth;
    private int tagBorderColor = Color.GRAY;
    private int tagBackgroundColor = Color.WHITE;
    private int tagTextColor = Color.BLACK;
    private int tagMaxLength = Integer.MAX_VALUE;
    private boolean tagViewClickable;
    private boolean tagViewSelectable;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    /**
     * Only the ViewGroup reads attrs in this stub, while the library's container also reads its
     * own attributes from them, such as tag colours, border and clickability.
     */
    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        tagSpacing = dp(TAG_SPACING_DP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(BORDER_WIDTH_DP));
    }

    /** Replaces all tags with one TagView per text, in order. */
    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            addTag(tag);
        }
    }

    /** Appends a tag showing [text], shortened to the tag max length. */
    public void addTag(String text) {
        if (text.length() > tagMaxLength) {
            text = text.substring(0, tagMaxLength) + "...";
        }
        final TagView tagView = new TagView(getContext(), text);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAG_TEXT_SIZE_SP);
        tagView.setPadding(dp(TAG_HORIZONTAL_PADDING_DP), dp(TAG_VERTICAL_PADDING_DP),
                dp(TAG_HORIZONTAL_PADDING_DP), dp(TAG_VERTICAL_PADDING_DP));
        tagView.setTagTextColor(tagTextColor);
        tagView.setTagBackgroundColor(tagBackgroundColor);
        tagView.setBorder(tagBorderRadius, tagBorderWidth, tagBorderColor);
        // Only clicks and long clicks reach the listener in this stub, and it never calls
        // onSelectedTagDrag or onTagCrossClick, which the library calls when a selected tag is
        // dragged and when a tag's cross icon is clicked.
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagViewClickable && onTagClickListener != null) {
                    onTagClickListener.onTagClick(indexOfChild(tagView), tagView.getText());
                }
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (tagViewClickable && onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(indexOfChild(tagView), tagView.getText());
                    return true;
                }
                return false;
            }
        });
        addView(tagView);
    }

    /** The TagView at [position]. */
    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** The colour theme number; -1 is no predefined theme. The stand-in has no themes. */
    public int getTheme() {
        return theme;
    }

    /**
     * Here the theme number is only stored, while in the library any theme but -1 gives new tags
     * the theme's colours in place of the set tag colours.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    /** The colour of the container's own border. */
    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public float getTagBorderRadius() {
        return tagBorderRadius;
    }

    public void setTagBorderRadius(float radius) {
        tagBorderRadius = radius;
        updateTagBorders();
    }

    public float getTagBorderWidth() {
        return tagBorderWidth;
    }

    public void setTagBorderWidth(float width) {
        tagBorderWidth = width;
        updateTagBorders();
    }

    public int getTagBorderColor() {
        return tagBorderColor;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
        updateTagBorders();
    }

    public int getTagBackgroundColor() {
        return tagBackgroundColor;
    }

    /** Sets the background colour of every tag and of tags added later. */
    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setTagBackgroundColor(color);
        }
    }

    /** Sets the text colour of every tag and of tags added later. */
    public void setTagTextColor(int color) {
        tagTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setTagTextColor(color);
        }
    }

    public int getTagMaxLength() {
        return tagMaxLength;
    }

    /** The longest tag text shown; longer texts of tags added later are cut. */
    public void setTagMaxLength(int maxLength) {
        tagMaxLength = maxLength;
    }

    public boolean isTagViewClickable() {
        return tagViewClickable;
    }

    /** Whether tag clicks reach the OnTagClickListener. */
    public void setTagViewClickable(boolean clickable) {
        tagViewClickable = clickable;
    }

    public boolean isTagViewSelectable() {
        return tagViewSelectable;
    }

    public void setTagViewSelectable(boolean selectable) {
        tagViewSelectable = selectable;
    }

    private void updateTagBorders() {
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setBorder(tagBorderRadius, tagBorderWidth, tagBorderColor);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = maxWidth == Integer.MAX_VALUE
                ? Integer.MAX_VALUE : maxWidth - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = innerWidth == Integer.MAX_VALUE
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(innerWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + tagSpacing + w > innerWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight + tagSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? tagSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        usedWidth = Math.max(usedWidth, rowWidth);
        usedHeight += rowHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows always start at the left padding in this stub, while the library's container can
        // also center or right-align them by its gravity.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + tagSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + tagSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(borderColor) != 0) {
            borderPaint.setColor(borderColor);
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
