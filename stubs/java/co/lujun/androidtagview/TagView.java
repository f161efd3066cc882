// Stand-in for the AndroidTagView library's TagView (not served by any registry here): one tag of
// a TagContainerLayout, a TextView on a rounded, bordered background.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import android.widget.TextView;

public class TagView extends TextView {

    /** Tag events of a TagContainerLayout. */
    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private final GradientDrawable background = new GradientDrawable();
    private int tagBackgroundColor;

    TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setBackground(background);
    }

    /** The tag's text, as a plain string. */
    @Override
    public String getText() {
        CharSequence text = super.getText();
        return text != null ? text.toString() : null;
    }

    public int getTagBackgroundColor() {
        return tagBackgroundColor;
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
        background.setColor(color);
        invalidate();
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    void setBorder(float radius, float width, int color) {
        background.setCornerRadius(radius);
        background.setStroke(Math.round(width), color);
        invalidate();
    }
}
