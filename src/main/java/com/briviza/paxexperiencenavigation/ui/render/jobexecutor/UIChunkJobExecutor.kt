/*
 * Drains a shared queue of lambdas in time-boxed chunks on the thread that created the executor,
 * so long work does not block rendering. runAll posts the first chunk through the Handler. Each
 * chunk runs jobs until the queue empties, stop is called, or the chunk's time exceeds the limit,
 * and then reschedules itself on the next Choreographer frame. isStopped and isScheduled together
 * keep at most one chunk callback pending.
 */
package com.briviza.paxexperiencenavigation.ui.render.jobexecutor

import android.os.Handler
import android.view.Choreographer
import java.util.ArrayDeque

internal class UIChunkJobExecutor(
    private val jobQueue: ArrayDeque<() -> Unit>
): JobExecutor {

    /**
     * Bound to the looper of the constructing thread, so every chunk runs on that thread.
     */
    private val handler = Handler()
    private var isStopped: Boolean = true

    private var elapsedTime: Long = 0L

    /**
     * True while a chunk callback is pending, so a quick stop followed by runAll reuses that
     * callback instead of posting a second chain.
     */
    private var isScheduled: Boolean = false

    override fun runAll() {
        if (isStopped) {
            isStopped = false
            if (!isScheduled) {
                isScheduled = true
                handler.post(object : Runnable {
                    override fun run() {
                        runNextChunk()
                    }
                })
            }
        }
    }

    override fun stop() {
        isStopped = true
    }

    private fun runNextChunk() {
        isScheduled = false
        elapsedTime = 0L
        // Time is checked before each job, so a chunk always runs at least one job and can overrun
        // the limit by the last job's length. For example, 25 ms jobs stop after the third, at 75
        // ms > 60 ms.
        while (!isStopped && !jobQueue.isEmpty() && !isOverMaxTime()) {
            val startTime = System.nanoTime()
            jobQueue.poll()?.invoke()
            elapsedTime += System.nanoTime() - startTime
        }
        // Marks the executor stopped once the queue is drained, so the next runAll posts a fresh
        // chain.
        if (jobQueue.isEmpty()) {
            isStopped = true
        } else if (!isStopped) {
            // Force ending job execution (prevent blocking render) and schedule new record execution on next frame.
            isScheduled = true
            onNextFrame { runNextChunk() }
        }
    }

    // elapsedTime is measured in nanoseconds
    private fun isOverMaxTime() = elapsedTime > MAX_TIME_PER_CHUNK_MS * 1_000_000L

    private fun onNextFrame(callback: () -> Unit) {
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                callback()
            }
        })
    }

    companion object {
        /**
         * Budget per chunk in milliseconds, converted to nanoseconds when compared.
         */
        private const val MAX_TIME_PER_CHUNK_MS: Long = 60
    }
}
