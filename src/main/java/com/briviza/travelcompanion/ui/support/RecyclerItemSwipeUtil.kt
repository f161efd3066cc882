/*
 * Adds swipe-to-reveal buttons to the rows of a RecyclerView. An ItemTouchHelper callback allows
 * only left swipes, draws a row's buttons while it slides, and records which position is open. A
 * touch listener on the RecyclerView sends touches at the open row's height to a gesture detector,
 * whose single taps go to the buttons, and closes the row on touches elsewhere. Closing queues the
 * position and asks the adapter to rebind it. Subclasses decide which rows can swipe and which
 * buttons each row gets.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import java.util.Queue

abstract class RecyclerItemSwipeUtil(context: Context, private val recyclerView: RecyclerView) {

    /**
     * Buttons of the currently swiped row, replaced in onSwiped; single taps are tested only
     * against these.
     */
    private val buttons = mutableListOf<UnderlayButton>()
    /**
     * Adapter position of the open row, or -1 when none is open; onChildDraw may also store
     * another negative value.
     */
    private var swipedPosition = DEFAULT_SWIPED_POSITION
    private var swipeThreshold = DEFAULT_SWIPE_THRESHOLD
    /**
     * Buttons cached by adapter position, filled lazily in onChildDraw; entries are never removed,
     * so a position keeps its first set of buttons.
     */
    private val itemButtonsMapping = mutableMapOf<Int, List<UnderlayButton>>()
    /**
     * Positions waiting to be rebound; because the list type rejects duplicates, a position
     * appears at most once in the queue.
     */
    private val recoverQueue: Queue<Int> = UniqueItemLinkedList<Int>()

    private val touchCallback = TouchCallback()

    private val gestureListener = GestureListener()

    private val onTouchListener = RecyclerTouchListener()

    /**
     * Receives only touches that fall within the open row's vertical bounds.
     */
    private val gestureDetector = GestureDetector(context, gestureListener)

    /**
     * Set up in the constructor, so this replaces any touch listener already on the RecyclerView
     * and swipe handling starts as soon as the instance exists.
     */
    init {
        recyclerView.setOnTouchListener(onTouchListener)
        ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView)
    }

    abstract fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean
    abstract fun getUnderlayButtons(viewHolder: RecyclerView.ViewHolder): List<UnderlayButton>

    /**
     * A LinkedList whose add skips elements already present, giving a queue without duplicates;
     * the check is a linear scan.
     */
    private class UniqueItemLinkedList<T> : LinkedList<T>() {

        override val size: Int
            get() = super.size

        // Returns false for a duplicate, e.g. adding 3 to [3, 5] leaves the list unchanged.
        override fun add(element: T) = if (contains(element)) false else super.add(element)

        override fun removeAt(index: Int) = super.removeAt(index)
    }

    /**
     * Drains the whole queue, asking the adapter to rebind each position so the row is drawn
     * afresh; positions of -1 or below are dropped.
     */
    @Synchronized
    private fun recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            val position = recoverQueue.poll()
            if (position != null && position > DEFAULT_SWIPED_POSITION) {
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Closes the open row by queuing it, clearing the open position, then draining the queue; with
     * nothing open, -1 is queued and then skipped.
     */
    fun closeAll() {
        recoverQueue.add(swipedPosition)
        swipedPosition = DEFAULT_SWIPED_POSITION
        recoverSwipedItem()
    }

    /**
     * Lays out buttons from the row's right edge leftwards, each getting an equal share of the
     * swipe distance. With right = 1000, dX = -300 and 2 buttons, the first spans 875 to 1050 and
     * the second 700 to 875. The padding index i starts at the last index and falls, and every
     * rect is inset by ITEM_PADDING at the top and bottom.
     */
    private fun drawButtons(c: Canvas, itemView: View, buttons: List<UnderlayButton>, position: Int, dX: Float) {
        val minVisibleOffset = (-1) * dX / buttons.size
        var right = itemView.right.toFloat()
        var i = buttons.size - 1
        for (button in buttons) {
            val left = right - minVisibleOffset
            val dButton = RectF(left + i * BUTTON_PADDING, itemView.top + ITEM_PADDING, right + (i + 1) * BUTTON_PADDING, itemView.bottom - ITEM_PADDING)
            button.onDraw(c, dButton, position, button.colorBackground)

            right -= minVisibleOffset
            --i
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Offers the tap to each button of the open row until one claims it, then closes the row
         * whether or not a button was hit.
         */
        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            for (button in buttons) {
                if (button.onClickRegion(motionEvent.x, motionEvent.y))
                    break
            }
            closeAll()
            return true
        }
    }

    /**
     * No drag directions and only left swipes are allowed.
     */
    private inner class TouchCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        /**
         * Runs once a swipe passes the threshold. A different previous row is queued for closing,
         * and the cached buttons of the new row become the tappable set, or the set is empty if
         * none are cached.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val newPosition = viewHolder.adapterPosition
            if (swipedPosition != newPosition) {
                recoverQueue.add(swipedPosition)
            }
            swipedPosition = newPosition
            val nullableButtons = itemButtonsMapping[swipedPosition]
            if (nullableButtons != null) {
                buttons.clear()
                buttons.addAll(nullableButtons)
            } else {
                buttons.clear()
            }
            // The threshold is a fraction of the row width, the same for any number of buttons.
            swipeThreshold = DEFAULT_SWIPE_THRESHOLD
            // Only the previous row is queued, so the newly swiped row stays open.
            recoverSwipedItem()
        }

        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = swipeThreshold

        /**
         * A tenth of the default escape velocity lets a slower fling count as a swipe.
         */
        override fun getSwipeEscapeVelocity(defaultValue: Float) = defaultValue * 0.1f

        /**
         * Raises the cap on fling velocity used for swipes to five times the default.
         */
        override fun getSwipeVelocityThreshold(defaultValue: Float) = defaultValue * 5.0f

        /**
         * Rows the subclass rejects get 0, so ItemTouchHelper never starts a swipe on them.
         */
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (!isSwipeable(viewHolder)) {
                0
            } else {
                super.getSwipeDirs(recyclerView, viewHolder)
            }
        }

        /**
         * Draws the underlay buttons behind a row swiped left and scales the row's offset so it
         * slides only as far as the buttons reach.
         */
        override fun onChildDraw(
            canvas: Canvas, recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            val position = viewHolder.adapterPosition
            var maxDX = dX
            val itemView = viewHolder.itemView
            // A row with a negative adapter position is stored as the swiped position, which makes
            // the touch listener ignore touches; returning early also skips super.onChildDraw, so
            // the row is not moved.
            if (position < 0) {
                swipedPosition = position
                return
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (dX < 0) {
                    // The subclass is asked for buttons only the first time a position is drawn.
                    var buttons = itemButtonsMapping[position]
                    if (buttons == null) {
                        buttons = getUnderlayButtons(viewHolder)
                        itemButtonsMapping[position] = buttons
                    }
                    // The button count cancels out, leaving dX times 384 over the row width; e.g.
                    // width 1080 and dX -540 give -192, and the buttons are laid out against this
                    // value.
                    maxDX = dX * (buttons.size * BUTTON_WIDTH) / (itemView.width * buttons.size)
                    drawButtons(canvas, itemView, buttons, position, maxDX)
                }
            }
            // The row moves by the scaled offset, not by the raw finger distance.
            super.onChildDraw(canvas, recyclerView, viewHolder, maxDX, dY, actionState, isCurrentlyActive)
        }
    }

    private inner class RecyclerTouchListener : View.OnTouchListener {
        /**
         * Always returns false, so the RecyclerView and ItemTouchHelper still receive every event.
         */
        override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
            if (swipedPosition < 0) return false
            val point = Point(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())
            val swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPosition)
            val swipedItem = swipedViewHolder?.itemView
            val rect = Rect()
            // If the swiped row has no bound view holder, the rect stays empty, and every touch
            // counts as outside the row.
            swipedItem?.getGlobalVisibleRect(rect)
            if (motionEvent.action == MotionEvent.ACTION_DOWN ||
                motionEvent.action == MotionEvent.ACTION_UP ||
                motionEvent.action == MotionEvent.ACTION_MOVE
            ) {
                // Only the vertical band is checked: any touch at the open row's height goes to
                // the detector, even one outside the buttons.
                if (rect.top < point.y && rect.bottom > point.y)
                    gestureDetector.onTouchEvent(motionEvent)
                else {
                    recoverQueue.add(swipedPosition)
                    swipedPosition = DEFAULT_SWIPED_POSITION
                    recoverSwipedItem()
                }
            }
            return false
        }
    }

    companion object {
        /**
         * Pixel sizes: BUTTON_WIDTH drives the offset scaling in onChildDraw, and the icon sizes
         * set the scaled bitmap drawn in each button.
         */
        private const val ITEM_PADDING = 50f
        private const val BUTTON_WIDTH = 384f
        private const val BUTTON_PADDING = 25f
        private const val BUTTON_ICON_WIDTH = 60
        private const val BUTTON_ICON_HEIGHT = 78
        private const val DEFAULT_SWIPED_POSITION = -1
        private const val DEFAULT_SWIPE_THRESHOLD = 0.5f
    }

    /**
     * A button with a background colour, text and an icon, drawn under a swiped row; its hit area
     * and row position come from its last onDraw, so a tap can only hit it after it has been
     * drawn.
     */
    class UnderlayButton(
        private val context: Context,
        val text: String,
        private val imageResId: Int,
        private val textSize: Float,
        private val color: Int = 0
    ) {

        private var clickRegion: RectF? = null
        /**
         * Receives the adapter position of the row the button was last drawn for.
         */
        var clickHandler: ((Int) -> Unit)? = null
        val colorBackground: Int
            get() = color
        private var position = 0

        /**
         * Calls the handler and returns true only when the point lies inside the rect from the
         * last draw.
         */
        fun onClickRegion(x: Float, y: Float): Boolean {
            val region = clickRegion
            if (region != null && region.contains(x, y)) {
                clickHandler?.invoke(position)
                return true
            }
            return false
        }

        /**
         * Fills the rect, draws white text centred horizontally below the middle, and draws the
         * icon centred horizontally with its bottom at the vertical middle; the icon is decoded
         * and scaled on every call.
         */
        fun onDraw(c: Canvas, rect: RectF, pos: Int, colorBackground: Int) {
            val p = Paint()
            p.color = colorBackground
            c.drawRect(rect, p)
            val textPaint = Paint()
            textPaint.apply {
                color = Color.WHITE
                textSize = this@UnderlayButton.textSize
                textAlign = Paint.Align.LEFT
            }
            val textContainer = Rect()
            textPaint.getTextBounds(text, 0, text.length, textContainer)
            val halfRectWidth = rect.width() / 2f
            val halfRectHeight = rect.height() / 2f
            val halfTextWidth = textContainer.width() / 2f
            // This is twice the text height, so the baseline sits two text heights below the
            // middle; e.g. a rect 200 high with text 30 high puts it at top + 160.
            val halfTextHeight = textContainer.height() * 2f
            val halfWidthSpace = halfRectWidth - halfTextWidth
            val halfHeightSpace = halfRectHeight + halfTextHeight
            c.drawText(text, rect.left + halfWidthSpace, rect.top + halfHeightSpace, textPaint)
            val bitmap = BitmapFactory.decodeResource(context.resources, imageResId)
            val bitmapScaled = Bitmap.createScaledBitmap(bitmap, BUTTON_ICON_WIDTH, BUTTON_ICON_HEIGHT, false)
            val halfIconWidth = halfRectWidth - bitmapScaled.width / 2f
            val halfIconHeight = halfRectHeight - bitmapScaled.height
            c.drawBitmap(bitmapScaled, rect.left + halfIconWidth, rect.top + halfIconHeight, textPaint)
            // Stored last, so the click region and position always match the most recent draw.
            clickRegion = rect
            position = pos
        }
    }
}
